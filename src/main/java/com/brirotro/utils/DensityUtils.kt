/*
 * Converts a dip value to whole pixels using the application context's display density, rounding
 * to the nearest pixel.
 */
package com.brirotro.utils

/**
 * 屏幕信息获取类
 */
class DensityUtils {
    companion object {
        @JvmStatic
        fun dip2px(dipValue: Float):Int {
            val scale = AppUtils.getAppContext().resources.displayMetrics.density
            return (dipValue * scale + 0.5f).toInt()
        }
    }
}
