/*
 * Reads the app's own version code and version name from the package manager. The name falls back
 * to an empty string when the package info has none.
 */
package com.brirotro.utils

import android.content.Context

/**
 * 应用版本工具类
 */
class VersionUtils {
    companion object {
        fun getVersionCode():Int {
            var packageManager = AppUtils.getAppContext().packageManager
            return packageManager.getPackageInfo(AppUtils.getAppContext().packageName, 0).versionCode
        }

        @JvmStatic
        fun getVersionName(context: Context):String {
            var packageManager = context.packageManager
            return packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }
    }
}
