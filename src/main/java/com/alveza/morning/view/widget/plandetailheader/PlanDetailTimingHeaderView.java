/*
 * Header for timed plans. A check-in tap hides the alert and buttons, shows a timer and starts a
 * one-second tick. The tick counts up from zero or down from the configured duration. Ticks run on
 * a Timer thread and post to a Handler, which redraws the mm:ss text and, when a countdown reaches
 * zero, clicks the finish button. Finishing stops the timer and sends the check-in request, and
 * the CheckInEvent with that id restores the normal views and records the result. initTimingInfo
 * sets the type and start value; without it the timer counts up from zero.
 */
package com.alveza.morning.view.widget.plandetailheader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckInDto;
import com.alveza.morning.controller.bean.PlanTiming;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.fragment.BasePlanDetailFragment;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class PlanDetailTimingHeaderView extends PlanDetailHeaderView {

    private LinearLayout mTimerLinearLayout;
    private TextView mTvTimer;
    private View mBtnFinish;
    /**
     * 0 : countdown
     * 1 : count up
     */
    private int mTimingType = 1;
    /**
     * 当前计时秒数
     */
    private int mPlayLen;
    /**
     * 计时总时长
     */
    private int mTotalLen ;
    /**
     * Bound to the looper of the thread that constructs the view, so text updates run there and
     * not on the Timer thread.
     */
    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private PlanTiming mPlanTiming;
    /**
     * When true, initTimingInfo simulates a check-in tap right after loading the timing. It must
     * be set before that call.
     */
    private boolean mPerformCheck = false;

    public void setPerformCheck(boolean performCheck) {
        mPerformCheck = performCheck;
    }

    @Override
    protected int getResourceId() {
        return R.layout.layout_plan_detail_header_timing;
    }

    public PlanDetailTimingHeaderView(Context context, long planId) {
        super(context, planId);
        EventBus.getDefault().register(this);
        mTimerLinearLayout = (LinearLayout) findViewById(R.id.ll_timer);
        mTvTimer = (TextView) findViewById(R.id.tv_timer);
        mBtnFinish = findViewById(R.id.btn_finish);
        mBtnFinish.setOnClickListener(this);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setRecordTimeText(mTvTimer, mPlayLen);
                // Only a countdown finishes on its own, when it reaches zero. The finish click
                // stops the timer and sends the check-in.
                if (mPlayLen == 0 && mTimingType == 0) {
                    mBtnFinish.performClick();
                }
            }
        };
    }

    /**
     * Timingcat 1 starts from 0 and timingcat 0 starts from the duration. For any other value, the
     * start value is left as is and ticks do not change it. A null argument keeps the previous
     * settings.
     */
    public void initTimingInfo(PlanTiming planTiming) {
        mPlanTiming = planTiming;
        if (mPlanTiming != null) {
            mTimingType = mPlanTiming.getTimingcat();
            mTotalLen = mPlanTiming.getDuration();
            if (mTimingType == 1) {
                mPlayLen = 0;
            } else if (mTimingType == 0) {
                mPlayLen = mTotalLen;
            }
        }

        // performClick goes through the base onClick, so the simulated tap is still dropped when
        // offline.
        if (mPerformCheck) {
            mCheckinBg.performClick();
        }
    }
    /**
     * Id of the pending check-in request. Only a CheckInEvent with this id is applied.
     */
    private int mTaskId;
    @Override
    public void onClick(View v) {
        // Base handling runs first for the shared ids. btn_finish is handled only here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_finish:
                stopTiming();
                // The timer is stopped before the request, so the display stays at the last value
                // while the reply is pending.
                mTaskId = HttpController.checkInPlan(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
                break;
        }
    }

    @Override
    protected void onBtncheckinClick() {
        if (!isChecked) {
            mTvAlert.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the other
            // views.
            mCheckinBg.setVisibility(View.INVISIBLE);
            mBtnRelease.setVisibility(View.GONE);
            mTimerLinearLayout.setVisibility(View.VISIBLE);
            // A countdown finishes only by reaching zero, so its finish button is hidden.
            if (mTimingType == 0) {
                mBtnFinish.setVisibility(View.GONE);
            }
            startTimer();
        } else {
            ToastUtils.showShort(mContext, "您已经签到了");
        }
    }

    public void onEventMainThread(CheckInEvent event) {
        if (mTaskId == event.id) {
            CheckInDto checkInDto = event.data;
            if (checkInDto != null) {
                mTimerLinearLayout.setVisibility(View.GONE);
                mTvAlert.setVisibility(View.VISIBLE);
                mCheckinBg.setVisibility(View.VISIBLE);
                mBtnRelease.setVisibility(View.VISIBLE);
                isChecked = true;
                // setCheckinView turns the counters and alert green and keeps the release button
                // visible.
                setCheckinView(checkInDto.getSucscheckin(),checkInDto.getTotalcheckin(),isChecked);
                PlanController.getInstance().checkInPlan(mPlanId,checkInDto.getSucscheckin(),checkInDto.getTotalcheckin());
            }
        }
    }

    /**
     * Stops the timer thread and stops listening for events once the plan detail view is
     * destroyed.
     */
    public void onEventMainThread(BasePlanDetailFragment.ViewDestroyEvent event){
        stopTiming();
        EventBus.getDefault().unregister(this);
    }
/*----------------------------------------------Timer and Timing--------------------------------------------------------------*/

    private void setRecordTimeText(TextView tv, int len) {
        // Formats seconds as mm:ss with zero padding: 125 gives 02:05, 600 gives 10:00, and 0
        // gives 00:00. From 100 minutes up, the minutes show three digits.
        int minute = len / 60;
        int second = len%60;
        if (minute == 0) {
            if (second <= 0) {
                tv.setText("00:00");
            } else {
                if (second >= 10) {
                    tv.setText("0" + minute + ":" + second);
                } else {
                    tv.setText("0" + minute + ":0" + second);
                }
            }
        } else {
            if (second == 0) {
                if (minute >= 10) {
                    tv.setText(minute + ":00");
                } else {
                    tv.setText("0" + minute + ":00");
                }
            } else {
                if (second >= 10) {
                    if (minute >= 10) {
                        tv.setText(minute + ":" + second);
                    } else {
                        tv.setText("0" + minute + ":" + second);
                    }
                } else {
                    if (minute >= 10) {
                        tv.setText(minute + ":0" + second);
                    } else {
                        tv.setText("0" + minute + ":0" + second);
                    }
                }
            }
        }
    }

    /**
     * Cancels and drops both the Timer and the task so that startTimer builds new ones. A
     * cancelled TimerTask cannot be scheduled again.
     */
    private void stopTiming() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void startTimer() {
        // Scheduling happens only when one of the two was missing, so a second start while running
        // does not schedule the task again.
        if (mTimer == null || mTimerTask == null) {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // mPlayLen is changed on the Timer thread and read on the Handler's
                        // thread.
                        if (mTimingType == 0) {
                            mPlayLen--;
                        } else if (mTimingType == 1) {
                            mPlayLen++;
                        }
                        // The handler does not read the message code; any message triggers a
                        // redraw.
                        mHandler.sendEmptyMessage(2);
                    }
                };
            }
            // The first tick comes after one second, then one each second.
            if (mTimer != null && mTimerTask != null)
                mTimer.schedule(mTimerTask, 1000, 1000);
        }
    }
}
