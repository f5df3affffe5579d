/*
 * A wheel picker that draws the strings around mCurrent, wrapping past both ends of the list. The
 * centre row is full size, and rows shrink and fade with distance from it. Dragging adds to
 * mOffset, and normalizeOffset steps mCurrent once the offset passes half a row. On release,
 * settle animates the offset back to zero and then reports the current string through
 * onSelectListener. setSelected jumps straight to a value and reports it, while setData resets to
 * the first item without reporting.
 */
package com.alveza.morning.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动的循环选择器（小时、分钟等）
 */
public class PickerView extends View {

    /** 可见行数 */
    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mData = new ArrayList<>();
    /**
     * Index into mData of the centred row, kept within 0..size−1 by the wrapping arithmetic.
     */
    private int mCurrent;
    /** 手指拖动的偏移量 */
    private float mOffset;
    private float mLastY;
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> data) {
        mData = data != null ? data : new ArrayList<String>();
        mCurrent = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * 选中指定文字（不在数据中时忽略）
     */
    public void setSelected(String text) {
        int index = mData.indexOf(text);
        if (index < 0) {
            return;
        }
        // Cancels a running settle so its updates don't overwrite the reset offset.
        cancelAnimation();
        mCurrent = index;
        mOffset = 0;
        invalidate();
        performSelect();
    }

    private float getRowHeight() {
        // Full height divided by the five visible rows, e.g. 400 px gives 80 px rows.
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mData.size();
        float rowHeight = getRowHeight();
        if (size == 0 || rowHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float maxTextSize = rowHeight * 0.7f;
        // half is 3, so seven rows are drawn, one beyond each edge, which lets a row slide in
        // while dragging.
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // Offsets at or beyond the list size are skipped, so a one-item list draws only its
            // centre row.
            if (Math.abs(i) >= size && i != 0) {
                continue;
            }
            // The double modulo also wraps negatives, e.g. mCurrent 0, i −2 and size 24 give index
            // 22.
            int index = ((mCurrent + i) % size + size) % size;
            float y = centerY + i * rowHeight + mOffset;
            float distance = Math.abs(y - centerY) / rowHeight;
            // Distance is measured in rows. One row away gives scale 0.8 and alpha 255 × (1 −
            // 1/3.5) = 182, and the size never drops below 40%.
            float scale = Math.max(0.4f, 1f - 0.2f * distance);
            int alpha = (int) (255 * Math.max(0f, 1f - distance / (half + 0.5f)));
            mPaint.setTextSize(maxTextSize * scale);
            mPaint.setAlpha(alpha);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs on y instead of using y
            // as the baseline.
            canvas.drawText(mData.get(index), centerX, y - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                normalizeOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    /** 偏移超过半行时切换当前项 */
    private void normalizeOffset() {
        float rowHeight = getRowHeight();
        int size = mData.size();
        if (rowHeight <= 0) {
            return;
        }
        // Each half row passed shifts one item and moves the offset back by a row, keeping it
        // within ±half a row. For example, 40 px rows and an offset of 25 select the previous item
        // and leave −15.
        while (mOffset > rowHeight / 2) {
            mCurrent = (mCurrent - 1 + size) % size;
            mOffset -= rowHeight;
        }
        while (mOffset < -rowHeight / 2) {
            mCurrent = (mCurrent + 1) % size;
            mOffset += rowHeight;
        }
    }

    /** 回弹到当前项并通知选中 */
    private void settle() {
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(mOffset, 0f);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so this flag keeps a settle canceled by
                // a new touch or by setSelected from snapping the offset and reporting a
                // selection.
                if (!mCanceled) {
                    mOffset = 0;
                    invalidate();
                    performSelect();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void performSelect() {
        // Checks the index against the list size, so nothing is reported when the data is empty.
        if (mSelectListener != null && mCurrent < mData.size()) {
            mSelectListener.onSelect(mData.get(mCurrent));
        }
    }
}
