/*
 * Immutable hour and minute pair whose toString zero-pads both to two digits, so hour 7 and minute
 * 5 give "07:05".
 */
package com.alveza.morning.pojo;

public class SimpleTime {

    private int hour;
    private int min;

    public SimpleTime(int hour, int min) {
        this.hour = hour;
        this.min = min;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    //例：07:30
    @Override
    public String toString() {
        return String.format("%02d:%02d", hour, min);
    }
}
