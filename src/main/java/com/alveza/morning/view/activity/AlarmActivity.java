/*
 * Shows the alarm screen when a plan reminder fires. It wakes and unlocks the screen, then shows
 * the plan name, the current time and a message, and plays a sound. initIntentData reads the
 * launch extras and loads the plan, and initUI wires the three buttons and pauses any music the
 * app's shared player was playing. initData relies on both of those: it either sends a stale
 * launch to MainActivity or picks a bundled notification sound, the plan's chosen music with a
 * rising volume, or the system alarm ringtone. The overridden finish is where every started sound,
 * timer, timeout and volume change is undone.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.provider.PlanNotiCopies;
import com.alveza.morning.push.AvosPushMessage;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.FormatUtil;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.view.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 用于通过EventBus打开对应的活动
	 */
	public class OpenPlanDetailEvent {
		public long planId;
	}

	private static final String TAG = AlarmActivity.class.getSimpleName();

	/**
	 * Message shown under the time and also handed to AvosPushMessage; for the drink plan it is
	 * the "desc" extra.
	 */
	private String sysMsg;
	private String desc;

	private View mView;
	private TextView mTvName, mTvTime, mTvDesc;
	private long planId;
	/**
	 * Becomes true only once playMusic has started the player, so a later call resets the player
	 * before giving it a new data source.
	 */
	private boolean isPlaying = false;
	private AssetManager assetManager;// 位于assets目录下的音乐文件
	private MediaPlayer mediaPlayer;
	private Ringtone ringtone;

	private boolean isNoti;
	private Runnable ringtoneTimeout;
	private Runnable vibrateTimeout;

	Timer mTimer;
	TimerTask mTimerTask;
	Handler mHandler;
	/**
	 * mVolume keeps the music volume seen before the ramp so finish can restore it; mPlayVolume
	 * climbs from 5 toward mMaxVolume.
	 */
	private int mMaxVolume, mVolume, mPlayVolume;// 最大音量,当前

	/**
	 * Set when the shared MediaPlayerManager was playing on entry, so finish restarts it.
	 */
	private boolean shouldRestartMusic = false;
	private boolean isBackRun;
	/**
	 * Time the alarm fired; initData compares it with the current time to reject stale launches.
	 */
	private long mTime;

	private Plan plan;

	@Override
	public void initIntentData() {
		Window window = getWindow();
		// These flags let the window appear over the lock screen and switch the display on even
		// when the device is asleep.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is acquired in onResume and released in onPause, so it is held only while
		// this screen is in front.
		mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | //
				PowerManager.SCREEN_DIM_WAKE_LOCK, "Alarm");
		planId = getIntent().getLongExtra("planId", 0);
		desc = getIntent().getStringExtra("desc");
		isBackRun = getIntent().getBooleanExtra("isBackRun", false);
		// Defaults to the current time, so a launch without the extra never counts as stale.
		mTime = getIntent().getLongExtra("time", System.currentTimeMillis());
		plan = PlanController.getInstance().getPlanByPlanId(planId);
	}

	private PowerManager.WakeLock mWakeLock;

	@Override
	public int getContentViewId() {
		return R.layout.activity_alarm2;
	}

	@Override
	public void initUI() {
		mView = findViewById(R.id.main);
		mBtnShare = findViewById(R.id.btn_share);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);

		mBtnKnow = findViewById(R.id.btn_know);
		mBtnCheckin = findViewById(R.id.btn_checkin);

		mBtnShare.setOnClickListener(this);
		mBtnKnow.setOnClickListener(this);
		mBtnCheckin.setOnClickListener(this);

		if (MediaPlayerManager.getInstance().isPlaying()) {
			shouldRestartMusic = true;
			MediaPlayerManager.getInstance().pausePlay();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	public void initData() {
		// A launch reaching this point more than 5000 ms after firing is dropped, for example
		// fired at 07:00:00.000 and reached at 07:00:06.000 gives 6000 > 5000. It calls
		// super.finish directly because no sound, timer or timeout exists yet.
		if (System.currentTimeMillis() - mTime > 5000) {
			Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			super.finish();
		} else {
			int bgId;
			if (planId == Plan.PlanId.MORNING) {
				bgId = R.drawable.alarmillust_wake_a;
			} else if (planId == Plan.PlanId.EARLYSLEEP) {
				bgId = R.drawable.alarmillust_sleep_a;
			} else if (planId == Plan.PlanId.DRINK) {
				bgId = R.drawable.alarmillust_drink_a;
			} else {
				bgId = R.drawable.alarmillust_default_a;
			}
			mView.setBackgroundResource(bgId);
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			mTvName.setText(plan.getPlanName());
			mTvTime.setText(FormatUtil.getHourMinStr(hour, minute));
			if (planId == Plan.PlanId.MORNING) {
				sysMsg = "早点起床吧。再睡，你就跟不上健康的脚步啦!";
			} else if (planId == Plan.PlanId.EARLYSLEEP) {// 用户可能会更改标题 因此此处应该用planId匹配
				sysMsg = "有没有人像我这么温柔体贴，晚上都准时叫你睡觉啊?";
			}
			// The drink plan takes its text from the launch extra; every other plan takes its copy
			// from PlanNotiCopies by id.
			if (planId == Plan.PlanId.DRINK) {
				sysMsg = desc;
			} else {
				sysMsg = PlanNotiCopies.getNotiCopy(planId);
			}

			// A null or empty message leaves the description text as laid out and pushes nothing.
			if (sysMsg != null && sysMsg.length() > 0) {
				mTvDesc.setText(sysMsg);
				AvosPushMessage.pushMessage(this,sysMsg);
			}
			assetManager = getAssets();
			mediaPlayer = new MediaPlayer();
			// The player is created here for both playDefault and playMusic; finish is what
			// releases it.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							// 切记不可在这里release
							AndroidUtils.stopVibrate();
						}
					});
			// Drink, early sleep and notification-type plans get the bundled notification sound.
			// Morning or alarm-type plans vibrate and play their chosen music, falling back to the
			// ringtone. Any other plan gets the ringtone without vibration.
			if (planId == Plan.PlanId.DRINK
					|| planId == Plan.PlanId.EARLYSLEEP
					|| plan.getRemindType() == Plan.RemindTypeConst.NOTIFICATION_SETTING) {
				playDefault(planId);
				isNoti = true;
			} else {
				if (plan.getPlanId() == Plan.PlanId.MORNING
						|| plan.getRemindType() == Plan.RemindTypeConst.ALARM_SETTING) {
					AndroidUtils.vibrate(this);
					// play local music
					PlanMusic planMusic = PlanController.getInstance().getPlanMusic(
							planId);
					if (planMusic != null) {
						playMusic(planMusic.getType(), planMusic.getName(), planMusic
								.getDuration());
					} else {
						playRingTone();
					}
				} else {
					playRingTone();
				}
			}
		}
	}

	/**
	 * Plays the system default alarm sound. If nobody responds within 3000 * 10 = 30000 ms, it
	 * stops the sound and closes the screen.
	 */
	private void playRingTone() {
		Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ringtone = RingtoneManager.getRingtone(this, alarmUri);
		ringtone.play();
		// 铃声成功播放之后，30秒之后还无人响应则终止音乐播放
		ringtoneTimeout = new Runnable() {
			@Override
			public void run() {
				ringtone.stop();
				finish();
			}
		};

		// The runnable is kept in a field so finish can remove it when the user dismisses first;
		// otherwise it would stop a ringtone that finish has already set to null.
		App.mainHandle.postDelayed(ringtoneTimeout, 3000 * 10l);
	}

	/**
	 * Always vibrates. In silent mode it plays nothing and stops the vibration after 3000 ms.
	 * Otherwise it plays bell/<name> from assets, adding ".mp3" when the name has no dot after its
	 * first character, so EARLYSLEEP gives "bell/sleep.mp3". An IOException is only printed,
	 * leaving the vibration alone.
	 */
	private void playDefault(long id) {
		String musicName = getDefaultMusicName(id);

		AndroidUtils.vibrate(this);

		if (AndroidUtils.isSilent(this)) {
			vibrateTimeout = new Runnable() {
				@Override
				public void run() {
					AndroidUtils.stopVibrate();
				}
			};
			App.mainHandle.postDelayed(vibrateTimeout, 3000l);
		} else {
			try {
				if (musicName.indexOf(".") <= 0) {
					musicName = musicName + ".mp3";
				}
				LogUtils.d(TAG, "play noti: " + musicName);
				// 这里如果不加声音的结尾就播放不出来
				AssetFileDescriptor fileDescriptor = assetManager
						.openFd("bell/" + musicName);
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a plan id to a bundled sound base name, and any id other than early sleep or drink maps
	 * to "sj".
	 */
	private String getDefaultMusicName(long id) {
		if (id == Plan.PlanId.EARLYSLEEP) {
			return "sleep";
		} else if (id == Plan.PlanId.DRINK) {
			return "drink";
		} else {
			return "sj";
		}
	}

	/**
	 * play local music
	 */
	private void playMusic(int type, final String playName, long duration) {
		// Without a stored FileInfo and without the random tag, the asset "music/kn.mp3" (type 0)
		// is used. With a FileInfo, its file id and type choose the file. The random tag picks one
		// of six bundled tracks with equal chance.
		String name = "kn.mp3";
		int musicType = 0;
		FileInfo fileInfo = StoreController.getInstance().getFileInfoByFileName(
				playName);
		if (fileInfo != null) {
			name = fileInfo.getFileId();
			musicType = fileInfo.getFileType();
		} else if (playName.equals(getString(R.string.tag_random))) {
			String[] musicArray = new String[]{"kn.mp3",
					"andxj.mp3",
					"fly.mp3",
					"memory.mp3",
					"newMorning.mp3",
					"tkzc.mp3"};
			Random random = new Random();
			int index = random.nextInt(musicArray.length);
			name = musicArray[index];
			LogUtils.d(TAG, "the random playName: " + name);
		}
		// Volume ramp: it starts at 5, and every second the timer adds 1 and the handler applies
		// it. With a maximum of 15, full volume is reached after 10 ticks, about 10 s, and then
		// both timer and task are cancelled.
		mPlayVolume = 5;
		mVolume = AndroidUtils.getMusicVolume(this);
		LogUtils.d(TAG, "cuur volume: " + mVolume);
		mMaxVolume = AndroidUtils.getMaxMusicVolume(this);
		LogUtils.d(TAG, "max volume: " + mMaxVolume);
		AndroidUtils.setMusicVolume(this, mPlayVolume);
		// Created with no looper argument, so it runs on the looper of the thread calling
		// playMusic. The TimerTask runs on the Timer's own thread and only sends it a message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtils.d(TAG, "now play volume:" + mPlayVolume);
				AndroidUtils.setMusicVolume(AlarmActivity.this, mPlayVolume);
				if (mPlayVolume == mMaxVolume) {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
				}
			}
		};
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mPlayVolume += 1;
				mHandler.sendEmptyMessage(2);
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 1000, 1000);
		if (isPlaying) {
			mediaPlayer.reset();
			isPlaying = false;
		}
		boolean prepared = false;
		// The file type picks the source: 0 from assets under music/, 1 to 3 from the three
		// FileDir folders. Any other type, or any IOException, leaves prepared false.
		switch (musicType) {
			case 0:
				try {
					AssetFileDescriptor fileDescriptor = assetManager.openFd("music/"
							+ name);
					mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
							fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());
					mediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					mediaPlayer.setDataSource(FileDir.getMineDir() + name);
					mediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					mediaPlayer.setDataSource(FileDir.getFriendFileDir() + name);
					mediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					mediaPlayer.setDataSource(FileDir.getActivityFileDir() + name);
					mediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}

		if (!prepared) {// 音乐放不出来时响默认闹铃
			playRingTone();
			return;
		}
		mediaPlayer.start();
		isPlaying = true;
	}

	private View mBtnShare;
	private View mBtnKnow;
	private View mBtnCheckin;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_share:
				if (planId == Plan.PlanId.MORNING) {
					ShareUtils.shareMorningPlan(this, false);
				} else if (planId == Plan.PlanId.EARLYSLEEP) {
					ShareUtils.shareSleepPlan(this, false);
				} else if (planId == Plan.PlanId.DRINK) {
					ShareUtils.shareDrinkPlan(this, false);
				} else {
					ShareUtils.shareCommonPlan(this, planId, plan.getPlanName());
				}
				break;

			case R.id.btn_know:
				finish();
				break;

			case R.id.btn_checkin:
				startActivity(new Intent(this, MainActivity.class));
				App.mainHandle.postDelayed(new Runnable() {
					@Override
					public void run() {
						OpenPlanDetailEvent event = new OpenPlanDetailEvent();
						event.planId = planId;// 告知需要打开的活动的id
						EventBus.getDefault().post(event);
						AlarmActivity.this.finish();
					}
				}, 200);
				break;
		}
	}

	@Override
	public void finish() {
		if (ringtoneTimeout != null) {
			App.mainHandle.removeCallbacks(ringtoneTimeout);
		}
		if (vibrateTimeout != null) {
			App.mainHandle.removeCallbacks(vibrateTimeout);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mVolume > 0) {
			AndroidUtils.setMusicVolume(this, mVolume);
		}
		if (shouldRestartMusic) {
			MediaPlayerManager.getInstance().startPlay();
		}
		AndroidUtils.stopVibrate();
		super.finish();
	}
}
