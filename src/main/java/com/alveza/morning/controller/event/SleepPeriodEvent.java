/*
 * Standalone holder with one boolean per weekday, declared out of calendar order, plus hour and
 * minute strings, an int duration and an enable flag.
 */
package com.alveza.morning.controller.event;

public class SleepPeriodEvent {
    public boolean sun;
    public boolean tue;
    public boolean thu;
    public boolean mon;
    public boolean wen;
    public boolean fri;
    public boolean sat;
    public String hour;
    public String min;
    public int duration;
    public boolean enable;
}
