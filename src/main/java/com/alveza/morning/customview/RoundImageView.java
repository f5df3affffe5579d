/*
 * Draws the drawable as a circle whose diameter is the smaller side of the padded content area,
 * scaled so the image covers the circle and centred on it. setImageURI sends http and https
 * addresses to ImageLoader once it is initialised and other URIs to ImageView. onDraw never calls
 * super, so ImageView's own drawing and scaleType are bypassed; getBitmap supplies either the
 * bitmap inside a BitmapDrawable or a cached rasterised copy of any other drawable.
 */
package com.alveza.morning.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alveza.morning.utils.ImageOptionFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 圆形图片（头像），图片按中心裁剪后画成圆形
 */
public class RoundImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    /**
     * mCachedDrawable, mCachedSize and mBitmap form a one-entry cache for non-bitmap drawables,
     * reused only when both the drawable and the requested size match.
     */
    private Drawable mCachedDrawable;
    private int mCachedSize;
    private Bitmap mBitmap;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * http(s) 地址由 ImageLoader 下载显示，其他地址交给 ImageView
     */
    @Override
    public void setImageURI(Uri uri) {
        // A null uri gives a null scheme, fails both comparisons and falls through to ImageView.
        String scheme = uri == null ? null : uri.getScheme();
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(uri.toString(), this, ImageOptionFactory.getHeadPortraitOptions());
        } else {
            super.setImageURI(uri);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int cw = getWidth() - getPaddingLeft() - getPaddingRight();
        int ch = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no drawable or padding leaves no room.
        if (drawable == null || cw <= 0 || ch <= 0) {
            return;
        }
        int diameter = Math.min(cw, ch);
        Bitmap bitmap = getBitmap(drawable, diameter);
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + cw / 2f;
        float cy = getPaddingTop() + ch / 2f;
        // Takes the larger ratio so the bitmap covers the circle: a 200x100 bitmap with diameter
        // 100 gives max(0.5, 1.0) = 1.0, so it stays 200x100 and its sides fall outside the
        // circle.
        float scale = Math.max((float) diameter / bitmap.getWidth(), (float) diameter / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Moves the scaled bitmap so its centre lands on (cx, cy); in the example above with cx =
        // 50 the x offset is 50 - 200 / 2 = -50.
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // Since the scaled bitmap covers the whole circle, the CLAMP edge stretching never shows
        // inside it.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
    }

    /**
     * BitmapDrawables return their own bitmap at native size and onDraw's matrix scales it; any
     * other drawable is rendered into a new bitmap whose shorter side equals size, then cached.
     */
    private Bitmap getBitmap(Drawable drawable, int size) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == mCachedDrawable && mBitmap != null && mCachedSize == size) {
            return mBitmap;
        }
        // Drawables without an intrinsic size report -1 here, a ColorDrawable for one, and are
        // rendered as a size by size square.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        // Scales up or down so the shorter side equals size: a 40x20 drawable at size 100 gives s
        // = max(2.5, 5) = 5, so the bitmap is 200x100.
        float s = Math.max((float) size / w, (float) size / h);
        w = Math.max(1, Math.round(w * s));
        h = Math.max(1, Math.round(h * s));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Saves and restores the drawable's bounds, because setBounds changes state seen by
        // anything else that draws the same drawable.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        mCachedDrawable = drawable;
        mCachedSize = size;
        mBitmap = bitmap;
        return bitmap;
    }
}
