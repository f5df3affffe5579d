/*
 * Holds check-in counts for one user and plan: sucscheckin counts successful check-ins and
 * totalcheckin counts all of them, each as an int.
 */
package com.alveza.morning.controller.bean;

public class CheckInDto {

    /**
     * Ids are int here, while CheckinItemDto keeps its plan id as a long.
     */
    private int planid;
    private int sucscheckin;
    private int totalcheckin;
    private int userid;

    public int getPlanid() {
        return planid;
    }

    public void setPlanid(int planid) {
        this.planid = planid;
    }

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

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
