/*
 * Message exchanged over the chat socket, addressed by sender and target uuid, with the send time
 * kept as an unparsed String. ChatMessageHttp names its parties sendId and receiveId instead, so
 * JSON for one type does not fill the party fields of the other.
 */
package com.alveza.im.bean;

/**
 * 通过 socket 发送的消息
 */
public class ChatMessage {
    private String content;
    private String fromUuid;
    private String targetUuid;
    private String sendTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUuid() {
        return fromUuid;
    }

    public void setFromUuid(String fromUuid) {
        this.fromUuid = fromUuid;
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
}
