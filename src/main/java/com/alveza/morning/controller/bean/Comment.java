/*
 * Read-only record of one comment: its id, the author's user id, nickname and avatar, the content,
 * a refer nickname and a time string.
 */
package com.alveza.morning.controller.bean;

public class Comment {

    private int commentid;
    private int userid;
    private String nickname;
    private String avatar;
    private String content;
    private String referNickname;
    /**
     * The time is held as ready-made text, so no date parsing or formatting happens in this class.
     */
    private String timeStr;

    public int getCommentid() {
        return commentid;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getReferNickname() {
        return referNickname;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
