/*
 * Reads display sizes in pixels from the default display and the system resources, and checks a
 * global setting for gesture navigation. getNavigationBarHeight compares the usable metrics with
 * the real ones, and isMiFullScreen checks the manufacturer and API level before reading the
 * setting.
 */
package com.brirotro.meiyi.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

/**
 * Description: 屏幕信息类
 */
public class ScreenUtils {

    // 获得屏幕宽(px)
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // getMetrics reports the usable size, which may be smaller than the real size that
        // getNavigationBarHeight reads.
        return outMetrics.widthPixels;
    }

    // 获得屏幕高(px)
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    // 获得状态栏高度(px)
    public static int getStatusHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, so the height stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获得虚拟功能按键栏高度
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // The gap between real and usable height is the bar height. For example, real 2340 and
        // usable 2214 give 126; with no gap the result is 0.
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;

    }

    /**
     * 是否启用了 MIUI 的全面屏手势操作
     */
    public static boolean isMiFullScreen(Context context) {
        // The && chain short-circuits, so Settings.Global (API 17) is read only on a matching
        // device at that level or later. A nonzero value counts as enabled.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Settings.Global.getInt(
                context.getContentResolver(),
                "force_fsg_nav_bar", 0) != 0;
    }


}
