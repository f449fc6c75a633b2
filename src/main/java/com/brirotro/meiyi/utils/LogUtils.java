/*
 * Sends error-level messages to the system log under one fixed tag, and logs a null message as the
 * text "null".
 */
package com.brirotro.meiyi.utils;

import android.util.Log;

/**
 * Description: 日志工具类
 */
public class LogUtils {
    private static final String TAG = "SkinDetectSDK";

    public static void e(String msg) {
        // Log.e rejects a null message
        Log.e(TAG, String.valueOf(msg));
    }
}
