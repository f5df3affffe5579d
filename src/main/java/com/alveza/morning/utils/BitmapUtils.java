/*
 * Helpers that decode image files at reduced size, turn them upright from their EXIF orientation,
 * write them as JPEG and release them. compressImageByPath uses calculateInSampleSize to pick a
 * power-of-two sample rate, and reviewPicRotate feeds readPictureDegree's angle to rotate. rotate
 * recycles the source bitmap, so callers must keep only the returned one.
 */
package com.alveza.morning.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /** 上传图片的最大边长 */
    private static final int MAX_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    public static Bitmap compressImageByPath(String path) {
        return compressImageByPath(path, MAX_SIZE, MAX_SIZE);
    }

    /**
     * 按采样率解码，得到不小于 reqWidth x reqHeight 的最小图片，失败返回 null
     */
    public static Bitmap compressImageByPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels; the second
        // decode applies the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // The rate doubles while both sides, halved once more, stay at or above the request. For
        // 4000x3000 with 1280x1280: 2000 and 1500 pass, giving 2; 1000 fails, so the result is 2
        // and the decode is 2000x1500. A failed bounds read leaves the sizes at -1, so the loop
        // never runs and 1 is returned.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 读取图片 EXIF 中的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flip and transpose orientations, and files without the tag, all yield 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read also yields 0, so nothing gets rotated.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 按图片文件的 EXIF 角度把图片转正
     */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        return rotate(bitmap, readPictureDegree(path));
    }

    static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; at 90 or 270 degrees the result swaps width and
        // height.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object, so the source is recycled only when it differs
        // from the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 以 JPEG 写入文件（覆盖原文件）
     */
    public static void writeBitmapToFile(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // JPEG at quality 80. Errors are printed, not passed to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeCloseable(fos);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check makes repeat calls harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
