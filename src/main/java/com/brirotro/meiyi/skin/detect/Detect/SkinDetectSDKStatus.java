/*
 * Global init flag: -1 until SkinDetectSDK.init sets it to 0.
 */
package com.brirotro.meiyi.skin.detect.Detect;

public class SkinDetectSDKStatus {
    public static int INIT_STATUS = -1;
}
