/*
 * Converts a length in density-independent pixels to whole physical pixels using the display's
 * density factor.
 */
package com.brirotro.meiyi.utils;

import android.content.Context;

/**
 * Description: 尺寸换算工具类
 */
public class DensityUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
