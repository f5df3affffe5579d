/*
 * Mutable holder of openId, unionId, nickName, headImgUrl, an int sex, province and city, each
 * with a getter and setter.
 */
package com.alveza.morning.controller.bean;

public class WeChatProfile {

    private String openId;
    /**
     * unionId is a separate string from openId; nothing in this class ties either one to a
     * Profile.
     */
    private String unionId;
    private String nickName;
    private String headImgUrl;
    /**
     * sex is stored as given; no mapping or check of its int values is done here.
     */
    private int sex;
    private String province;
    private String city;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
