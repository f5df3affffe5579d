/*
 * Mutable holder of a name, a fileName, int type and musicType values, and two flags, isAddable
 * and isSelected, each with a getter and setter.
 */
package com.alveza.morning.controller.bean;

public class Voice {

    private String name;
    private String fileName;
    private int type;
    private int musicType;
    private boolean isAddable;
    /**
     * isSelected is a plain per-object field, so keeping a single selected item across a list of
     * Voice objects is up to the caller.
     */
    private boolean isSelected;

    public Voice() {
    }

    /**
     * Sets only fileName and musicType; name stays null, type 0 and both flags false.
     */
    public Voice(String fileName, int musicType) {
        this.fileName = fileName;
        this.musicType = musicType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public boolean isAddable() {
        return isAddable;
    }

    public void setIsAddable(boolean isAddable) {
        this.isAddable = isAddable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
