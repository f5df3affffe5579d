/*
 * Converts a Gregorian date into a Chinese lunar month and day by counting whole days from a base
 * date and walking a per-year bit table. The constructor subtracts the length of each lunar year
 * starting at 1900, then the length of each month. A leap month is checked right after the regular
 * month with the same number, and whatever remains is the zero-based day. Only the month, the day
 * and the leap flag are kept, and toStringIgnoreYear renders them with the name arrays.
 */
package com.alveza.morning.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历日期（1900-2100，查表计算）
 */
public class LunarCalendar {
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * 每年一个值：bit0-3 闰月月份（0 无闰月），bit4-15 正月到腊月是否大月（bit15 为正月），bit16 闰月是否大月
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private int month;
    private int day;
    private boolean leap;

    public LunarCalendar(Calendar calendar) {
        // Calendar.MONTH is 0-based and is passed unchanged to daysSinceBase, which also sets it
        // as 0-based.
        int offset = daysSinceBase(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A date before the base day gives a negative offset and is rejected.
        if (offset < 0) {
            throw new IllegalArgumentException("date before 1900-01-31");
        }
        int y = MIN_YEAR;
        // The loop stops once the offset fits inside year y. Checking y after the increment keeps
        // the table index within its 201 entries, which cover 1900 to 2100.
        while (offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
            if (y > MAX_YEAR) {
                throw new IllegalArgumentException("date after lunar year " + MAX_YEAR);
            }
        }
        int leapMonth = leapMonth(y);
        // The leap month follows the regular month of the same number: with a leap fourth month,
        // the regular fourth month's days are subtracted first, and the remaining offset is then
        // tested against the leap month's length.
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) {
                month = m;
                break;
            }
            offset -= days;
            if (m == leapMonth) {
                days = leapDays(y);
                if (offset < days) {
                    month = m;
                    leap = true;
                    break;
                }
                offset -= days;
            }
        }
        // The offset is zero-based, so offset 0 is day 1.
        day = offset + 1;
    }

    /**
     * 如 "十月廿一"、"闰四月初二"
     */
    public String toStringIgnoreYear() {
        // month is 1 to 12, hence the minus one when indexing the month names.
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + dayName(day);
    }

    /**
     * 10, 20 and 30 have fixed names. Other days take the tens digit as prefix and the units digit
     * as numeral: 21 gives 廿 + 一, 5 gives 初 + 五, and 15 gives 十 + 五.
     */
    private static String dayName(int day) {
        switch (day) {
            case 10:
                return "初十";
            case 20:
                return "二十";
            case 30:
                return "三十";
            default:
                return DAY_PREFIX[day / 10] + DIGITS[day % 10 - 1];
        }
    }

    private static int daysSinceBase(int year, int month, int dayOfMonth) {
        // Both instants are midnight UTC, so no daylight-saving shift occurs and the difference is
        // an exact multiple of DAY.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, dayOfMonth);
        long target = utc.getTimeInMillis();
        utc.clear();
        utc.set(MIN_YEAR, Calendar.JANUARY, 31);
        return (int) ((target - utc.getTimeInMillis()) / DAY);
    }

    private static int yearDays(int y) {
        // Starts every month at 29 days, adds one for each 30-day month, then adds the leap
        // month's length (0 if there is none).
        int sum = 29 * 12;
        for (int m = 1; m <= 12; m++) {
            if (monthDays(y, m) == 30) {
                sum++;
            }
        }
        return sum + leapDays(y);
    }

    private static int monthDays(int y, int m) {
        // The mask 0x10000 >> m selects bit 16 − m: month 1 tests bit 15 and month 12 tests bit 4.
        return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int leapMonth(int y) {
        // The low four bits hold the leap month number, where 0 means no leap month.
        return LUNAR_INFO[y - MIN_YEAR] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        // Bit 16 decides between 30 and 29 days for the leap month.
        return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }
}
