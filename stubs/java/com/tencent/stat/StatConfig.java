/*
 * Stand-in for Tencent's statistics SDK (com.tencent.stat), which no registry serves: only the
 * members the app calls, keeping the settings it is given. Nothing is reported anywhere.
 */
package com.tencent.stat;

public class StatConfig {
    private static boolean debugEnable;
    private static String installChannel;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    static boolean isDebugEnable() {
        return debugEnable;
    }

    static String getInstallChannel() {
        return installChannel;
    }
}
