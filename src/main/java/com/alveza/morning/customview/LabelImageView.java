/*
 * Reads textSize and textColor from the layout once into a single Paint. onDraw draws the label
 * after super, so the text lies on top of the image.
 */
package com.alveza.morning.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 只靠图片表意的按钮：图片是占位的纯色形状，把 contentDescription 的文字
 * （颜色、大小取 android:textColor、android:textSize）写在图片中央；显示的是位图（照片）时不写
 */
public class LabelImageView extends ImageView {

    /**
     * Order matters: index 0 is read as the size and index 1 as the colour.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The 12sp default becomes pixels, so at density 2 with font scale 1 it is 24px.
        mPaint.setTextSize(a.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
        mPaint.setColor(a.getColor(1, Color.WHITE));
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label != null && !(getDrawable() instanceof BitmapDrawable)) {
            // Ascent is negative, so the baseline centres the glyph box: with height 100, ascent
            // -20 and descent 5, the baseline is 57.5 and the text spans 37.5 to 62.5.
            canvas.drawText(label.toString(), getWidth() / 2f,
                    (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
        }
    }
}
