/*
 * Holds one plan as listed to users: id and texts, three image URLs, join state and join count,
 * check-in totals and limit, category codes, a PlanTiming, the Remind list and a Component list.
 * Each field has a plain getter and setter with no logic, and toString reports only a few of them.
 * Fields are declared in scattered places, title and the check-in totals among the methods, so the
 * whole class has to be read to see every property.
 */
package com.alveza.morning.controller.bean;

import com.alveza.morning.store.bean.Remind;

import java.util.ArrayList;
import java.util.List;

public class DefaultPlan {

    private int planid;
    private String caption;
    private String detail;
    private String smallimg;
    private String bigimg;
    private String checkinimg;
    private boolean isjoin;
    private int joins;
    private int checkincat;
    private int remindcat;

    public int getJoins() {
        return joins;
    }

    public void setJoins(int joins) {
        this.joins = joins;
    }

    /**
     * title is declared further down among the methods and is a separate field from caption.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;
    private int sucscheckin;

    /**
     * The getter's name equals the field name isjoin, while the matching setter is named
     * setIsjoin.
     */
    public boolean isjoin() {
        return isjoin;
    }

    public void setIsjoin(boolean isjoin) {
        this.isjoin = isjoin;
    }

    private int totalcheckin;
    private int category;

    private PlanTiming plantiming;

    /**
     * reminds is typed as ArrayList rather than List, so setReminds accepts only ArrayList
     * instances.
     */
    private ArrayList<Remind> reminds;

    private List<Component> components;

    /**
     * maxcheckin, checkincat and remindcat are plain int codes or limits with no named values in
     * this class.
     */
    private int maxcheckin;

    public int getPlanid() {
        return planid;
    }

    public void setPlanid(int planid) {
        this.planid = planid;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<Component> getComponents() {
        return components;
    }

    public void setComponents(List<Component> components) {
        this.components = components;
    }

    public int getCheckincat() {
        return checkincat;
    }

    public void setCheckincat(int checkincat) {
        this.checkincat = checkincat;
    }


    public int getMaxcheckin() {
        return maxcheckin;
    }

    public void setMaxcheckin(int maxcheckin) {
        this.maxcheckin = maxcheckin;
    }

    public PlanTiming getPlantiming() {
        return plantiming;
    }

    public void setPlantiming(PlanTiming plantiming) {
        this.plantiming = plantiming;
    }

    public int getRemindcat() {
        return remindcat;
    }

    public void setRemindcat(int remindcat) {
        this.remindcat = remindcat;
    }

    public ArrayList<Remind> getReminds() {
        return reminds;
    }

    public void setReminds(ArrayList<Remind> reminds) {
        this.reminds = reminds;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Prints only isjoin, joins, planid and title; images, timing, reminds and components never
     * appear in the output.
     */
    @Override
    public String toString() {
        return "DefaultPlan{" +
                ", isjoin=" + isjoin +
                ", joins=" + joins +
                ", planid=" + planid +
                ", title='" + title + '\'' +
                '}';
    }

    public String getBigimg() {
        return bigimg;
    }

    public void setBigimg(String bigimg) {
        this.bigimg = bigimg;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public String getCheckinimg() {
        return checkinimg;
    }

    public void setCheckinimg(String checkinimg) {
        this.checkinimg = checkinimg;
    }

    /**
     * sucscheckin and totalcheckin use the same names as the fields of CheckInDto.
     */
    public int getSucscheckin() {
        return sucscheckin;
    }

    public void setSucscheckin(int sucscheckin) {
        this.sucscheckin = sucscheckin;
    }

    public int getTotalcheckin() {
        return totalcheckin;
    }

    public void setTotalcheckin(int totalcheckin) {
        this.totalcheckin = totalcheckin;
    }

}
