/*
 * Builds fixed directory paths under the external storage root. Each path ends in a slash so a
 * file name can be appended directly, and only getTest creates its directory.
 */
package com.alveza.morning.common;

import android.os.Environment;

import java.io.File;

/**
 * 文件存储目录
 */

public class FileDir {
    /**
     * Read once, when the class is first loaded.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath();

    /**
     * 个人资料根目录
     */
    public static String getMineDir() {
        return ROOT + "/morning/record/";
    }

    /**
     * 联系人根目录
     */
    public static String getFriendFileDir() {
        return ROOT + "/morning/friend/";
    }

    /**
     * 活动根目录
     */
    public static String getActivityFileDir() {
        return ROOT + "/morning/activity/";
    }

    /**
     * 内置音乐存储目录
     */
    public static String getMusicDir() {
        return ROOT + "/morning/music/";
    }

    /**
     * "我要"图片存储目录
     */
    public static String getImageDir() {
        return ROOT + "/morning/woyao_img/";
    }

    /**
     * 测试目录，不存在时创建
     */
    public static String getTest() {
        String path = ROOT + "/morning/test/";
        File f = new File(path);
        if (!f.exists()) {
            // The path is returned whether or not the directory creation succeeds.
            f.mkdir();
        }
        return path;
    }
}
