/*
 * Formats millisecond durations and clock times as strings, splitting the millis with the HOUR,
 * MINUTE and SECOND constants.
 */
package com.alveza.morning.utils;

import java.util.Locale;

public class FormatUtil {
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 毫秒 -> "HH:mm:ss.SS"（小时不限位数，SS 为百分之一秒）
     */
    public static String getDurationFormatStr(long millis) {
        // 3723456 ms gives "01:02:03.45": 1 hour; the 123456 ms left is 2 minutes; 3456 ms is 3
        // seconds; 456 ms is 45 hundredths.
        return String.format(Locale.US, "%02d:%02d:%02d.%02d", millis / HOUR, millis % HOUR / MINUTE,
                millis % MINUTE / SECOND, millis % SECOND / 10);
    }

    /**
     * 计时器（分钟精度）时长，毫秒 -> "X小时X分钟"
     */
    public static String getDurationStrFromTimer(long millis) {
        long hour = millis / HOUR;
        long min = millis % HOUR / MINUTE;
        // Seconds are dropped: 5400000 ms gives "1小时30分钟", and 90000 ms gives "1分钟".
        return hour > 0 ? hour + "小时" + min + "分钟" : min + "分钟";
    }

    /**
     * 秒表（秒精度）时长，毫秒 -> "[X小时]X分X秒"
     */
    public static String getDurationStrFromMin(long millis) {
        long hour = millis / HOUR;
        long min = millis % HOUR / MINUTE;
        long sec = millis % MINUTE / SECOND;
        // 65000 ms gives "1分5秒"; the hour part appears only when it is non-zero.
        return (hour > 0 ? hour + "小时" : "") + min + "分" + sec + "秒";
    }

    public static String getHourMinStr(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
