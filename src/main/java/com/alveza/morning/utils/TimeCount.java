/*
 * Counts down on a TextView button: each tick disables it and shows the seconds left, and
 * finishing restores its original text and enables it again.
 */
package com.alveza.morning.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时；onFinish() 也用于提前复位
 */
public class TimeCount extends CountDownTimer {
    private final TextView mView;
    private final CharSequence mText;

    public TimeCount(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mView = view;
        // Captured at construction so onFinish can put the label back.
        mText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        // Integer division floors, so 59999 ms left shows 59.
        mView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        // cancel() lets callers invoke onFinish directly to stop early without later ticks
        // overwriting the restored label.
        cancel();
        mView.setText(mText);
        mView.setEnabled(true);
    }
}
