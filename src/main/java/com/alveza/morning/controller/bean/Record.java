/*
 * Read-only record of four strings, filename, playname, fileurl and nickname; RecordMusicDto wraps
 * a list of these.
 */
package com.alveza.morning.controller.bean;

public class Record {

    private String filename;
    private String playname;
    private String fileurl;
    private String nickname;

    public String getFilename() {
        return filename;
    }

    public String getPlayname() {
        return playname;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getNickname() {
        return nickname;
    }
}
