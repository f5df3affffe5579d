/*
 * Describes one media item: id, filename, author, a frontcover and a mediaurl string, and an int
 * duration, plus state, progress and playing fields that callers update. mediaurl is the only
 * field with no setter. The class only stores values and checks nothing, such as progress staying
 * within duration.
 */
package com.alveza.morning.controller.bean;

public class Media {

    private String mediaid;
    private String filename;
    private String author;
    private String frontcover;
    private String mediaurl;
    private int duration;
    /**
     * state, progress and playing are independent fields; setting one never changes another, so
     * callers must keep them consistent.
     */
    private int state;
    private int progress;
    private boolean playing;

    public String getMediaid() {
        return mediaid;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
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

    public String getMediaurl() {
        return mediaurl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
