/*
 * Holds a set of web page URLs as strings: a service agreement page, a download image, three
 * morning pages, an about page, several share pages, three sleep pages, a common share page and a
 * wxRecord page. Each field has a matching getter and setter with no logic, and any field never
 * set stays null, so callers need to check a URL before loading it.
 */
package com.alveza.morning.controller.bean;

public class H5Urls {

    private String serviceagree;
    private String downimg;
    /**
     * morning1 to morning3 are three independent URLs; nothing in this class orders or links them.
     */
    private String morning1;
    private String morning2;
    private String morning3;
    private String aboutme;
    /**
     * The share and sleep fields use camel case while most others are all lower case, so any
     * name-based mapping must match each spelling exactly.
     */
    private String shareDrink;
    private String shareFeed;
    private String shareInvite;
    private String sleepInviteJoin;
    private String sleepRemind;
    private String sleepGoodnight;
    private String commonShare;
    private String wxRecord;

    public String getWxRecord() {
        return wxRecord;
    }

    public void setWxRecord(String wxRecord) {
        this.wxRecord = wxRecord;
    }

    public String getDownimg() {
        return downimg;
    }

    public void setDownimg(String downimg) {
        this.downimg = downimg;
    }

    public String getMorning1() {
        return morning1;
    }

    public void setMorning1(String morning1) {
        this.morning1 = morning1;
    }

    public String getMorning2() {
        return morning2;
    }

    public void setMorning2(String morning2) {
        this.morning2 = morning2;
    }

    public String getMorning3() {
        return morning3;
    }

    public void setMorning3(String morning3) {
        this.morning3 = morning3;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public String getShareDrink() {
        return shareDrink;
    }

    public void setShareDrink(String shareDrink) {
        this.shareDrink = shareDrink;
    }

    public String getShareFeed() {
        return shareFeed;
    }

    public void setShareFeed(String shareFeed) {
        this.shareFeed = shareFeed;
    }

    public String getShareInvite() {
        return shareInvite;
    }

    public void setShareInvite(String shareInvite) {
        this.shareInvite = shareInvite;
    }

    public String getSleepInviteJoin() {
        return sleepInviteJoin;
    }

    public void setSleepInviteJoin(String sleepInviteJoin) {
        this.sleepInviteJoin = sleepInviteJoin;
    }

    public String getSleepRemind() {
        return sleepRemind;
    }

    public void setSleepRemind(String sleepRemind) {
        this.sleepRemind = sleepRemind;
    }

    public String getSleepGoodnight() {
        return sleepGoodnight;
    }

    public void setSleepGoodnight(String sleepGoodnight) {
        this.sleepGoodnight = sleepGoodnight;
    }

    public String getCommonShare() {
        return commonShare;
    }

    public void setCommonShare(String commonShare) {
        this.commonShare = commonShare;
    }

    public String getServiceagree() {
        return serviceagree;
    }

    public void setServiceagree(String serviceagree) {
        this.serviceagree = serviceagree;
    }
}
