/*
 * Cache lifetimes in milliseconds, each built as a product of seconds, minutes and hours; NONE is
 * zero.
 */
package com.alveza.data.core.cache;

public class CacheTime {
    public static final int NONE = 0;
    public static final int HALF_MINUTE = 30 * 1000;
    public static final int ONE_MINUTE = 1 * 60 * 1000;
    public static final int FIVE_MINUTE = 5 * 60 * 1000;
    public static final int TEN_MINUTE = 10 * 60 * 1000;
    public static final int FIFTEEN_MINUTE = 15 * 60 * 1000;
    public static final int HALF_HOUR = 30 * 60 * 1000;
    public static final int HOUR = 60 * 60 * 1000;
    public static final int HALF_DAY = 12 * 60 * 60 * 1000;
    public static final int DAY = 24 * 60 * 60 * 1000;
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, below the int maximum of 2,147,483,647, so this product
     * does not overflow.
     */
    public static final int WEEK = 7 * 24 * 60 * 60 * 1000;

}
