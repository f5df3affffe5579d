/*
 * One row of the recent-conversation list. It holds who the contact is (uuid, name, avatar,
 * source), a preview of the last message with its send time as raw text, and the unread count.
 * Unlike ChatContacts, every field has a setter, so a row can be assembled and updated field by
 * field.
 */
package com.alveza.im.bean;

/**
 * 最近联系人（会话列表的一项）
 */
public class RecentContact {
    private String uuid;
    private String name;
    private String avatar;
    private String source;
    private String lastMessage;
    private String lastMsgSendTime;
    /**
     * Primitive, so a freshly created row starts at 0 unread.
     */
    private int unread;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastMsgSendTime() {
        return lastMsgSendTime;
    }

    public void setLastMsgSendTime(String lastMsgSendTime) {
        this.lastMsgSendTime = lastMsgSendTime;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
