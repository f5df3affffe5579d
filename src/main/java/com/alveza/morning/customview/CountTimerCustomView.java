/*
 * Draws a countdown as a ring: a background circle, then a progress arc or pie wedge over it, and
 * in ring style the remaining time as centred text. Colours, sizes, maximum, text flag and style
 * are read from XML attributes in the constructor and can be changed later through setters.
 * Callers supply data through two methods. setMsTime splits milliseconds into hour, minute and
 * second fields. setProgress clamps the value and schedules a redraw with postInvalidate. onDraw
 * then formats those fields and sweeps the arc as progress over maximum.
 */
package com.alveza.morning.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alveza.morning.R;

public class CountTimerCustomView extends View {

	/**
	 * Time parts are derived by setMsTime and only read by onDraw, so they show zero until a time
	 * is set.
	 */
	private int hour = 0, // 倒计时初始为0
			minute = 0, second = 0;

	private long msTime = 0;

	/**
	 * setMsTime turns this on for times of one hour or more, which makes onDraw use "HH:MM:SS"
	 * instead of "MM:SS".
	 */
	private boolean isDisplayHour = false;

	/**
	 * These strings are rebuilt from the time fields on every draw.
	 */
	String strHour = null, strMinute = null, strSecond = null,
			largeHourStr = null;

	private Paint paint = new Paint();
	private int roundCustomColor; // 圆弧颜色
	private int roundCustomProgressColor; // 进度颜色
	private int textCustomColor;
	private float textCustomSize; // 文字大小
	private float roundCustomWidth; // 圆弧宽度
	/**
	 * Divisor for the arc sweep; while it is zero no arc is drawn.
	 */
	private int maxCustom; // 最大进度
	private int progress; // 当前进度

	/**
	 * Values compared with styleCustom: STROKE draws an open arc plus the time text, and FILL
	 * draws a filled wedge with no text.
	 */
	public static final int STROKE = 0; // 圆环形式
	public static final int FILL = 1; // 饼状形式
	private boolean textCustomIsDisplayable; // 是否显示文字
	private int styleCustom; // 饼状或是圆环样式

	/**
	 * Each styled attribute is read with a fallback. maxCustom falls back to its own current
	 * value, which is 0 at construction, so without the attribute the arc stays empty until setMax
	 * is called.
	 */
	public CountTimerCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//get commom attributes
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CountTimerCustomView);
		roundCustomColor = mTypedArray.getColor(R.styleable.CountTimerCustomView_roundCustomColor, getResources().getColor(R.color.font_back_custom));
		roundCustomProgressColor = mTypedArray.getColor(R.styleable.CountTimerCustomView_roundCustomProgressColor,Color.GREEN);
		textCustomColor = mTypedArray.getColor(R.styleable.CountTimerCustomView_textCustomColor,Color.GRAY);
		textCustomSize = mTypedArray.getDimension(R.styleable.CountTimerCustomView_textCustomSize,50);
		roundCustomWidth = mTypedArray.getDimension(R.styleable.CountTimerCustomView_roundCustomWidth,8);
		maxCustom = mTypedArray.getInteger(R.styleable.CountTimerCustomView_maxCustom, maxCustom);
		textCustomIsDisplayable = mTypedArray.getBoolean(R.styleable.CountTimerCustomView_textCustomIsDisplayable,true);
		styleCustom = mTypedArray.getInt(R.styleable.CountTimerCustomView_styleCustom, STROKE);
		// Returns the TypedArray for reuse, so it must not be read after this.
		mTypedArray.recycle();
	}
	public CountTimerCustomView(Context context) {
		this(context, null);
	}

	public CountTimerCustomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width alone gives the centre for both x and y, so the ring is laid out as if the
		// view were square.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The radius is pulled in by half the stroke so the stroke stays inside the view: width
		// 200 and stroke 8 give centre 100 and radius 96, with the stroke covering 92 to 100.
		int radius = (int) (centre - roundCustomWidth / 2); // 圆环的半径

		paint.setColor(roundCustomColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundCustomWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		
		Log.e("log", centre+"");
        
		// The same Paint is reused for every part, so each step resets what it needs; here it
		// switches from ring settings to text settings.
		paint.setStrokeWidth(0);
		paint.setColor(textCustomColor);
		paint.setTextSize(textCustomSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		int percent = (int)(((float)progress / (float)maxCustom) * 100);
		// Each part is padded to two digits, so 7 minutes and 5 seconds draw as "07:05".
		if (hour < 10) {
			strHour = "0" + hour;
		} else {
			strHour = "" + hour;
		}

		if (minute < 10) {
			strMinute = "0" + minute;
		} else {
			strMinute = "" + minute;
		}

		if (second < 10) {
			strSecond = "0" + second;
		} else {
			strSecond = "" + second;
		}

		if (isDisplayHour) {
			largeHourStr = strHour + ":" + strMinute + ":" + strSecond;
		} else {
			largeHourStr = strMinute + ":" + strSecond;
		}

		float textWidth = paint.measureText(largeHourStr); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

		if (textCustomIsDisplayable && styleCustom == STROKE) {
			// The measured width centres the text horizontally, and adding half the text size to
			// the baseline puts it roughly in the vertical middle.
			canvas.drawText(largeHourStr, centre - textWidth / 2, centre + textCustomSize/2, paint); // 画出倒计时时间
		}

		// Restores the ring stroke width and switches to the progress colour, because the text was
		// drawn with stroke 0.
		paint.setStrokeWidth(roundCustomWidth); // 设置圆环的宽度
		paint.setColor(roundCustomProgressColor ); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		switch (styleCustom) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// The arc starts at -90 degrees (the top) and sweeps clockwise using integer math:
			// progress 30 of 120 gives 360*30/120 = 90 degrees. A zero maximum draws nothing
			// instead of dividing by zero.
			canvas.drawArc(oval, -90, maxCustom == 0 ? 0 : 360 * progress / maxCustom, false, paint); // 根据进度画圆弧
			break;
		}
		case FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Passing true for useCenter joins the arc to the centre, which gives a pie wedge. It
			// is skipped entirely when either value is zero.
			if (progress != 0 && maxCustom != 0)
				canvas.drawArc(oval, -90, 360 * progress / maxCustom, true, paint); // 根据进度画圆弧
			break;
		}
		}

	}

	public synchronized int getMax() {
		return maxCustom;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// Negative maxima are rejected. A new value is only stored and appears on the next draw.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.maxCustom = max;
	}

	public synchronized long getMsTime() {
		return msTime;
	}

	/**
	 * 设置倒计时时间
	 * 
	 * @param msSecond 毫秒
	 */
	public synchronized void setMsTime(long msSecond ) { 
		msTime = msSecond;
		// Example: 3,725,000 ms is 3725 s. That gives second 3725 % 60 = 5, minute (3725 % 3600) /
		// 60 = 2 and hour 3725 / 3600 = 1. Since the time is at least 3,600,000 ms the hour is
		// shown, drawing "01:02:05". Nothing is invalidated here; the new time appears on the next
		// draw, such as one scheduled by setProgress.
		second = (int) ((msSecond / 1000) % 60);
		minute = (int) ((msSecond / 1000 % 3600) / 60);
		hour = (int) ((msSecond / 1000) / 3600);
		
		if( msSecond  >= (1000*60*60)  ){
			isDisplayHour = true;
		}

		if (hour > 23) {
			hour = hour - 23;
		}

		if (minute > 59) {
			minute = minute - 59;
		}

		if (second > 59) {
			second = second - 59;
		}

	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Negative progress throws, and values above the maximum are clamped, so with max 100 a
		// call with 150 stores 100. After clamping the second check always holds, so every
		// accepted value is stored and a redraw is posted.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > maxCustom) {
			progress = maxCustom;
		}
		if (progress <= maxCustom) {
			this.progress = progress;
			// postInvalidate queues the redraw on the UI thread, so this setter can be called from
			// a worker thread.
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return roundCustomColor;
	}

	/**
	 * This setter and the other colour, size and width setters below only store the value; nothing
	 * is invalidated, so the change shows on the next draw.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundCustomColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundCustomProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundCustomProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textCustomColor;
	}

	public void setTextColor(int textColor) {
		this.textCustomColor = textColor;
	}

	public float getTextSize() {
		return textCustomSize;
	}

	public void setTextSize(float textSize) {
		this.textCustomSize = textSize;
	}

	public float getRoundWidth() {
		return roundCustomWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundCustomWidth = roundWidth;
	}

}
