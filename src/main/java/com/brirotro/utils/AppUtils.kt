/*
 * Holds the application context in a companion object so Java and Kotlin callers can reach it
 * statically; init must run before getAppContext, which throws while the lateinit property is
 * unset.
 */
package com.brirotro.utils

import android.app.Application
import android.content.Context

/**
 * 全局 Context 持有类，由 Application.onCreate 初始化一次
 */
class AppUtils {
    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun init(application: Application) {
            context = application.applicationContext
        }

        @JvmStatic
        fun getAppContext(): Context {
            return context
        }
    }
}
