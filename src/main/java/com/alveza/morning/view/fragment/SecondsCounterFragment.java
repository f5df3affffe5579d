/*
 * Runs a stopwatch for a plan, counting 10 ms units up to 59:59.99, and saves a finished run both
 * locally through PlanController and remotely through HttpController. The start button moves
 * through three states held in mSecIsRunningFlg and mSecIsSaved: idle, running, and stopped
 * awaiting save, in which the next tap saves. The reset button returns to idle from any state.
 * While running, a Timer thread posts a message every 10 ms to a main-thread Handler, which
 * recomputes elapsed time from SystemClock.elapsedRealtime, so late ticks cause no drift. The save
 * result returns as an AddSecondsRecordEvent over EventBus.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.AddSecondsRecordDto;
import com.alveza.morning.controller.event.AddSecondsRecordEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 秒表计时页面
 */
public class SecondsCounterFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SecondsCounterFragment.class.getSimpleName();
    private long planId;
    /**
     * Read from the arguments and passed unchanged to the server save.
     */
    private int timingCat;//表示是秒表计时的类型

    /**
     * Capped at 359999 units, which displays as 59:59.99.
     */
    private long mlCount = 0;//从启动计时到停止计时的计时单位总数(每单位10毫秒)
    private TextView tvSeconds, tvStartPause, tvReset;
    private Timer timer = null;
    private TimerTask task = null;
    private Handler handler = null;
    private Message msg = null;

    /**
     * Copy of mlCount taken on each tick; a save sends it multiplied by 10, giving milliseconds.
     */
    private long totalUnit = 0;//正计时的总计时单位量
    private boolean mSecIsRunningFlg = false;//当前正计时正在运行标识符
    private boolean mSecIsSaved = false;//当前正计时已经停止,待保存
    private long createTime;//开始正计时的创建时间
    /**
     * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, unlike
     * createTime.
     */
    private long startRealtime;//开始正计时时的开机时长，计时按实际经过的时间
    private long uid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because greenrobot EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            planId = bundle.getLong("plan_id");
            timingCat = bundle.getInt("timingcat_type");
        }
        // Read once here; getAccount() is dereferenced directly, so an account must exist when
        // this screen opens.
        uid = AccountManager.getInstance().getAccount().getUserId();
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage may touch views; the Timer thread only sends messages to it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Example: 83,456 ms since start gives 8345 units, shown as 01:23.45 (m =
                        // 8345 / 6000 = 1, s = 83 % 60 = 23, ml = 45). The min clamps the count at
                        // the cap.
                        mlCount = Math.min((SystemClock.elapsedRealtime() - startRealtime) / 10, 359999);
                        totalUnit = mlCount;
                        int ml = (int) (totalUnit % 100);
                        int s = (int) (totalUnit / 100) % 60;
                        int m = (int) (totalUnit / 6000);
                        // Reaching the cap stops the timer and shows a dialog; the tick that hit
                        // the cap still updates the display below.
                        if (totalUnit == 359999) {//达到最大计时 59:59.99
                            cancelTimerTask();
                            pastTimingDialog();
                        }
                        try {
                            // The minutes field is two digits, which the 59:59.99 cap keeps within
                            // range.
                            String time = String.format("%1$02d:%2$02d.%3$02d", m, s, ml);
                            tvSeconds.setText(time);
                        } catch (Exception e) {
                            tvSeconds.setText(m + ":" + s + "." + ml);
                            e.printStackTrace();
                            Log.e("MyTimer onCreate", "Format string error.");
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void pastTimingDialog() {
        // Confirming clears the count and puts the display and button labels back to their idle
        // text.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.had_past_max_time)).setNegativeButton("", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mlCount = 0;
                mSecIsRunningFlg = false;
                tvSeconds.setText(R.string.init_time_seconds);//初始化显示
                tvStartPause.setText("启动");//设置文字为"启动"
                tvReset.setText("复位");//设置文字为"复位"
            }
        }).create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same view caching as in the other fragments: the layout is inflated and its views looked
        // up only on the first call.
        if (mView == null) {
            mView = inflater.inflate(getFragmentLayoutId(), null);
            tvSeconds = (TextView) mView.findViewById(R.id.tv_seconds_count);
            tvStartPause = (TextView) mView.findViewById(R.id.tv_start);

            tvReset = (TextView) mView.findViewById(R.id.tv_reset);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // Set outside the check, so the listeners are attached again on every call, to the same
        // views.
        tvStartPause.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        return mView;
    }

    /**
     * Protected so a subclass can supply another layout; that layout needs the same three view
     * ids, or findViewById returns null for them.
     */
    protected int getFragmentLayoutId() {
        return R.layout.fragment_count_seconds_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle.setText("秒表");
        mBtnRight.setText("历史记录");
        mBtnRight.setOnClickListener(this);
    }

    /**
     * Result of addSecondsRecord. On success the screen returns to idle and hadSaved blocks a
     * repeat; on failure only a toast is shown and the state is left as it was.
     */
    public void onEventMainThread(AddSecondsRecordEvent event) {
        AddSecondsRecordDto addSecondsRecordDto = event.data;
        if (addSecondsRecordDto.isStatus()) {
            ToastUtils.showShort(getActivity(), "已保存");
            hadSaved = true;
            mlCount = 0;
            tvSeconds.setText(R.string.init_time_seconds);//初始化显示
            tvStartPause.setText("启动");//启动
            tvReset.setTextColor(getResources().getColor(R.color.font_gray_normal));
            tvStartPause.setBackgroundResource(R.drawable.circle_shape_green);
            mSecIsRunningFlg = false;
            mSecIsSaved = false;
        } else {
            ToastUtils.showShort(getActivity(), "保存失败");
        }
    }

    /**
     * 保存正计时的时长记录
     */
    private void checkBefSaveTimingRecord() {
        if (hadSaved) {// 如果已经保存，则提示“已经保存，请不要重复提交”
            ToastUtils.showShort(getActivity(), "已经保存，请不要重复提交");
        } else {// 如果尚未保存，则保存本次计时记录
            // totalUnit * 10 turns units into milliseconds, e.g. 8345 units into 83450 ms. The
            // local record is written before, and apart from, the server request.
            PlanController.getInstance().addPlanTimingRecord(planId, totalUnit * 10, createTime, 1);

            HttpController.addSecondsRecord(planId, String.valueOf(totalUnit * 10), uid, timingCat);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:// 启动秒表
                // In the stopped state a tap saves instead of restarting; the break skips the
                // timer setup below.
                if (mSecIsSaved)//当计时器在待保存状态时，点击按钮表示保存
                {
                    cancelTimerTask();
                    tvReset.setTextColor(getResources().getColor(R.color.font_blue_custom));
                    checkBefSaveTimingRecord();
                    break;
                }
                // cancelTimerTask nulls both timer and task, so they are null whenever nothing is
                // ticking; a new Timer and TimerTask are needed on each start because cancelled
                // ones cannot be scheduled again.
                if (timer == null) {// 创建并启动计时任务
                    if (task == null) {
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                // The first tick creates a new Message; later ticks take one from
                                // the pool.
                                if (msg == null) {
                                    msg = new Message();
                                } else {
                                    msg = Message.obtain();
                                }
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        };
                    }
                    timer = new Timer(true);
                    // Timer(true) runs on a daemon thread. Ticks only trigger a redraw; the time
                    // shown comes from startRealtime, so the 100 ms delay does not shorten the
                    // measured time.
                    timer.schedule(task, 100, 10);// 延迟100毫秒后开始，每10毫秒执行一次
                }

                // Each start counts from zero, since startRealtime is reset here; there is no
                // pause and resume.
                if (!mSecIsRunningFlg) {// 正计时是否正在进行，如果没有,启动计时器
                    mSecIsSaved = false;
                    mSecIsRunningFlg = true;
                    hadSaved = false;
                    tvStartPause.setText("停止");
                    tvStartPause.setBackgroundResource(R.drawable.circle_shape_red);
                    tvReset.setTextColor(getResources().getColor(R.color.font_blue_custom));
                    //创建计时开始时间
                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(System.currentTimeMillis());
                    // Wall-clock start time, kept for the local record; the Calendar round trip
                    // leaves it equal to System.currentTimeMillis().
                    createTime = now.getTimeInMillis();
                    startRealtime = SystemClock.elapsedRealtime();
                } else {// 当正在计时时，变换状态至保存
                    cancelTimerTask();
                    mSecIsRunningFlg = false;
                    mSecIsSaved = true;
                    tvStartPause.setBackgroundResource(R.drawable.circle_shape_blue);
                    tvStartPause.setText("保存");
                    tvReset.setTextColor(getResources().getColor(R.color.font_blue_custom));
                }
                break;
            case R.id.tv_reset:// 重置秒表
                // Works from any state, since cancelTimerTask does nothing when no timer exists.
                cancelTimerTask();
                //状态复原
                mlCount = 0;
                mSecIsRunningFlg = false;
                mSecIsSaved = false;
                hadSaved = false;
                tvSeconds.setText(R.string.init_time_seconds);
                tvStartPause.setText("启动");
                tvStartPause.setBackgroundResource(R.drawable.circle_shape_green);
                tvReset.setTextColor(getResources().getColor(R.color.font_gray_normal));
                break;
            case R.id.btn_right:
                Bundle bundle = new Bundle();
                bundle.putLong("plan_id", planId);
                // The history screen is opened with type 1 here rather than with timingCat.
                bundle.putInt("timingcat_type", 1);
                ActivityUtils.startFragment(getActivity(), HistoricRecordFragment.class.getName(), bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Set after a successful save and cleared on start or reset, so one run can be saved only
     * once.
     */
    private boolean hadSaved = false;

    /**
     * Returns at once when no timer exists. Otherwise it stops the task and timer, clears both
     * references for the next start, and removes ticks already queued on the handler so the
     * display stops at its last value; exceptions are printed.
     */
    private void cancelTimerTask() {
        if (timer != null) {
            try {
                task.cancel();
                task = null;
                timer.cancel();
                timer.purge();
                timer = null;
                handler.removeMessages(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("check_plan_stopwatch");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("check_plan_stopwatch");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread as the fragment is destroyed, so no more ticks reach the handler.
        cancelTimerTask();
        EventBus.getDefault().unregister(this);
    }
}
