/*
 * Lets the user pick a crop region on an image. layoutImage fits the drawable centred in the view
 * and places a first frame with the crop's aspect ratio. onTouchEvent moves the frame, or resizes
 * it from a corner, while keeping it inside the image. getCropImage renders the framed part into a
 * bitmap of the requested size. mImageRect and mFrame are view-coordinate state shared by these
 * paths, and the drawable is drawn under a lock on this view in onDraw and getCropImage.
 */
package com.alveza.morning.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪：图片居中完整显示，上面有一个固定宽高比的裁剪框，可拖动、拖角缩放
 */
public class CropImageView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private final Paint mShadowPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private Drawable mDrawable;
    private int mCropWidth;
    private int mCropHeight;
    private final Rect mImageRect = new Rect();
    private final RectF mFrame = new RectF();
    /**
     * Stays true after the first layout so that later onDraw calls keep the user's frame.
     * setDrawable and onSizeChanged reset it to force a new layout.
     */
    private boolean mLaidOut;

    private int mMode = MODE_NONE;
    /** 缩放时固定不动的对角 */
    private float mAnchorX, mAnchorY;
    /**
     * Last touch point, used to turn ACTION_MOVE positions into deltas for moveFrame.
     */
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        mShadowPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
    }

    /**
     * @param drawable   要裁剪的图片
     * @param cropWidth  裁剪结果的宽度（像素），同时决定裁剪框的宽高比
     * @param cropHeight 裁剪结果的高度（像素）
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        mLaidOut = false;
        layoutImage();
        invalidate();
    }

    /**
     * 按裁剪框截取图片，结果大小为 setDrawable 时给定的宽高
     */
    public Bitmap getCropImage() {
        // Returns null until a drawable is set, the frame has been laid out and both crop sizes
        // are positive.
        if (mDrawable == null || mFrame.isEmpty() || mCropWidth <= 0 || mCropHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale maps the frame size to the output size, and the translate moves the frame's
        // top-left to the origin, so only the framed part lands in the bitmap. For example, a 400
        // px wide frame and a 300 px crop width give a horizontal scale of 0.75.
        canvas.scale(mCropWidth / mFrame.width(), mCropHeight / mFrame.height());
        canvas.translate(-mFrame.left, -mFrame.top);
        synchronized (this) {
            // Bounds match the on-screen image so that frame coordinates line up with the drawn
            // pixels.
            mDrawable.setBounds(mImageRect);
            mDrawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLaidOut = false;
        layoutImage();
    }

    /** 计算图片显示区域和初始裁剪框 */
    private void layoutImage() {
        int vw = getWidth();
        int vh = getHeight();
        // Skips until the view has a size and a drawable, and after the first successful layout.
        if (mDrawable == null || vw <= 0 || vh <= 0 || mLaidOut) {
            return;
        }
        // A drawable without an intrinsic size is treated as filling the view.
        int dw = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : vw;
        int dh = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : vh;
        // The fit scale keeps the whole image visible. For example, a 1000x800 view and a
        // 2000x1000 drawable give scale min(0.5, 0.8) = 0.5, so the image is 1000x500 at top 150.
        float scale = Math.min((float) vw / dw, (float) vh / dh);
        int w = Math.round(dw * scale);
        int h = Math.round(dh * scale);
        int left = (vw - w) / 2;
        int top = (vh - h) / 2;
        mImageRect.set(left, top, left + w, top + h);

        // The frame starts at 80% of the image width and shrinks to 80% of the height if it would
        // be too tall, keeping the crop ratio. In the example above with a 300x300 crop, an
        // 800-wide frame would be 800 tall, which exceeds 400. The frame therefore becomes
        // 400x400, centred at (500, 400).
        float ratio = mCropHeight > 0 ? (float) mCropWidth / mCropHeight : 1f;
        float fw = w * 0.8f;
        float fh = fw / ratio;
        if (fh > h * 0.8f) {
            fh = h * 0.8f;
            fw = fh * ratio;
        }
        mFrame.set(mImageRect.centerX() - fw / 2, mImageRect.centerY() - fh / 2,
                mImageRect.centerX() + fw / 2, mImageRect.centerY() + fh / 2);
        mLaidOut = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        // Lays out here as well in case setDrawable ran before the view had a size.
        layoutImage();
        synchronized (this) {
            mDrawable.setBounds(mImageRect);
            mDrawable.draw(canvas);
        }
        int w = getWidth();
        int h = getHeight();
        // Four rectangles shade everything outside the frame and leave its inside unshaded.
        canvas.drawRect(0, 0, w, mFrame.top, mShadowPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mShadowPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadowPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadowPaint);
        canvas.drawRect(mFrame, mFramePaint);

        float c = 8 * mDensity;
        // The shared paint switches to fill for the corner handles and back to stroke afterwards,
        // so the next draw outlines the frame again.
        mFramePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mFrame.left - c / 2, mFrame.top - c / 2, mFrame.left + c / 2, mFrame.top + c / 2, mFramePaint);
        canvas.drawRect(mFrame.right - c / 2, mFrame.top - c / 2, mFrame.right + c / 2, mFrame.top + c / 2, mFramePaint);
        canvas.drawRect(mFrame.left - c / 2, mFrame.bottom - c / 2, mFrame.left + c / 2, mFrame.bottom + c / 2, mFramePaint);
        canvas.drawRect(mFrame.right - c / 2, mFrame.bottom - c / 2, mFrame.right + c / 2, mFrame.bottom + c / 2, mFramePaint);
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable or a frame, touches get the default View handling.
        if (mDrawable == null || mFrame.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mMode = MODE_NONE;
                // Corners are tested before the frame interior, each within a 24 dp square, so a
                // touch near a corner resizes instead of moving. The opposite corner becomes the
                // anchor.
                float touch = 24 * mDensity;
                if (near(x, y, mFrame.left, mFrame.top, touch)) {
                    startResize(mFrame.right, mFrame.bottom);
                } else if (near(x, y, mFrame.right, mFrame.top, touch)) {
                    startResize(mFrame.left, mFrame.bottom);
                } else if (near(x, y, mFrame.left, mFrame.bottom, touch)) {
                    startResize(mFrame.right, mFrame.top);
                } else if (near(x, y, mFrame.right, mFrame.bottom, touch)) {
                    startResize(mFrame.left, mFrame.top);
                } else if (mFrame.contains(x, y)) {
                    mMode = MODE_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mMode == MODE_RESIZE) {
                    resizeFrame(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
        }
        // Returns true for every event so the view keeps receiving the whole gesture.
        return true;
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.abs(x - px) <= radius && Math.abs(y - py) <= radius;
    }

    private void startResize(float anchorX, float anchorY) {
        mMode = MODE_RESIZE;
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    private void moveFrame(float dx, float dy) {
        // Each delta is clamped so the frame cannot leave the image. For example, frame.left 10,
        // image left 0 and dx −30 give dx −10.
        dx = Math.max(mImageRect.left - mFrame.left, Math.min(dx, mImageRect.right - mFrame.right));
        dy = Math.max(mImageRect.top - mFrame.top, Math.min(dy, mImageRect.bottom - mFrame.bottom));
        mFrame.offset(dx, dy);
    }

    /** 以对角为锚点按固定宽高比缩放裁剪框 */
    private void resizeFrame(float x, float y) {
        float ratio = (float) mCropWidth / mCropHeight;
        float dirX = x >= mAnchorX ? 1 : -1;
        float dirY = y >= mAnchorY ? 1 : -1;
        float w = Math.abs(x - mAnchorX);
        float h = Math.abs(y - mAnchorY);
        // The finger's vertical distance is converted to a width, and the larger of the two drives
        // the size, so the frame follows whichever axis is pulled further.
        w = Math.max(w, h * ratio);
        float maxW = dirX > 0 ? mImageRect.right - mAnchorX : mAnchorX - mImageRect.left;
        float maxH = dirY > 0 ? mImageRect.bottom - mAnchorY : mAnchorY - mImageRect.top;
        // Also capped by the room between the anchor and the image edges in both directions, with
        // the height room converted to a width.
        w = Math.min(w, Math.min(maxW, maxH * ratio));
        float minW = 48 * mDensity;
        // Below 48 dp the move is ignored and the frame keeps its last size.
        if (w < minW) {
            return;
        }
        // Height comes from the width so the ratio holds. For example, with anchor (300, 200),
        // ratio 1 and finger (500, 350), w = max(200, 150) = 200 given enough room, which yields a
        // frame from (300, 200) to (500, 400).
        float h2 = w / ratio;
        float left = dirX > 0 ? mAnchorX : mAnchorX - w;
        float top = dirY > 0 ? mAnchorY : mAnchorY - h2;
        mFrame.set(left, top, left + w, top + h2);
    }
}
