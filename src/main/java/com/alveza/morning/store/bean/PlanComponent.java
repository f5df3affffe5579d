/*
 * LitePal row for one component of a plan: a sequence number, a category code, a title and a URL.
 * Each is stored as its own column, with plain getters and setters and no checks on the values.
 */
package com.alveza.morning.store.bean;

import org.litepal.crud.DataSupport;

public class PlanComponent extends DataSupport {

    private long planId;
    private int seqNo;
    private int cat;
    private String title;
    private String url;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
