/*
 * Contract for whatever hosts the top navigation bar. It lets screens set the bar's title,
 * install, hide or show a right-hand button with its click handler, and show or hide the whole
 * bar, and BUNDLE_TITLE fixes the shared key "title".
 */
package com.alveza.morning.listener;

import android.view.View;

/**
 * 控制顶部导航条
 *
 */
public interface TopNavigationListener {
    public static final String BUNDLE_TITLE = "title";

    public abstract void setNavigationTitle(String title);

    /**
     * 设置右侧按钮
     *
     * @param resId
     * @param onClickListener
     */
    public abstract void setRightButton(int resId, View.OnClickListener onClickListener);

    /**
     * 隐藏右侧按钮
     */
    public abstract void hideRightButton();

    /**
     * 显示右侧按钮
     */
    public abstract void showRightButton();

    /**
     * 显示或隐藏导航栏
     *
     * @param value 是否显示
     */
    public void showNavigation(boolean value);
}
