/*
 * Loads images at reduced size from a content Uri or a file path, relying on BitmapUtils for the
 * sample rate, the EXIF angle and the rotation, with both sides requested at 1280.
 */
package com.alveza.morning.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 读取并缩放图片，底层见 BitmapUtils
 */
public class ImageUtils {
    private static final int MAX_SIZE = 1280;

    /**
     * 通过 ContentResolver 读取并按采样率缩小的图片，失败返回 null
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            // The stream is read twice. The bounds pass consumes the first one, so it is closed
            // and the Uri is opened again for the real decode, which finally closes.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IOUtils.closeCloseable(in);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // Any exception, such as a missing file, makes the method return null.
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeCloseable(in);
        }
    }

    /**
     * 缩小并按 EXIF 转正的图片
     */
    public static Bitmap getBitmap(String path) {
        // The EXIF angle is read from the same file before scaling. rotate then recycles the
        // scaled copy and returns the turned one, and a failed decode passes null through.
        return getScaleImage(path, readPictureDegree(path));
    }

    /**
     * 缩小并旋转 degree 度的图片
     */
    public static Bitmap getScaleImage(String path, int degree) {
        return BitmapUtils.rotate(BitmapUtils.compressImageByPath(path, MAX_SIZE, MAX_SIZE), degree);
    }

    public static int readPictureDegree(String path) {
        return BitmapUtils.readPictureDegree(path);
    }
}
