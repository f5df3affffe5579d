/*
 * Holds a single read-only int, timingcat; PlanRecordDto lists these.
 */
package com.alveza.morning.controller.bean;

public class ToolDto {

    private int timingcat;

    public int getTimingcat() {
        return timingcat;
    }
}
