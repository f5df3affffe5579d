/*
 * Serializable chat message holding content, sender, own and target uuids, a send time string and
 * a send status, plus display fields for avatar, name and read state. The three MSG_SENDSTATUS
 * constants are the status values this class defines, and toString prints every field.
 */
package com.alveza.im.bean;

import java.io.Serializable;

public class ImMessage implements Serializable {
    // 消息发送状态
    public final static int MSG_SENDSTATUS_SENDING = 0;  // 开始发送
    public final static int MSG_SENDSTATUS_SENDSUCCECE = 1;  // 发送成功
    public final static int MSG_SENDSTATUS_SENDFAIL = 2;  // 发送失败

    private String content;//内容
    private String sendUuid;//发送
    private String selfUuid;//自己
    private String targetUuid;//接受
    /**
     * Kept as a string; this class does not check its format.
     */
    private String sendTime;//发送时间
    /**
     * Expected to hold one of the MSG_SENDSTATUS values; the default 0 equals
     * MSG_SENDSTATUS_SENDING.
     */
    private int sendStatus;

    /**
     * These three display fields are public and also have accessors, so they can be changed either
     * way.
     */
    public String avatar;
    public String name;
    public boolean isRead;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendUuid() {
        return sendUuid;
    }

    public void setSendUuid(String sendUuid) {
        this.sendUuid = sendUuid;
    }

    public String getSelfUuid() {
        return selfUuid;
    }

    public void setSelfUuid(String selfUuid) {
        this.selfUuid = selfUuid;
    }

    public String getTargetUuid() {
        return targetUuid;
    }

    public void setTargetUuid(String targetUuid) {
        this.targetUuid = targetUuid;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        return "ImMessage{" +
                "content='" + content + '\'' +
                ", sendUuid='" + sendUuid + '\'' +
                ", selfUuid='" + selfUuid + '\'' +
                ", targetUuid='" + targetUuid + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", sendStatus=" + sendStatus +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", isRead=" + isRead +
                '}';
    }
}
