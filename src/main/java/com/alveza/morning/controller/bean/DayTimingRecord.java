/*
 * Pairs a long date with a long millis count, both mutable through setters; neither a unit nor a
 * range is enforced here.
 */
package com.alveza.morning.controller.bean;

public class DayTimingRecord {

    private long date;
    private long millis;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }
}
