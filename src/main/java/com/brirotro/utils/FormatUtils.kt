/*
 * Turns a count of seconds into a countdown string. Hours, minutes and seconds are each padded to
 * two digits. A day count is added in front when it is at least one.
 */
package com.brirotro.utils

/**
 * 时间格式化类
 */
class FormatUtils {
    companion object {
        @JvmStatic
        fun formatCountdown(countdownTime: Int): String {
            // Hours beyond whole days wrap into 0–23. For example, 90061 seconds gives 25 total
            // hours, so day 1 and hour 1; minute is 1501 % 60 = 1 and second is 1, printing
            // "1天01:01:01".
            val totalHours = countdownTime / 3600
            val day = totalHours / 24
            val hour = totalHours % 24
            val minute = countdownTime / 60 % 60
            val second = countdownTime % 60
            val sb = StringBuffer()
            if (day > 0) {
                sb.append(day.toString() + "天")
            }
            // The hour field is always printed, even as "00:" when under one hour, so the result
            // keeps the HH:MM:SS shape.
            if (hour == 0) {
                sb.append("00:")
            } else if (1 <= hour && 9 >= hour) {
                sb.append("0" + hour + ":")
            } else {
                sb.append(hour.toString() + ":")
            }
            if (minute == 0) {
                sb.append("00:")
            } else if (1 <= minute && 9 >= minute) {
                sb.append("0" + minute + ":")
            } else {
                sb.append(minute.toString() + ":")
            }
            if (second == 0) {
                sb.append("00")
            } else if (1 <= second && 9 >= second) {
                sb.append("0" + second)
            } else {
                sb.append(second.toString())
            }
            return sb.toString()
        }
    }
}
