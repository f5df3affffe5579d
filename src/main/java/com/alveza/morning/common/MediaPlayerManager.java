/*
 * Wraps one MediaPlayer for streamed and local audio and posts PlayStartEvent and PlayFinishEvent
 * on the default EventBus. playWebAudio prepares on a new thread, while playLocalMusic prepares on
 * the caller's thread. Playback itself is started from the prepared listener. mIsFinish is cleared
 * when a new play begins and is set on completion, and mfileId names the loaded audio until
 * stopPlay empties it. getPlayedLen combines both of these to report whole seconds played.
 */
package com.alveza.morning.common;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class MediaPlayerManager {
    public class PlayStartEvent {

    }

    public class PlayFinishEvent extends DataEvent {
    }

    private static MediaPlayerManager instance;
    private static final String TAG = MediaPlayerManager.class.getName();
    private MediaPlayer mediaPlayer;
    private long mPlanId;
    private boolean mIsFinish = false;
    //本地文件名
    private String mFileName;
    //页面title
    private String mPageTitle;

    public MediaPlayerManager() {
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set before posting, so subscribers that call isFinish when handling the event
                // see true.
                mIsFinish = true;
                EventBus.getDefault().post(new PlayFinishEvent());
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The start event is posted just before playback actually starts.
                EventBus.getDefault().post(new PlayStartEvent());
                //读取数据已缓存好准备就绪后就开始播放
                mp.start();
            }
        });
    }

    //当前播放的fileId
    private String mfileId = "";

    /**
     * The instance is created on the first call and reused after that.
     */
    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public void setPlanId(long mPlanId) {
        this.mPlanId = mPlanId;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    //停止播放
    public void stopPlay() {
        // reset returns the player to idle and drops its source; emptying mfileId makes
        // getPlayedLen return 0.
        mediaPlayer.reset();
        mfileId = "";
    }

    public void startPlay() {
        mediaPlayer.start();
        // Resumes the loaded source and posts the start event again, as the prepared listener
        // does.
        EventBus.getDefault().post(new PlayStartEvent());
    }

    public void pausePlay() {
        mediaPlayer.pause();
    }

    public void seekTo(int position) {
        // Converts seconds to milliseconds: 90 becomes 90000.
        mediaPlayer.seekTo(position * 1000); // seconds to msecond
    }

    public void playWebAudio(final String url, final String fileId) {
        mIsFinish = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // reset puts the player back in the idle state, which setDataSource requires
                    // before a new source is set.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();
                    // Assigned only after prepare succeeds; on an exception mfileId keeps its
                    // previous value.
                    mfileId = fileId;
                } catch (Exception e) {
                    LogUtils.d(TAG, "playWebAudio fail. e: " + e.getMessage());
                }
            }
        }).start();
    }

    public void playLocalMusic(final String fileId) {
        mIsFinish = false;
        try {
            mediaPlayer.reset();
            // For example, fileId "a.mp3" resolves to the music directory path followed by
            // "a.mp3".
            mediaPlayer.setDataSource(FileDir.getMusicDir() + fileId);
            mediaPlayer.prepare();
            mfileId = fileId;
        } catch (Exception e) {
            LogUtils.d(TAG, "playLocalMusic fail. e: " + e.getMessage());
        }
    }

    public String getPlayingFileId() {
        return mfileId;
    }

    public void setPlayingFileId(String fileId) {
        mfileId = fileId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public void setPageTitle(String pageTitle) {
        mPageTitle = pageTitle;
    }

    public int getPlayedLen() {
        // Returns 0 when nothing is loaded or the last playback has completed.
        if (TextUtils.isEmpty(mfileId) || mIsFinish) {
            return 0;
        }
        // Integer division truncates: a position of 12999 ms gives 12.
        int len = mediaPlayer.getCurrentPosition() / 1000;
        return len;
    }
}
