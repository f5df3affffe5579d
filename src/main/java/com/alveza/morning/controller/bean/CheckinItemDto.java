/*
 * Holds one check-in record: the plan id and the checkinAt time as a long, with no unit fixed
 * here.
 */
package com.alveza.morning.controller.bean;

public class CheckinItemDto {

    private long checkinAt;
    private long planId;

    public long getCheckinAt() {
        return checkinAt;
    }

    public void setCheckinAt(long checkinAt) {
        this.checkinAt = checkinAt;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }
}
