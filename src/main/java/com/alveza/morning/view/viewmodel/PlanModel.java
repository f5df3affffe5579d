/*
 * Holds one plan's settings as read-only values: a type, an enabled flag, the hour and minute as
 * strings, a duration and one flag per weekday from Sunday to Saturday. Every field is set once in
 * the constructor and only read afterwards, so a changed setting needs a new instance.
 */
package com.alveza.morning.view.viewmodel;

public class PlanModel {

    private String name;
    private int type;
    private long planId;
    private boolean enable;
    /**
     * Stored exactly as passed in, so any zero-padding or range check must happen in the caller.
     */
    private String hour;
    private String min;
    private int duration;
    private boolean sun;
    private boolean mon;
    private boolean tue;
    private boolean wen;
    private boolean thu;
    private boolean fri;
    private boolean sat;
    private int musicType;
    private String fileName;

    /**
     * The weekday flags run Sunday first, in the parameter list and in the getters alike, and a
     * caller must pass them in that order.
     */
    public PlanModel(String name, int type, long planId, boolean enable, String hour, String min, int duration,
                     boolean sun, boolean mon, boolean tue, boolean wen, boolean thu, boolean fri, boolean sat,
                     int musicType, String fileName) {
        this.name = name;
        this.type = type;
        this.planId = planId;
        this.enable = enable;
        this.hour = hour;
        this.min = min;
        this.duration = duration;
        this.sun = sun;
        this.mon = mon;
        this.tue = tue;
        this.wen = wen;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.musicType = musicType;
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getHour() {
        return hour;
    }

    public String getMin() {
        return min;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isSun() {
        return sun;
    }

    public boolean isMon() {
        return mon;
    }

    public boolean isTue() {
        return tue;
    }

    public boolean isWen() {
        return wen;
    }

    public boolean isThu() {
        return thu;
    }

    public boolean isFri() {
        return fri;
    }

    public boolean isSat() {
        return sat;
    }
}
