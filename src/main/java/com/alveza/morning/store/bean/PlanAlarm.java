/*
 * LitePal row for an alarm of a plan, holding owner ids, a cycle type, a time value, an enabled
 * flag and a message. It has no logic, and LitePal's DataSupport base persists each field as a
 * column.
 */
package com.alveza.morning.store.bean;

import org.litepal.crud.DataSupport;

public class PlanAlarm extends DataSupport {

    private long planId;
    private int userId;
    private int alarmId;
    private int cycleType;
    private long time;
    /**
     * Setting enable only changes this object; LitePal writes it when save or update is called on
     * the row.
     */
    private boolean enable;
    private String message;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getCycleType() {
        return cycleType;
    }

    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
