/*
 * Reports download progress for one fileId, with no DataEvent base; loadState takes one of four
 * constants and progress is an int starting at zero.
 */
package com.alveza.morning.controller.event;

/**
 * 下载状态改变事件
 */
public class DownLoadEvent {
    public int loadState;
    public String fileId;
    public int progress = 0;
    public static final int LOAD_START = 1;
    public static final int LOADING = 2;
    public static final int LOAD_FINISH = 3;
    public static final int LOAD_FAIL = 4;

    /**
     * Leaves progress at its default of zero; suited to the start, finish and fail states.
     */
    public DownLoadEvent(int state, String fileId){
        loadState = state;
        this.fileId = fileId;
    }
    /**
     * Sets loadState to LOADING itself, so calling new DownLoadEvent("a", 40) gives state 2 and
     * progress 40.
     */
    public DownLoadEvent(String fileId, int progress){
        this.fileId = fileId;
        this.progress = progress;
        loadState = LOADING;
    }
}
