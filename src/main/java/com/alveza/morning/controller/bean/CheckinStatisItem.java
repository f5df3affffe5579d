/*
 * Describes one day in check-in statistics: the day number, a check-in count, whether the check-in
 * succeeded, whether the day is still ahead, and the day's time as a long.
 */
package com.alveza.morning.controller.bean;

public class CheckinStatisItem {

    private int day;
    private int checkNum;
    private boolean isCheckSucceed;
    private boolean isFuture;
    /**
     * dayTime is stored as given; this class fixes no unit or time zone for it.
     */
    private long dayTime;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public boolean isCheckSucceed() {
        return isCheckSucceed;
    }

    public void setIsCheckSucceed(boolean isCheckSucceed) {
        this.isCheckSucceed = isCheckSucceed;
    }

    public boolean isFuture() {
        return isFuture;
    }

    public void setIsFuture(boolean isFuture) {
        this.isFuture = isFuture;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

}
