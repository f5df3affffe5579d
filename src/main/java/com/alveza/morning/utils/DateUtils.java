/*
 * Static helpers that format, parse and compare dates in the default time zone with the Chinese
 * locale, built around a day pattern (year-month-day) and a minute pattern. Every formatting or
 * parsing call creates its own SimpleDateFormat, so no formatter instance is shared. Day-level
 * comparisons zero the time fields of a Calendar through startOfDay. String-based helpers go
 * through getDateByStr, which yields null for a bad string, and toCalendar then falls back to the
 * current moment.
 */
package com.alveza.morning.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** 日期格式，Plan.joinDate 即为此格式 */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * One day is 86,400,000 ms; getDayDiff divides by it to turn a millisecond gap into days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Indexed 0 to 6 starting at Sunday, which is Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getDate() {
        return format(DATE_FORMAT, new Date());
    }

    /**
     * 解析 getDate() 格式的日期，失败返回 null
     */
    public static Date getDateByStr(String date) {
        try {
            // A string that does not start with the pattern throws ParseException, which is turned
            // into null below; SimpleDateFormat is lenient by default, so "2020-13-01" rolls over
            // into the next year instead of failing.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getYearToDayTimeStr(long millis) {
        return format(DATE_FORMAT, new Date(millis));
    }

    public static String getYearToMinTimeStr(long millis) {
        return format(MINUTE_FORMAT, new Date(millis));
    }

    /**
     * @param millis 毫秒数的字符串；不是数字时原样返回
     */
    public static String getYearToMinTimeStr(String millis) {
        try {
            // Surrounding spaces are tolerated, so " 0 " formats the epoch. A null argument makes
            // trim throw NullPointerException, which is caught, so null is returned unchanged.
            return getYearToMinTimeStr(Long.parseLong(millis.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return millis;
        }
    }

    /**
     * 今天零点的毫秒数
     */
    public static long getDayTimeInMillis() {
        return startOfDay(Calendar.getInstance()).getTimeInMillis();
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，从 0 开始（同 Calendar.MONTH）
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * calendar 所在日期距今天的天数，今天为 0，过去为负数
     */
    public static int getDayDiff(Calendar calendar) {
        // The clone keeps startOfDay from zeroing the caller's own calendar.
        Calendar day = startOfDay((Calendar) calendar.clone());
        Calendar today = startOfDay(Calendar.getInstance());
        // Rounding rather than truncating absorbs daylight-saving days: two calendar days that
        // span a 23-hour day give 47/24 ≈ 1.96, which rounds to 2.
        return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (double) DAY);
    }

    /**
     * @param month 1-12
     */
    public static int getDayNumOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time and date fields so only year, month and day 1 stay set; the
        // month is shifted to 0-based, so (2024, 2) becomes Calendar month 1 and the result is 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * date 是否在 today 之前（按天比较，格式 yyyy-MM-dd）
     */
    public static boolean beforeToday(String today, String date) {
        Date t = getDateByStr(today);
        Date d = getDateByStr(date);
        // If either string fails to parse the result is false, and equal dates are also false
        // because before is strict.
        return t != null && d != null && d.before(t);
    }

    /**
     * @param date  yyyy-MM-dd
     * @param field Calendar 字段，如 Calendar.YEAR
     */
    public static int getTimeByDate(String date, int field) {
        // An unparsable date falls back to the current moment in toCalendar, so the field of today
        // is returned.
        return toCalendar(date).get(field);
    }

    /**
     * @param date yyyy-MM-dd
     * @return 周一…周日
     */
    public static String getWeekByDate(String date) {
        return getWeekByDate(toCalendar(date).get(Calendar.DAY_OF_WEEK));
    }

    /**
     * @param dayOfWeek 同 Calendar.DAY_OF_WEEK（1 周日 … 7 周六），也是计划 period 的位序号
     */
    public static String getWeekByDate(int dayOfWeek) {
        // Adding 7 keeps the index non-negative for small inputs: 1 maps to 0 (周日), 7 to 6 (周六),
        // and 0 wraps to 6.
        return WEEKS[(dayOfWeek - 1 + 7) % 7];
    }

    private static Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        Date d = getDateByStr(date);
        // On a parse failure the calendar keeps the current time.
        if (d != null) {
            calendar.setTime(d);
        }
        return calendar;
    }

    /**
     * Mutates the given calendar in place and returns the same instance for chaining.
     */
    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
