/*
 * Read-only record of a planId, an int timingCat, a long timing and a createAt value;
 * TimingListDto wraps a list of these.
 */
package com.alveza.morning.controller.bean;

public class TimingItemDto {

    private long planId;
    private int timingCat;
    private long timing;
    private long createAt;

    public long getPlanId() {
        return planId;
    }

    public int getTimingCat() {
        return timingCat;
    }

    public long getTiming() {
        return timing;
    }

    public long getCreateAt() {
        return createAt;
    }
}
