/*
 * Shows a short toast from either literal text or a string resource id; each call builds a new
 * Toast and shows it at once.
 */
package com.brirotro.meiyi.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: Toast 工具类，在主线程调用
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
