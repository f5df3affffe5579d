/*
 * Minimal user record of userid, nickname, avatar and relation; only relation has a setter, so it
 * is the one field a holder can change.
 */
package com.alveza.morning.controller.bean;

public class UserSimpleProfile {

    private int userid;
    private String nickname;
    private String avatar;
    private int relation;

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
