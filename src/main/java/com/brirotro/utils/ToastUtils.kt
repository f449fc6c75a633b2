/*
 * Shows short toasts on the application context, either from text, which is skipped when null or
 * empty, or from a string resource id.
 */
package com.brirotro.utils

import android.text.TextUtils
import android.widget.Toast

/**
 * 常用的Toast工具类
 */
class ToastUtils {
    companion object {
        @JvmStatic
        fun show(msg: String?) {
            if (!TextUtils.isEmpty(msg))
                Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun show(msg: Int) {
            Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
