/*
 * Groups one day's timing data: a date_time string, the list of SecondsRecord entries and a
 * total_time as a long.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class HistoricSecRecord {

    private String date_time;
    private List<SecondsRecord> timing_list;
    /**
     * total_time is stored as given and is not computed from timing_list, so the two can disagree
     * when set separately.
     */
    private long total_time;

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public List<SecondsRecord> getTiming_list() {
        return timing_list;
    }

    public void setTiming_list(List<SecondsRecord> timing_list) {
        this.timing_list = timing_list;
    }

    public long getTotal_time() {
        return total_time;
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }
}
