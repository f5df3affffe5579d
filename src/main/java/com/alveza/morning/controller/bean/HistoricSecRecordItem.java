/*
 * One row of a flattened history list, holding a date string, a single SecondsRecord, a total time
 * and a type that tells TITLE rows from DATA rows.
 */
package com.alveza.morning.controller.bean;

public class HistoricSecRecordItem {

    private String dateTime;
    private SecondsRecord secondsRecord;
    private long total_time;
    private int type;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public SecondsRecord getSecondsRecord() {
        return secondsRecord;
    }

    public void setSecondsRecord(SecondsRecord secondsRecord) {
        this.secondsRecord = secondsRecord;
    }

    public long getTotal_time() {
        return total_time;
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * TITLE is 0 and DATA is 1; a new item's type field defaults to 0, so it counts as TITLE until
     * setType is called.
     */
    public class HistoricSecRecordItemType {

        public static final int TITLE = 0;
        public static final int DATA = 1;
    }

}
