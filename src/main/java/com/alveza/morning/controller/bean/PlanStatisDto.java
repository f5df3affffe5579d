/*
 * Mutable holder of four int counters: checkinTotal, sucscheckin, joinedDays and
 * recentlyCheckinCount. Each setter stores its value as given, so no relation between the counters
 * is checked, such as sucscheckin staying within checkinTotal, and negative values are accepted.
 */
package com.alveza.morning.controller.bean;

public class PlanStatisDto {

    private int checkinTotal;
    private int sucscheckin;
    private int joinedDays;
    private int recentlyCheckinCount;

    public int getCheckinTotal() {
        return checkinTotal;
    }

    public void setCheckinTotal(int checkinTotal) {
        this.checkinTotal = checkinTotal;
    }

    public int getSucscheckin() {
        return sucscheckin;
    }

    public void setSucscheckin(int sucscheckin) {
        this.sucscheckin = sucscheckin;
    }

    public int getJoinedDays() {
        return joinedDays;
    }

    public void setJoinedDays(int joinedDays) {
        this.joinedDays = joinedDays;
    }

    public int getRecentlyCheckinCount() {
        return recentlyCheckinCount;
    }

    public void setRecentlyCheckinCount(int recentlyCheckinCount) {
        this.recentlyCheckinCount = recentlyCheckinCount;
    }
}
