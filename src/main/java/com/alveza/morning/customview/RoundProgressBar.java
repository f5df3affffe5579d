/*
 * Draws a full ring in mRoundColor, an arc in mProgressColor from the top clockwise over progress
 * percent of the circle, and the percentage as centred text. setProgress clamps input to 0 to 100
 * and calls postInvalidate, which may be used off the UI thread; both accessors are synchronized,
 * and onDraw reads progress through getProgress.
 */
package com.alveza.morning.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环下载进度（0-100）
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mRoundColor = Color.parseColor("#DDDDDD");
    private int mProgressColor = Color.parseColor("#4FC1E9");
    private float mRoundWidth;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stroke width is 3 dp in pixels, for example 9 px on a density 3.0 screen.
        mRoundWidth = 3 * getResources().getDisplayMetrics().density;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, not rejected: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        mProgress = progress;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Insets by half the stroke so the ring's outer edge meets the content bounds: size 100
        // with a 9 px stroke gives radius 45.5.
        float radius = size / 2f - mRoundWidth / 2f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setColor(mProgressColor);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 360 * 25 / 100 =
        // 90 degrees.
        canvas.drawArc(mOval, -90, 360f * getProgress() / MAX, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The paint is shared with the ring strokes, so style and stroke width are reset to fill
        // before drawing text.
        mPaint.setStrokeWidth(0);
        // Text size follows the radius, 0.6 of it, so the label grows and shrinks with the view.
        mPaint.setTextSize(radius * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down just enough to centre the text vertically on cy.
        canvas.drawText(getProgress() + "%", cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
    }
}
