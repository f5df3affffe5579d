package com.alveza.morning.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alveza.morning.R;

/**
 * 描述: 自定义搜索条
 */
public class MySeekBar extends View {
    Paint paint = new Paint();

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getContext().getResources().getColor(R.color.blue_light));
        paint.setStrokeWidth(4);
        // The stroke is centered on y 0, so half its width lies above the view's top edge.
        canvas.drawLine(0,0,200,0,paint);
    }
}
