/*
 * A ViewPager whose swiping can be turned off from the layout through the pagingEnabled attribute,
 * which defaults to true.
 */
package com.alveza.morning.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alveza.morning.R;

/**
 * ViewPager，可在布局中用 app:pagingEnabled="false" 关闭手势滑动（主界面标签页只由底部导航切换）
 */
public class MyViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyViewPager);
        mPagingEnabled = a.getBoolean(R.styleable.MyViewPager_pagingEnabled, true);
        a.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, both methods return false without calling super. The pager then
        // neither intercepts nor handles swipes, and child views still get their touches.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
