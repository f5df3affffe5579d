/*
 * Drives a bottom playback bar showing a cover, file name, author, remaining time and a seek bar.
 * setView loads a Media and resets the counters. A Timer then lowers the remaining count once a
 * second on its own thread and posts to a Handler, which refreshes the text and seek bar. The play
 * button toggles the shared MediaPlayerManager, and EventBus start and finish events switch the
 * bar between its running and stopped states. Because the constructor registers with EventBus,
 * finish() has to be called to unregister.
 */
package com.alveza.morning.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述: 底部播放栏view
 */
public class MediaPlayView extends RelativeLayout implements View.OnClickListener {
  private static final String TAG = MediaPlayView.class.getName();
  ImageView ivCover;
  private TextView tvFileName;
  private TextView tvSrcName;
  private ImageView ivPlayIcon;
  private TextView tvRemainTime;
  ObjectAnimator seekBarAnimate;
  private SeekBar playBar;
  /**
   * totalLen is the media duration. playLen counts what remains in the same unit, which
   * setRecordTimeText shows as seconds. Seek bar progress is computed as totalLen - playLen.
   */
  private int totalLen;
  private int playLen;
  private Timer timer;
  private TimerTask timerTask;
  private Handler handler;
  private MediaActionCallback callback;

  public void setMediaActionCallback(MediaActionCallback callback) {
    this.callback = callback;
  }

  public MediaPlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.media_play_view, this);
    ivCover = (ImageView) findViewById(R.id.iv_cover);
    tvFileName = (TextView) findViewById(R.id.tv_file_name);
    tvSrcName = (TextView) findViewById(R.id.tv_src_name);
    ivPlayIcon = (ImageView) findViewById(R.id.btn);
    tvRemainTime = (TextView) findViewById(R.id.tv_remain_time);
    playBar = (SeekBar) findViewById(R.id.play_bar);
    playBar.setProgress(0);
    ivPlayIcon.setOnClickListener(this);
    playBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          // Only the user's drags seek. The remaining count becomes total minus the new position,
          // so a total of 300 dragged to 100 leaves 200.
          playLen = totalLen - progress;
          MediaPlayerManager.getInstance().seekTo(progress);
          LogUtils.d(TAG, "seek to progress" + progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // 计时器每秒通知一次，刷新剩余时间和进度
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        setRecordTimeText(tvRemainTime, playLen);
        playBar.setProgress(totalLen - playLen);
      }
    };
    EventBus.getDefault().register(this);
  }

  /**
   * Converts elapsed into remaining, so setView must have set totalLen first. Example: total 300
   * and played 120 give playLen 180, and the widgets catch up on the next timer tick.
   */
  public void setPlayedLen(int playedLen) {
    this.playLen = totalLen - playedLen;
    LogUtils.d(TAG, "set playedLen: " + playedLen);
  }

  /**
   * Resets both counters to the full duration and makes it the seek bar maximum, but leaves the
   * current progress as it is. A missing cover URL falls back to the default image.
   */
  public void setView(Media media) {
    setVisibility(View.VISIBLE);
    this.totalLen = media.getDuration();
    this.playLen = media.getDuration();
    playBar.setMax(totalLen);
    setRecordTimeText(tvRemainTime, playLen);
    String urlImg = media.getFrontcover();
    if (!TextUtils.isEmpty(urlImg)) {
      ImageLoader.getInstance().displayImage(urlImg, ivCover, ImageOptionFactory.getListenBookOptions());
    } else {
      ivCover.setImageResource(R.drawable.default_albumcover);
    }
    tvFileName.setText(media.getFilename());
    tvSrcName.setText(media.getAuthor());
    LogUtils.d(TAG, "max progress is " + totalLen);
  }

  /**
   * Formats len as mm:ss, zero-padding minutes under 10 and seconds under 10. Examples: 125 gives
   * 02:05, 600 gives 10:00 and 754 gives 12:34. Any len from -59 to 0 shows 00:00.
   */
  private void setRecordTimeText(TextView tv, int len) {
    int minute = len / 60;
    int second = len % 60;
    if (minute == 0) {
      if (second <= 0) {
        tv.setText("00:00");
      } else if (second >= 10) {
        tv.setText("0" + minute + ":" + second);
      } else {
        tv.setText("0" + minute + ":0" + second);
      }
    } else {
      if (second == 0) {
        if (minute >= 10) {
          tv.setText(minute + ":00");
        } else {
          tv.setText("0" + minute + ":00");
        }
      } else if (second >= 10) {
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

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn://播放按钮
        // With no network, a toast is shown and neither the player nor the callback is touched.
        if (!NetUtils.isConnected(getContext())) {
          ToastUtils.showShort(getContext(), getContext().getString(R.string.tips_check_net_setting));
        } else {
          // Read before toggling and passed on to the callback, so the callback gets the state
          // from before the click.
          boolean isPlaying = MediaPlayerManager.getInstance().isPlaying();
          if (isPlaying) {
            MediaPlayerManager.getInstance().pausePlay();
            stopTimer();
            ivPlayIcon.setImageResource(R.drawable.selector_book_play_bg);
            if (seekBarAnimate != null) {
              seekBarAnimate.cancel();
            }
          } else {
            // startPlay is only sent when a file id is known, but the timer and pause icon start
            // either way.
            if (MediaPlayerManager.getInstance().getPlayingFileId() != null
                && MediaPlayerManager.getInstance().getPlayingFileId().length() > 0) {
              MediaPlayerManager.getInstance().startPlay();
            }
            setStartPlayState();
          }
          if (callback != null) {
            callback.onPlayIconClick(isPlaying);
          }
        }
      break;
      default:
        break;
    }
  }

  private void startTimer() {
    // Schedules only when the timer or task is missing. stopTimer clears both, so the next start
    // builds fresh ones, while repeated calls during a run do nothing. Ticks begin after 1 s and
    // repeat every second.
    if (timer == null || timerTask == null) {
      if (timer == null) {
        timer = new Timer();
      }
      if (timerTask == null) {
        timerTask = new TimerTask() {
          @Override
          public void run() {
            // Runs on the Timer thread, and only the decrement happens here. The handler does all
            // widget updates.
            playLen--;
            handler.sendEmptyMessage(2);
          }
        };
      }
      if (timer != null && timerTask != null) {
        timer.schedule(timerTask, 1000, 1000);
      }
    }
  }

  /**
   * Both are cleared because a cancelled Timer or TimerTask cannot be scheduled again.
   */
  private void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  /**
   * The seek bar returns to 0 only inside the animator check.
   */
  public void setStopPlayState() {
    if (seekBarAnimate != null) {
      seekBarAnimate.cancel();
      playBar.setProgress(0);
    }
    stopTimer();
    ivPlayIcon.setImageResource(R.drawable.selector_book_play_bg);
  }

  public void setStartPlayState() {
    startTimer();
    ivPlayIcon.setImageResource(R.drawable.selector_book_pause_bg);
  }

  /**
   * Restores the remaining count to the full length before stopping the timer.
   */
  public void onEventMainThread(MediaPlayerManager.PlayFinishEvent event) {
    playLen = totalLen;
    setStopPlayState();
  }

  public void finish() {
    EventBus.getDefault().unregister(this);
  }

  /**
   * A start event from the player shows the bar and starts the countdown and pause icon.
   */
  public void onEventMainThread(MediaPlayerManager.PlayStartEvent event) {
    setVisibility(View.VISIBLE);
    setStartPlayState();
  }

  public interface MediaActionCallback {
    public void onPlayIconClick(boolean isPlaying);
  }


}
