/*
 * Holds only a fileId, which its single constructor requires, and has no DataEvent base.
 */
package com.alveza.morning.controller.event;

public class PlayStateChangeEvent {
    public String fileId;

    public PlayStateChangeEvent(String fileId){
        this.fileId = fileId;
    }
}
