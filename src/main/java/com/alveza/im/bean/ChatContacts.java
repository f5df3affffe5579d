/*
 * A User as decoded by HTTPManager.requestAllChatContacts, plus source display text, an unread
 * count and an unread message; only unreadMessage can be replaced afterwards.
 */
package com.alveza.im.bean;

/**
 * 联系人：用户信息 + 未读数据
 */
public class ChatContacts extends User {
    String sourceText;
    int unread;
    ChatMessageHttp unreadMessage;

    public String getSourceText() {
        return sourceText;
    }

    public int getUnread() {
        return unread;
    }

    public ChatMessageHttp getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(ChatMessageHttp unreadMessage) {
        this.unreadMessage = unreadMessage;
    }
}
