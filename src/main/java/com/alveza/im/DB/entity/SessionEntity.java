/*
 * Holds the data for one SESSION row, which SessionDao writes and reads. The id and seven String
 * fields may be null, and the two unread counts are primitive ints backing NOT NULL columns.
 * isDelete is an Integer so that it can also be null. The ten-argument constructor takes its
 * values in column order.
 */
package com.alveza.im.DB.entity;

/**
 * 会话（最近联系人），sessionKey 为对方的 uuid
 * isDelete: 0 正常, 1 已删除
 */
public class SessionEntity {

    /**
     * Null until inserted; SessionDao then writes the SQLite row id back here.
     */
    private Long id;
    /**
     * Mapped to a UNIQUE column, so two stored sessions cannot share a non-null value.
     */
    private String sessionKey;
    private String name;
    private String avatar;
    private String source;
    private String latestMsgData;
    private String latestMsgSendTime;
    /**
     * The two counters are backed by separate columns and nothing here combines them, so a caller
     * that wants a total must add both.
     */
    private int localUnReadCount;
    private int offlineUnReadCount;
    /**
     * A null here is stored as NULL in IS_DELETE, which is distinct from 0.
     */
    private Integer isDelete;

    public SessionEntity() {
    }

    public SessionEntity(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the constructor call in SessionDao.readEntity; changing one without
     * the other puts values in the wrong fields.
     */
    public SessionEntity(Long id, String sessionKey, String name, String avatar, String source, String latestMsgData, String latestMsgSendTime, int localUnReadCount, int offlineUnReadCount, Integer isDelete) {
        this.id = id;
        this.sessionKey = sessionKey;
        this.name = name;
        this.avatar = avatar;
        this.source = source;
        this.latestMsgData = latestMsgData;
        this.latestMsgSendTime = latestMsgSendTime;
        this.localUnReadCount = localUnReadCount;
        this.offlineUnReadCount = offlineUnReadCount;
        this.isDelete = isDelete;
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

    public String getLatestMsgData() {
        return latestMsgData;
    }

    public void setLatestMsgData(String latestMsgData) {
        this.latestMsgData = latestMsgData;
    }

    public String getLatestMsgSendTime() {
        return latestMsgSendTime;
    }

    public void setLatestMsgSendTime(String latestMsgSendTime) {
        this.latestMsgSendTime = latestMsgSendTime;
    }

    public int getLocalUnReadCount() {
        return localUnReadCount;
    }

    public void setLocalUnReadCount(int localUnReadCount) {
        this.localUnReadCount = localUnReadCount;
    }

    public int getOfflineUnReadCount() {
        return offlineUnReadCount;
    }

    public void setOfflineUnReadCount(int offlineUnReadCount) {
        this.offlineUnReadCount = offlineUnReadCount;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }
}
