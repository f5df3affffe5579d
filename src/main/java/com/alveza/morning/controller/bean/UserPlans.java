/*
 * Read-only record of one plan: planid, title, an int enabled value, jointime, period, remind and
 * checkin settings, checkin counts, two image strings, musicname and musictype, and a long
 * duration. No setters exist, so every value stays at its Java default unless assigned from
 * outside the class.
 */
package com.alveza.morning.controller.bean;

public class UserPlans {

    private long planid;
    private String title;
    /**
     * enabled is an int rather than a boolean, so any int, not just 0 or 1, can be stored and
     * returned.
     */
    private int enabled;
    private long jointime;
    private int period;
    /**
     * remindtime is kept as a String, so no time parsing or validation happens here.
     */
    private String remindtime;
    private int remindcat;
    private int checkincat;
    private int maxcheckin;
    private int succcheckin;
    private int totalcheckin;
    private String smallimg;
    private String checkinimg;
    private String musicname;
    private int musictype;
    private long duration;

    public long getPlanid() {
        return planid;
    }

    public String getTitle() {
        return title;
    }

    public int getEnabled() {
        return enabled;
    }

    public long getJointime() {
        return jointime;
    }

    public int getPeriod() {
        return period;
    }

    public String getRemindtime() {
        return remindtime;
    }

    public int getRemindcat() {
        return remindcat;
    }

    public int getCheckincat() {
        return checkincat;
    }

    public int getMaxcheckin() {
        return maxcheckin;
    }

    public int getSucccheckin() {
        return succcheckin;
    }

    public int getTotalcheckin() {
        return totalcheckin;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public String getCheckinimg() {
        return checkinimg;
    }

    public String getMusicname() {
        return musicname;
    }

    public int getMusictype() {
        return musictype;
    }

    public long getDuration() {
        return duration;
    }
}
