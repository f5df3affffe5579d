/*
 * Holds a titled countdown target as separate year, month, day, hour and minute values plus a
 * period, all fixed at construction.
 */
package com.alveza.morning.view.viewmodel;

public class CountDownModel {

    private String title;
    private int period;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    /**
     * Not set by the constructor, so it stays 0 until setSeqNo is called. It is the only field
     * that can change.
     */
    private long seqNo;

    public CountDownModel(String title, int period, int year, int month, int day, int hour, int min) {
        this.title = title;
        this.period = period;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
    }

    public String getTitle() {
        return title;
    }

    public int getPeriod() {
        return period;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }
}
