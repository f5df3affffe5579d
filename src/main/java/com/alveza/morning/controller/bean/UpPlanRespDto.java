/*
 * Read-only record of jointime, sucscheckin and totalcheckin, three of the fields PlanRecordDto
 * also carries.
 */
package com.alveza.morning.controller.bean;

public class UpPlanRespDto {

    private long jointime;
    private int sucscheckin;
    private int totalcheckin;

    public long getJointime() {
        return jointime;
    }

    public int getSucscheckin() {
        return sucscheckin;
    }

    public int getTotalcheckin() {
        return totalcheckin;
    }
}
