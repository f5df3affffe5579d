/*
 * Groups a list of CheckinStatisItem entries under one year and month, with a getter and setter
 * for each of the three fields.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class CheckinCalendarItem {

    private int year;
    private int month;
    /**
     * The list is kept by reference, not copied, so changes made through the setter's argument or
     * the getter's result are seen by every holder.
     */
    private List<CheckinStatisItem> checkinStatisItemList;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public List<CheckinStatisItem> getCheckinStatisItemList() {
        return checkinStatisItemList;
    }

    public void setCheckinStatisItemList(List<CheckinStatisItem> checkinStatisItemList) {
        this.checkinStatisItemList = checkinStatisItemList;
    }
}
