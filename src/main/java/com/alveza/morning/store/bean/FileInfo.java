/*
 * LitePal row describing one file entry linked to a plan by planId. LitePal stores each private
 * field as a column, and the getters and setters only copy values, with no checks on them.
 */
package com.alveza.morning.store.bean;

import org.litepal.crud.DataSupport;

public class FileInfo extends DataSupport {

    private long planId;
    private int srcType;
    private String fileId;
    private String fileName;
    private String uri;
    private String author;
    private String frontcover;
    /**
     * Kept as an int here, while PlanMusic keeps its duration as a long.
     */
    private int duration;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // 来源类型同时就是播放时的音乐类型：0 assets，1 我的录音，2 朋友的录音，3 活动，4 睡前读物
    public int getFileType() {
        // Returns the same srcType field as getSrcType, so the two always agree.
        return srcType;
    }
}
