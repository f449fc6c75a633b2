package com.brirotro.meiyi.skin.detect.Util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "SkinDetectSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
