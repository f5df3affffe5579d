/*
 * Read-only record of a timingcat, an int duration and two image strings, image and small_image,
 * with getters only.
 */
package com.alveza.morning.controller.bean;

public class PlanTiming {

    private int timingcat;
    private int duration;
    private String image;
    private String small_image;

    public int getTimingcat() {
        return timingcat;
    }

    public int getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public String getSmall_image() {
        return small_image;
    }
}
