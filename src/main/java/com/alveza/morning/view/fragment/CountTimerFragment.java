/*
 * Runs a countdown timer screen whose length is picked on hour and minute wheels, then counted
 * down once a second and saved as a timing record for a plan. A java.util.Timer on a background
 * thread sends message 1 to a main-thread Handler every second. The handler lowers msSecond,
 * updates the ring view and, once less than a second remains, stops the timer, vibrates, may play
 * a bell and shows a dialog. The field buttonStatus drives both buttons: clicks move it between
 * not started, running, paused and finished, and the EventBus save result moves it back to 0 or
 * keeps it at 3. Timer, task and msg are created on start or resume and torn down together by
 * cancelTimerTask.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.AddSecondsRecordDto;
import com.alveza.morning.controller.event.AddSecondsRecordEvent;
import com.alveza.morning.customview.CountTimerCustomView;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.PickerView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * CountTimerFragment
 * （1）初始状态：可以选择计时长度（按钮状态为开始计时，暂停）
 * （2）计时状态：可以暂停/继续或取消计时（按钮状态为取消，暂停/继续）
 * （3）计时结束状态:播放提示音,震动，保存（按钮状态为保存，重置）
 *
 */
public class CountTimerFragment extends BaseFragment implements View.OnClickListener ,View.OnTouchListener{

    private static final String TAG = CountTimerFragment.class.getSimpleName();
    private TextView tvStartPause;
    private TextView tvReset;
    private LinearLayout llCustomTime;
    private CountTimerCustomView rpTime;
    private RelativeLayout rlPickView;//滚轮区域
    private long planId;
    private RelativeLayout rlDisplayTime;
    private TextView tvDisplayTime;
    private long uid;

    /**
     * 计时器：1000毫秒
     */
    private Timer timer = null;
    /**
     * Tick task shared by start and resume; cancelTimerTask sets it to null so the next start
     * builds a fresh one, since a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask task = null;
    private Handler handler = null;
    /**
     * Last tick message; its what value (1) is reused by cancelTimerTask to remove pending ticks
     * from the handler queue.
     */
    private Message msg = null;

    //滚轮控件
    private PickerView pvHour;//小时
    private PickerView pvMinute;//分
    private int mHour;
    private int mMinute;

    /**
     * Milliseconds still to count; set from the wheels on start and left untouched by pause, so
     * resuming continues from it.
     */
    private long msSecond;
    private int progress = 0;
    private int buttonStatus = 0;//按钮状态：0 未开始  1计时中   2暂停  3计时结束
    /**
     * Full chosen length in milliseconds, kept for the finish dialog text and both save calls.
     */
    private long totalmsSecond;
    private MediaPlayer mediaPlayer;
    private AssetManager assetManager;
    String playName = null;
    private long createTime;
    /**
     * Timing category read from the "timingcat_type" argument and sent with the server save.
     */
    private int timingCat;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so save results reach onEventMainThread
        // for the fragment's whole life.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null){
            planId = getArguments().getLong("plan_id");
            timingCat = getArguments().getInt("timingcat_type");
        }
        uid = AccountManager.getInstance().getAccount().getUserId();
        assetManager = getActivity().getAssets();//获得资源访问器
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Created in onCreate on the main thread, so ticks sent from the Timer thread are handled
        // on the UI thread where views can be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                            // Trace for a one-minute timer: the first tick shows 60000 and leaves
                            // 59000 (progress 59); tick 60 leaves 0, which is below 1000 and ends
                            // the count. With the 100 ms first delay, that is about 59.1 s after
                            // start.
                            CountTimerFragment.this.rpTime.setMsTime(msSecond);
                            msSecond -=1000;
                            progress = (int)msSecond/1000;
                            CountTimerFragment.this.rpTime.setProgress(progress);
                            // The view is given the final remainder before the timer stops, so it
                            // does not stay on the last full second.
                            if (msSecond < 1000){
                                CountTimerFragment.this.rpTime.setMsTime(msSecond);
                                cancelTimerTask();
                                // State 3 turns the two buttons into save and reset.
                                buttonStatus = 3;
                                tvStartPause.setText("保存");
                                tvReset.setText("重置");
                                //播放默认提示音
                                AndroidUtils.vibrate(getActivity());
                                // When the ringer is not silent, the bell plays and vibration
                                // stops when playback completes; when silent, only vibration runs
                                // and it is stopped after 3000 ms.
                                if(!AndroidUtils.isSilent(getActivity())){
                                    playName = "sj.mp3";
                                    // The finish dialog of an earlier run may have released and
                                    // nulled the player, so it is rebuilt here.
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            AndroidUtils.stopVibrate();
                                        }
                                    });
                                    // reset returns the player to the idle state so a new data
                                    // source can be set even after an earlier play.
                                    mediaPlayer.reset();
                                    try {
                                        // The sound comes from the app assets under bell/; an
                                        // IOException here is only printed.
                                        AssetFileDescriptor fileDescriptor = assetManager.openFd("bell/" + playName);
                                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                                fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                                        mediaPlayer.prepare();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    mediaPlayer.start();
                                }else {
                                    App.mainHandle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidUtils.stopVibrate();
                                        }
                                    }, 3000);
                                }
                                showTimingFinishDialog();
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 展示计时结束弹出框
     */
    private void showTimingFinishDialog() {
        // Pressing OK stops sound and vibration and swaps the ring view for a static text showing
        // the full length.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.dialog_title_timing_finished))
                .setNegativeButton("",null)
                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pauses the shared MediaPlayerManager player if it is playing, then
                        // releases this fragment's own player; the handler creates a new one for
                        // the next finish.
                        if(MediaPlayerManager.getInstance().isPlaying()){
                            MediaPlayerManager.getInstance().pausePlay();
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        AndroidUtils.stopVibrate();
                        llCustomTime.setVisibility(View.GONE);
                        rlPickView.setVisibility(View.GONE);
                        rlDisplayTime.setVisibility(View.VISIBLE);
                        //显示总计时
                        int hourTemp = (int) (totalmsSecond / 1000L / 3600L);//小时
                        int minTemp = (int) (totalmsSecond / 1000L % 3600L / 60L);//分
                        if (totalmsSecond >= 3600000){
                            tvDisplayTime.setText(String.valueOf(hourTemp) + ":" + String.valueOf(minTemp) + ":00");
                        } else {
                            tvDisplayTime.setText(String.valueOf(minTemp) + ":" + "00");
                        }
                    }
                }).create();
        dialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept in mView, so returning to this fragment keeps the
        // wheels and timer display; click listeners are set again on every call.
        if (mView == null) {
            mView = inflater.inflate(getFragmentLayoutId(), null);
            tvStartPause = (TextView)mView.findViewById(R.id.tv_start);
            tvStartPause.setText("开始计时");
            tvReset = (TextView)mView.findViewById(R.id.tv_reset);
            tvReset.setText("暂停");
            rlPickView = (RelativeLayout)mView.findViewById(R.id.rl_pick_view);
            pvHour = (PickerView)mView.findViewById(R.id.pv_hour);
            pvMinute = (PickerView)mView.findViewById(R.id.pv_minute);
            llCustomTime =(LinearLayout)mView.findViewById(R.id.ll_timer);
            rpTime = (CountTimerCustomView)mView.findViewById(R.id.rp_time);
            rlDisplayTime =(RelativeLayout) mView.findViewById(R.id.ll_display_time);
            tvDisplayTime = (TextView)mView.findViewById(R.id.tv_time_display);
            // The wheels must have their data before initDefTime can select values in them.
            initTimeRange();
            initDefTime();
            initTimePickerListener();
            pvHour.setOnTouchListener(this);
            pvMinute.setOnTouchListener(this);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        tvStartPause.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        return mView;
    }

    /**
     * Fills the hour wheel with "0" to "23" and the minute wheel with "0" to "59", so the longest
     * countdown is 23 h 59 min.
     */
    protected void initTimeRange() {
        List<String> hours = new ArrayList<String>();
        List<String> mins = new ArrayList<String>();

        //24 整点时间
        for (int i = 0; i < 24; i++) {
            hours.add("" + i);
        }
        //0-59 分钟
        for (int i = 0; i < 60; i++) {
            mins.add("" + i);
        }

        pvHour.setData(hours);
        pvMinute.setData(mins);
    }

    /**
     * Keeps mHour and mMinute in step with the wheels and steers away from a zero length.
     */
    protected void initTimePickerListener() {

        pvHour.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mHour=Integer.valueOf(text);
                //计时长度不能为0，0时0分时重新选中1分钟
                if(mHour==0&&mMinute==0){
                    pvMinute.setSelected("1");
                }
            }
        });


        pvMinute.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                int min=Integer.valueOf(text);
                //计时长度不能为0，0时0分时重新选中1分钟
                if(mHour==0&&min==0){
                    pvMinute.setSelected("1");
                    return;
                }else{
                    mMinute=Integer.valueOf(text);
                }
            }
        });

    }

    /**
     * The default length is one minute, and the stored fields match what the wheels show.
     */
    protected void initDefTime() {
        mHour=0;
        mMinute=1;
        pvHour.setSelected(String.valueOf(0));
        pvMinute.setSelected(String.valueOf(1));
    }


    protected int getFragmentLayoutId() {
        return R.layout.fragment_count_timer_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and right-hand button are not declared in this class; they come from
        // BaseFragment. The right button opens the history screen in onClick.
        mTvTitle.setText("计时器");
        mBtnRight.setText("历史记录");
        mBtnRight.setOnClickListener(this);

    }

    /**
     * Handles the server save result on the main thread. Success returns to state 0 with the
     * wheels shown. Failure keeps state 3 with the total shown, where the start button saves
     * again.
     */
    public void onEventMainThread(AddSecondsRecordEvent event){
        AddSecondsRecordDto addSecondsRecordDto = event.data;
        if (addSecondsRecordDto.isStatus()){
            ToastUtils.showShort(getActivity(),"保存成功");
            buttonStatus = 0;
            llCustomTime.setVisibility(View.GONE);
            rlDisplayTime.setVisibility(View.GONE);
            rlPickView.setVisibility(View.VISIBLE);
            tvStartPause.setText("开始计时");
            tvReset.setText("暂停");
        } else {
            ToastUtils.showShort(getActivity(),"您的网络不通，保存失败！");
            buttonStatus = 3;
            llCustomTime.setVisibility(View.GONE);
            rlPickView.setVisibility(View.GONE);
            rlDisplayTime.setVisibility(View.VISIBLE);
            tvStartPause.setText("保存");
            tvReset.setText("重置");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right://菜单 历史记录
                // Opens the history screen for the same plan, always with timing category 0.
                Bundle bundle = new Bundle();
                bundle.putLong("plan_id",planId);
                bundle.putInt("timingcat_type",0);
                ActivityUtils.startFragment(getActivity(), HistoricRecordFragment.class.getName(), bundle);
                break;
            // The start button's action and label depend on buttonStatus.
            case R.id.tv_start://开始/取消
                // A new Timer is made only when none exists; its first tick comes after 100 ms and
                // then every 1000 ms. msSecond is reset from the wheels, for example 1 h 30 min
                // gives 5400000 ms and a ring max of 5400.
                if (timer == null) {
                    if (task == null) {
                        task = new TimerTask() {

                            @Override
                            public void run() {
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
                    // The true argument makes the Timer thread a daemon, so it does not keep the
                    // process alive.
                    timer = new Timer(true);
                    timer.schedule(task, 100, 1000);//1s
                    //将时，分组成的时间转换为毫秒
                        msSecond = mHour*3600*1000+mMinute*60*1000;
                        totalmsSecond = msSecond;
                    rpTime.setMax((int)(msSecond/1000));//将时分秒转换为秒
                }
                if (buttonStatus == 0) {//开始
                    tvStartPause.setText("取消");
                    buttonStatus = 1;
                    rlPickView.setVisibility(View.GONE);
                    rlDisplayTime.setVisibility(View.GONE);
                    llCustomTime.setVisibility(View.VISIBLE);
                    tvReset.setTextColor(getResources().getColor(R.color.font_blue_custom));//可用
                    //记录创建时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    createTime = calendar.getTimeInMillis();

                } else if (buttonStatus == 1 || buttonStatus == 2) {//取消
                    cancelTimerTask();
                    System.out.println("取消处理");
                    buttonStatus = 0;
                    tvStartPause.setText("开始计时");
                    tvReset.setText("暂停");
                    tvReset.setTextColor(getResources().getColor(R.color.font_gray_normal));
                    llCustomTime.setVisibility(View.GONE);
                    rlDisplayTime.setVisibility(View.GONE);
                    rlPickView.setVisibility(View.VISIBLE);
                } else if(buttonStatus == 3){//保存
                    tvReset.setTextColor(getResources().getColor(R.color.font_gray_normal));
                    cancelTimerTask();
                    ToastUtils.showShort(getActivity(),"正在保存...");
                    PlanController.getInstance().addPlanTimingRecord(planId,totalmsSecond,createTime,0);
                    HttpController.addSecondsRecord(planId,String.valueOf(totalmsSecond),uid,timingCat);
                }
                break;
            case R.id.tv_reset://重置/暂停
                // Pause only stops the timer; msSecond keeps the remaining time.
                if (buttonStatus == 1){//暂停
                    cancelTimerTask();
                    tvReset.setText("继续");
                    tvReset.setTextColor(getResources().getColor(R.color.font_blue_custom));//可用
                    buttonStatus = 2;
                } else if (buttonStatus == 2) {//继续
                    if (timer == null) {
                        if (task == null) {
                            task = new TimerTask() {

                                @Override
                                public void run() {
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
                        timer.schedule(task, 100, 1000);//1s
                    }
                    tvReset.setText("暂停");
                    tvReset.setTextColor(getResources().getColor(R.color.font_blue_custom));
                    buttonStatus = 1;
                } else if(buttonStatus == 3){//重置
                    cancelTimerTask();
                    llCustomTime.setVisibility(View.GONE);
                    rlDisplayTime.setVisibility(View.GONE);
                    rlPickView.setVisibility(View.VISIBLE);
                    tvStartPause.setText("开始计时");
                    tvReset.setText("暂停");
                    tvReset.setTextColor(getResources().getColor(R.color.font_gray_normal));//不可用
                    buttonStatus = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops ticking in order: it cancels the task, then cancels and purges the Timer so its thread
     * ends, then removes tick messages already queued on the handler so none arrive after
     * stopping. Any exception is printed and ignored. It does nothing when no timer exists, for
     * example while paused.
     */
    private void cancelTimerTask() {
        if (timer != null){
            try {
                task.cancel();
                task = null;
                timer.cancel(); // 不能少，只有TASK是不能完全停止计时器的，这个命令是结束所有任务
                timer.purge();  // 清除所有任务
                timer = null;
                handler.removeMessages(msg.what); //去掉所有未处理的定时器
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("check_plan_timer");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("check_plan_timer");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer and frees the player before unregistering, so no tick or sound outlives
        // the fragment.
        cancelTimerTask();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and each picker still handles its own
        // scrolling.
        return false;
    }
}
