/*
 * Builds lists of Voice entries for selectable sounds from three sources: bundled assets under
 * music, any folder below morning on external storage, and per-source folders chosen by a type
 * code. Display names come from FileInfo records that StoreController returns by source type,
 * matched when a file's name equals a record's file id. The methods are static and keep no state,
 * so each call rescans the files and re-reads the records.
 */
package com.alveza.morning.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.alveza.morning.R;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.bean.Voice;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.controller.StoreController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicController {



    /**
     * Returns a random-choice entry followed by one entry per asset file; if listing the assets
     * throws IOException the list comes back empty, since nothing is added before the listing.
     */
    public static List<Voice> getAssetMusics(Context context) {
        AssetManager assetManager = context.getAssets();
        List<Voice> voices = new ArrayList<Voice>();
        try{
            String[] musics = assetManager.list("music");
            // Records with source type 0 supply display names for the bundled asset files.
            List<FileInfo> fileInfos = StoreController.getInstance().getFileInfosBySrcType(0);
            Voice voice = new Voice();
            voice.setType(1);
            voice.setMusicType(0);
            voice.setFileName(context.getString(R.string.tag_random));
            voice.setName(context.getString(R.string.tag_random));
            voices.add(voice);
            for(String music : musics) {
                Voice temp = new Voice();
                temp.setType(1);
                temp.setMusicType(0);
                // The default display name is the asset name with every .mp3 removed, so rain.mp3
                // becomes rain; a matching record overrides it below.
                temp.setFileName(music.replace(".mp3", ""));
                temp.setName(music);
                if(fileInfos != null) {
                    // There is no break, so if several records share this file id the last one's
                    // name wins.
                    for (FileInfo fileInfo : fileInfos) {
                        if (music.equals(fileInfo.getFileId())) {
                            temp.setFileName(fileInfo.getFileName());
                        }
                    }
                }
                voices.add(temp);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return voices;
    }


    /**
     * Scans morning/<path> under external storage; entries get only a name, no display name. When
     * the folder is missing or not a directory, listFiles yields null and an empty list is
     * returned, not null.
     */
    public static List<Voice> getSDMusics(String path, int type) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/morning/" + path);
        File[] subFile = file.listFiles();
        List<Voice> voices = new ArrayList<Voice>();

        if(file.isDirectory() && subFile != null) {
            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {

                // 跳过子目录
                if (!subFile[iFileLength].isDirectory()) {
                    String filename = subFile[iFileLength].getName();
                    Voice temp = new Voice();
                    temp.setType(1);
                    temp.setMusicType(type);
                    temp.setName(filename);
                    voices.add(temp);
                }
            }
        }
        return voices;
    }

    /**
     * type 1, 2 or 3 picks the mine, friend or activity folder; musicType is only copied into each
     * entry. Returns null for any other type or when the type has no records, but an empty list
     * when the folder is missing or no file matches, so callers must handle both.
     */
    public static List<Voice> getSDMusics(int type, int musicType) {
        String path = null;
        switch (type) {
            case 1:
                path = FileDir.getMineDir();
                break;
            case 2:
                path = FileDir.getFriendFileDir();
                break;
            case 3:
                path = FileDir.getActivityFileDir();
                break;
            default:
                return null;

        }
        List<FileInfo> fileInfos = StoreController.getInstance().getFileInfosBySrcType(type);
        if(fileInfos == null || fileInfos.isEmpty()) return null;
        // The path from FileDir is used as given, not joined to the external storage root as in
        // the other overload.
        File file = new File(path);
        File[] subFile = file.listFiles();
        List<Voice> voices = new ArrayList<Voice>();

        if(file.isDirectory() && subFile != null) {
            // Files with no matching record are left out; continue fileLoop moves on after the
            // first match, so each file yields at most one entry. Order follows listFiles, which
            // guarantees none.
            fileLoop:for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {

                // 跳过子目录，只收录有对应文件信息的文件
                if (!subFile[iFileLength].isDirectory()) {
                    String filename = subFile[iFileLength].getName();
                    for(FileInfo fileInfo : fileInfos) {
                        if(filename.equals(fileInfo.getFileId())) {
                            Voice temp = new Voice();
                            temp.setType(1);
                            temp.setMusicType(musicType);
                            temp.setName(filename);
                            temp.setFileName(fileInfo.getFileName());
                            voices.add(temp);
                            continue fileLoop;
                        }
                    }
                }
            }
        }
        return voices;
    }
}
