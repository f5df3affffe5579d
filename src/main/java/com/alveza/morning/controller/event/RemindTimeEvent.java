/*
 * Standalone holder with no base class: an int period, hour and minute as strings, an enable flag
 * and an int remindType.
 */
package com.alveza.morning.controller.event;

public class RemindTimeEvent {
    public int period;
    public String hour;
    public String min;
    public boolean isEnable;
    public int remindType;
}
