/*
 * LitePal row for one timing entry of a plan by a user, with a type code, a creation time and a
 * millis value, all plain fields with getters and setters.
 */
package com.alveza.morning.store.bean;

import org.litepal.crud.DataSupport;

public class PlanTimingRecord extends DataSupport {

    private long planId;
    /**
     * uid is a long here, while PlanAlarm and PlanMusic keep the user id as an int.
     */
    private long uid;
    private int type;
    private long createTime;
    private long millis;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }
}
