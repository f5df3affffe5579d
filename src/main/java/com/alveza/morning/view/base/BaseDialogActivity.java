/*
 * Gives an activity dialog-style motion: the down-in/down-out animation plays when it starts and
 * again when back closes it.
 */
package com.alveza.morning.view.base;

import android.view.KeyEvent;

import com.alveza.morning.R;

public abstract class BaseDialogActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
        dialogAnim();
    }

    /**
     * 打开和关闭页面时调用此动画
     */
    private void dialogAnim() {
        overridePendingTransition(R.anim.anim_down_in, R.anim.anim_down_out);
    }

    /**
     * 返回键关闭页面并播放对话框动画
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            // Applied after onBackPressed so the down animation replaces the default transition
            // for the closing activity.
            dialogAnim();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
