/*
 * Holds the data for one MESSAGE row, which MessageDao writes and reads. A Long id and nullable
 * String fields back the columns that may be NULL, and primitive ints back the four NOT NULL
 * columns. The ten-argument constructor takes its values in column order.
 */
package com.alveza.im.DB.entity;

/**
 * 聊天消息
 * sendTime: yyyy-MM-dd HH:mm:ss.SSS
 * sendStatus: 0 发送中, 1 发送成功, 2 发送失败
 * status: 1 已读, 2 未读
 */
public class MessageEntity {

    /**
     * Null until the entity is inserted, and a null id lets the database assign one; MessageDao
     * then stores the SQLite row id here.
     */
    private Long id;
    private String sessionKey;
    private String sendId;
    private String receiveId;
    private String content;
    /**
     * Stored as TEXT; with the fixed-width pattern in the class comment, string order matches time
     * order.
     */
    private String sendTime;
    /**
     * The four ints default to 0 when the no-argument constructor is used.
     */
    private int msgType;
    private int displayType;
    private int sendStatus;
    private int status;

    public MessageEntity() {
    }

    /**
     * Sets only the key; every other field keeps its default of null or 0.
     */
    public MessageEntity(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the MESSAGE column order, and MessageDao.readEntity passes cursor values
     * in exactly this sequence, so reordering them here breaks reads.
     */
    public MessageEntity(Long id, String sessionKey, String sendId, String receiveId, String content, String sendTime, int msgType, int displayType, int sendStatus, int status) {
        this.id = id;
        this.sessionKey = sessionKey;
        this.sendId = sendId;
        this.receiveId = receiveId;
        this.content = content;
        this.sendTime = sendTime;
        this.msgType = msgType;
        this.displayType = displayType;
        this.sendStatus = sendStatus;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MessageEntity{" +
                "id=" + id +
                ", sessionKey='" + sessionKey + '\'' +
                ", sendId='" + sendId + '\'' +
                ", receiveId='" + receiveId + '\'' +
                ", content='" + content + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", sendStatus=" + sendStatus +
                ", status=" + status +
                '}';
    }
}
