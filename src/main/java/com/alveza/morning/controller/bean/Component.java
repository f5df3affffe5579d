/*
 * Mutable holder of an int cat, a title and a url, each with a plain getter and setter;
 * PlanRecordDto keeps a list of these.
 */
package com.alveza.morning.controller.bean;

public class Component {

    private int cat;
    private String title;
    private String url;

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
