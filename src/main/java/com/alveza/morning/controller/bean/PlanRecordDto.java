/*
 * Holds a jointime, a remindcat, sucscheckin and totalcheckin counts, an ischeckin flag, and lists
 * of Component and ToolDto entries, all with getters only.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class PlanRecordDto {

    private long jointime;
    private int remindcat;
    private int sucscheckin;
    private int totalcheckin;
    private boolean ischeckin;
    private List<Component> components;
    /**
     * Both lists are returned as held, without copying, and are null if never assigned.
     */
    private List<ToolDto> tools;

    public long getJointime() {
        return jointime;
    }

    public int getRemindcat() {
        return remindcat;
    }

    public int getSucscheckin() {
        return sucscheckin;
    }

    public int getTotalcheckin() {
        return totalcheckin;
    }

    public boolean ischeckin() {
        return ischeckin;
    }

    public List<Component> getComponents() {
        return components;
    }

    public List<ToolDto> getTools() {
        return tools;
    }
}
