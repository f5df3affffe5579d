/*
 * Read-only record of one message: a msgtype, the sender's userid, nickname and avatar, a feedid
 * with its feedconent text and attachements list, a commentid with content, a likeid and a
 * createtime. Only msgtype has a setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class MsgProfile {

    private int msgtype;
    private int userid;
    private String nickname;
    private String avatar;
    private long feedid;
    private String feedconent;
    /**
     * The getter returns this list itself, not a copy, so a caller that modifies it modifies the
     * record.
     */
    private List<Attachement> attachements;
    private long commentid;
    private String content;
    private long likeid;
    private long createtime;

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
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

    public long getFeedid() {
        return feedid;
    }

    public String getFeedconent() {
        return feedconent;
    }

    public List<Attachement> getAttachements() {
        return attachements;
    }

    public long getCommentid() {
        return commentid;
    }

    public String getContent() {
        return content;
    }

    public long getLikeid() {
        return likeid;
    }

    public long getCreatetime() {
        return createtime;
    }
}
