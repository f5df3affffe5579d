/*
 * Message as decoded by Gson from the IM HTTP API: HTTPManager.requestChatUnreadMsgs yields a list
 * of them, and ChatContacts carries one as its unread message. The fields are package-private and
 * Gson fills them by name; sendTime stays a raw String.
 */
package com.alveza.im.bean;

public class ChatMessageHttp {
    String content;
    String sendId;
    String receiveId;
    String sendTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
