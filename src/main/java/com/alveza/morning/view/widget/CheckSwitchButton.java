/*
 * Turns a CheckBox into a drawn switch. The constructor strips the default box, background, text
 * and padding, and onMeasure asks for 52 by 32 dp. onDraw paints a rounded track whose color
 * follows isChecked, with a round knob at the right end when checked and at the left end
 * otherwise.
 */
package com.alveza.morning.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关样式的 CheckBox：选中时绿色轨道、圆钮在右侧
 */
public class CheckSwitchButton extends CheckBox {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        setButtonDrawable(null);
        // Cleared so that only the shapes from onDraw show.
        setBackgroundDrawable(null);
        setText(null);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setChecked(boolean checked) {
        // The repaint makes the track color and knob side follow the new checked state.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dp default applies only where the parent's spec allows it, because resolveSize
        // honours an exact or smaller limit.
        int w = resolveSize((int) (52 * mDensity), widthMeasureSpec);
        int h = resolveSize((int) (32 * mDensity), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // Track height is capped at width / 1.6 and centred vertically. For example, at density 2
        // with a 104 by 64 px view, h = min(64, 65) = 64 and r = 32. The knob centre is then at 72
        // when checked or 32 when not, with radius 32 − 4 = 28.
        float h = Math.min(getHeight(), w / 1.6f);
        float top = (getHeight() - h) / 2f;
        float r = h / 2f;
        mRect.set(0, top, w, top + h);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, r, r, mPaint);

        float border = 2 * mDensity;
        float cx = isChecked() ? w - r : r;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + r, r - border, mPaint);
    }
}
