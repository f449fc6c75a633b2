/*
 * Wraps one process-wide SharedPreferences file with static getters and setters. It also offers
 * helpers for a comma-terminated list format and for splicing text into stored strings. init must
 * run first, and it opens the file under the given name only once. Every other call goes through
 * getPreferences, which throws until init has run. Writes use apply, so each change is visible in
 * memory at once and reaches disk in the background.
 */
package com.brirotro.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

/**
 * in the Application class onCreate()
 * call SPUtils.init();
 * 常用的SharedPreferences工具类
 */
class SPUtils {

    companion object {

        /**
         * Stays null until init runs; shared by every method below.
         */
        private var mPreferences: SharedPreferences? = null

        /**
         * 初始化类需要，在Application类中调用，参数作为SP文件名
         */
        @JvmStatic
        fun init(key: String) {
            // Only the first init chooses the file name; later calls with a different name are
            // ignored.
            if (mPreferences == null)
                mPreferences = AppUtils.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE)
        }

        /**
         * Guards all access: throws a RuntimeException instead of returning when init has not run.
         */
        private fun getPreferences(): SharedPreferences {
            if (mPreferences == null)
                throw RuntimeException("SharedPreferences class not correctly instantiated please call SPUtils.init(key) in the Application class onCreate.")
            return mPreferences!!
        }

        @JvmStatic
        fun getInt(key: String, defValue: Int): Int {
            return getPreferences().getInt(key, defValue)
        }

        @JvmStatic
        fun getBoolean(key: String, defValue: Boolean): Boolean {
            return getPreferences().getBoolean(key, defValue)
        }

        @JvmStatic
        fun getLong(key: String, defValue: Long): Long {
            return getPreferences().getLong(key, defValue)
        }

        @JvmStatic
        fun getFloat(key: String, defValue: Float): Float {
            return getPreferences().getFloat(key, defValue)
        }

        @JvmStatic
        fun getString(key: String, defValue: String): String? {
            return getPreferences().getString(key, defValue)
        }

        @JvmStatic
        fun getString(key: String): String? {
            // Returns null when the key is missing, unlike the overload above, which falls back to
            // the caller's default.
            return getPreferences().getString(key, null)
        }

        @JvmStatic
        fun getArray(key: String): List<String> {
            if (hasStore(key)) {
                // Lists are stored as items each followed by a comma. So "a,b," splits into
                // ["a","b",""], and the trailing empty piece is dropped by the subList.
                val str: String = getPreferences().getString(key, "")!!
                return str.split(",").subList(0, str.split(",").size - 1)
            }
            return ArrayList()
        }

        @JvmStatic
        fun putLong(key: String, value: Long) {
            // Each put opens its own editor and applies a single change.
            val editor = getPreferences().edit()
            editor.putLong(key, value)
            editor.apply()
        }

        @JvmStatic
        fun putInt(key: String, value: Int) {
            val editor = getPreferences().edit()
            editor.putInt(key, value)
            editor.apply()
        }

        @JvmStatic
        fun putFloat(key: String, value: Float) {
            val editor = getPreferences().edit()
            editor.putFloat(key, value)
            editor.apply()
        }

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) {
            val editor = getPreferences().edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        @JvmStatic
        fun putString(key: String, value: String) {
            val editor = getPreferences().edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * 往指定key的列表存储一个值
         */
        @JvmStatic
        fun putToArray(key: String, value: String) {
            val editor = getPreferences().edit()
            // A missing key starts a new list "value,". Otherwise the value is appended only if no
            // existing item equals it. So "a," plus "b" becomes "a,b,", and adding "a" again
            // writes nothing.
            if (hasStore(key)) {
                val str = getPreferences().getString(key, "")!!
                val list = str.split(",")
                if (!list.contains(value)) {
                    editor.putString(key, "$str$value,")
                }
            } else
                editor.putString(key, "$value,")
            editor.apply()
        }

        /**
         * 从指定key的列表移除一个值
         */
        fun reomveFromArray(key: String, value: String) {
            val editor = getPreferences().edit()
            if (hasStore(key)) {
                // Removes the item "value," only where it is a whole item of the list.
                val str = getPreferences().getString(key, "")!!
                // A leading comma is added so the first item matches too. For example, "a,b," with
                // value "a" becomes ",a,b,", then ",b,", and finally "b," once substring drops the
                // added comma.
                editor.putString(key, ",$str".replace(",$value,", ",").substring(1))
            }
            editor.apply()
        }

        /**
         * 往指定key的末尾添加一个值
         * 只针对 string 类型有效
         */
        @JvmStatic
        fun appendString(key: String, value: String) {
            // A missing key counts as empty text, so the first append stores just the value.
            val old = getPreferences().getString(key, "")
            val editor = getPreferences().edit()
            editor.putString(key, old!! + value)
            editor.apply()
        }

        /**
         * 往指定key的开头添加一个值
         */
        @JvmStatic
        fun insertFirstString(key: String, value: String) {
            // Like appendString but puts the value in front, so "bc" with value "a" becomes "abc".
            val old = getPreferences().getString(key, "")
            val editor = getPreferences().edit()
            editor.putString(key, "$value${old!!}")
            editor.apply()
        }

        /**
         * 删除指定key中的某些字符
         */
        @JvmStatic
        fun deleteString(key: String, value: String) {
            // Removes every occurrence of the value as plain text, not as a whole list item.
            // Nothing is written when the key is missing or holds an empty string.
            val old = getPreferences().getString(key, null)
            if (!TextUtils.isEmpty(old)) {
                val newValue = old!!.replace(value, "")
                val editor = getPreferences().edit()
                editor.putString(key, newValue)
                editor.apply()
            }
        }

        @JvmStatic
        fun remove(key: String) {
            val editor = getPreferences().edit()
            editor.remove(key)
            editor.apply()
        }

        /**
         * 判断是否存在指定key数据及key所对应的value
         */
        @JvmStatic
        fun hasStore(key: String): Boolean {
            // True whenever the key exists, whatever type its value was stored as.
            return getPreferences().contains(key)
        }
    }
}
