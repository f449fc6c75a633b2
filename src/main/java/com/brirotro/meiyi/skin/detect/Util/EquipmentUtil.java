/*
 * Reads the display size two ways: from the context's window manager, or from the system
 * Resources, which needs no context.
 */
package com.brirotro.meiyi.skin.detect.Util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Display size in pixels.
 */
public class EquipmentUtil {

    public static int getDeviceWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics give the full size of the default display, system bars included.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
