/*
 * Read-only record of one like: the user's id, nickname and avatar, and a time string kept as
 * text, with getters only.
 */
package com.alveza.morning.controller.bean;

public class Likes {

    private int userid;
    private String nickname;
    private String avatar;
    private String timeStr;

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
