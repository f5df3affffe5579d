/*
 * Deletes a stored file by id from a folder chosen by a source-type code. Codes 1 to 4 map to the
 * FileDir mine, friend, activity and music directories. Any other code deletes nothing, and a file
 * that does not exist is ignored. deleteMusic is the only public entry and uses code 4.
 */
package com.alveza.morning.utils;

import com.alveza.morning.common.FileDir;

import java.io.File;

public class FileHelper {
    private static void deleteFile(int srcType, String fileId) {
        String dir = "";
        switch (srcType) {
            case 1:
                dir = FileDir.getMineDir();
                break;
            case 2:
                dir = FileDir.getFriendFileDir();
                break;
            case 3:
                dir = FileDir.getActivityFileDir();
                break;
            case 4:
                dir = FileDir.getMusicDir();
                break;
            default:
                return;
        }

        String target = dir + fileId;
        File file = new File(target);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteMusic(String fileId) {
        deleteFile(4, fileId);
    }

}
