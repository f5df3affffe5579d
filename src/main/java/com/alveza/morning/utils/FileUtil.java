/*
 * File helpers for images and streams. Static methods write bitmaps as JPEG or PNG, creating
 * parent directories first, and save into the FileDir image directory followed by a media-scanner
 * broadcast. Two instance methods check whether a file exists and copy an InputStream to a file.
 * saveImageToGallery relies on saveAsJPEG, which throws, while writeImage and writeToSDfromInput
 * catch and print their errors.
 */
package com.alveza.morning.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.alveza.morning.common.FileDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * SD 卡是否可用
     */
    public static boolean checkSaveLocationExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void saveAsJPEG(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        mkParentDirs(file);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Quality 100. The stream is closed in finally even when compress or flush throws, and
            // the IOException still reaches the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * 按扩展名写入 PNG 或 JPEG
     */
    public static void writeImage(Bitmap bitmap, String path, int quality) {
        // Only a case-insensitive ".png" ending selects PNG, and PNG ignores quality; any other
        // name, such as "a.webp", is written as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            mkParentDirs(file);
            fos = new FileOutputStream(file);
            bitmap.compress(format, quality, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeCloseable(fos);
        }
    }

    /**
     * 保存到图片目录并通知媒体库
     *
     * @return 0 成功，-1 失败
     */
    public static int saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null || !checkSaveLocationExists()) {
            return -1;
        }
        // The file is named by the current time in milliseconds followed by .jpg.
        File file = new File(FileDir.getImageDir(), System.currentTimeMillis() + ".jpg");
        try {
            saveAsJPEG(bitmap, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        // The scan broadcast lets the gallery list the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return 0;
    }

    private static void mkParentDirs(File file) {
        File dir = file.getParentFile();
        // A failed mkdirs is not reported here; it shows up as the FileOutputStream constructor
        // failing.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * An instance method, so callers need a FileUtil object.
     */
    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 把输入流写到 path 目录下的 fileName 文件，失败返回 null
     */
    public File writeToSDfromInput(String path, String fileName, InputStream input) {
        // From here on the method owns input and closes it in finally, whether or not the copy
        // succeeds.
        if (input == null) {
            return null;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len;
            // Copies in 4 KB chunks until read returns -1; an existing file with the same name is
            // overwritten.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeCloseable(output);
            IOUtils.closeCloseable(input);
        }
    }
}
