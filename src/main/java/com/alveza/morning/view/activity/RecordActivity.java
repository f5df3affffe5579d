/*
 * Records a voice clip to an MP3 file on external storage, lets the user play it back or record
 * again, and on save stores a file record and broadcasts the clip. One button moves btnType
 * through four states: ready to record, recording, ready to play and playing, after which it
 * alternates between the last two. onClick changes the state, starts or stops the recorder or the
 * player, and then calls changeView to redraw the buttons. The name chosen in initData is shared
 * by recording, playback, saving and deletion. Leaving with back or dismiss without saving deletes
 * the file.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import com.czt.mp3recorder.MP3Recorder;
import com.alveza.morning.R;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.bean.Voice;
import com.alveza.morning.controller.event.RecordEvent;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseDialogActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class RecordActivity extends BaseDialogActivity implements View.OnClickListener {

    /**
     * These four values are the button state held in btnType; onClick moves between them and
     * changeView draws each one.
     */
    private static final int STATUS_READY_TO_RECORD = 1;
    private static final int STATUS_RECORDING = 2;
    private static final int STATUS_READY_TO_PLAY = 3;
    private static final int STATUS_PLAYING = 4;

    private boolean isRecording = false;
    private boolean isPlaying;
    private int btnType = STATUS_READY_TO_RECORD;
    private String recordName;
    private MediaPlayer mediaPlayer;
    private MP3Recorder mRecorder;

    /**
     * Only the save button sets this; onBackPressed reads it to decide whether the recorded file
     * is deleted.
     */
    private boolean saved = false;

    private View dismiss, finish, reRecord;
    private ImageButton record;
    private View recordingTip;

    public static void launch(Context context) {
        Intent intent = new Intent(context, RecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_record;
    }

    @Override
    public void initUI() {
        dismiss = findViewById(R.id.btn_dismiss_record);
        record = (ImageButton) findViewById(R.id.btn_record);
        finish = findViewById(R.id.btn_save_record);
        reRecord = findViewById(R.id.btn_re_record);
        recordingTip = findViewById(R.id.tv_recroding_record);
    }

    @Override
    public void initListener() {
        dismiss.setOnClickListener(this);
        record.setOnClickListener(this);
        finish.setOnClickListener(this);
        reRecord.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mediaPlayer = new MediaPlayer();
        // The current time in milliseconds names the clip, so a value of 1234567890123 gives the
        // file 1234567890123.mp3; this one name is used for recording, the saved record and
        // deletion.
        recordName = System.currentTimeMillis() + "";
        // Without mounted external storage mRecorder stays null, which is why onBackPressed checks
        // it; the record button checks storage again and stays in the ready state in that case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/morning/record");
            // mkdirs also creates missing parent folders, so the recorder can write its file on
            // first use.
            if (!file.exists()) {
                file.mkdirs();
            }
            mRecorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory().getPath() + "/morning/record", recordName + ".mp3"));

        } else {
            ToastUtils.showLong(this, "请插入您的SD卡！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_record:
                onBackPressed();
                break;
            case R.id.btn_record:
                // Each press advances one step: 1 starts recording, 2 stops it and allows
                // playback, 3 plays, and 4 stops playback and returns to 3.
                switch (btnType) {
                    case STATUS_READY_TO_RECORD:
                        btnType = STATUS_RECORDING;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            record();
                        } else {
                            btnType = STATUS_READY_TO_RECORD;
                            ToastUtils.showLong(this, "请插入您的SD卡！");
                        }
                        break;
                    case STATUS_RECORDING:
                        // This clears the flag that record() set, so a later call to record()
                        // starts the recorder again instead of stopping it.
                        isRecording = !isRecording;
                        btnType = STATUS_READY_TO_PLAY;
                        mRecorder.stop();
                        break;
                    case STATUS_READY_TO_PLAY:
                        btnType = STATUS_PLAYING;
                        tryPlay();
                        break;
                    case STATUS_PLAYING:
                        btnType = STATUS_READY_TO_PLAY;
                        stopPlay();
                        break;
                }
                changeView(btnType);
                break;
            case R.id.btn_re_record:
                // Only the state and the views are reset; recordName and mRecorder are kept, so
                // the next recording writes to the same file.
                btnType = STATUS_READY_TO_RECORD;
                changeView(btnType);
                break;
            case R.id.btn_save_record:
                saved = true;

                // The record stores the bare name as the file name and the name with .mp3 as the
                // id.
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(recordName);
                fileInfo.setFileId(recordName + ".mp3");
                fileInfo.setSrcType(1);
                fileInfo.save();
                // Subscribers on the default EventBus receive the clip as a Voice built from the
                // same name, and the activity then closes through the overridden finish.
                RecordEvent event = new RecordEvent();
                event.voice = new Voice(recordName, 1);
                event.voice.setName(recordName + ".mp3");
                EventBus.getDefault().post(event);
                finish();
                break;
        }
    }

    // 尝试播放
    private void tryPlay() {
        // A MediaPlayer must be reset before it accepts a new data source, so any current playback
        // is stopped first.
        if (isPlaying) {
            stopPlay();
        }
        try {
            mediaPlayer.setDataSource(FileDir.getMineDir()
                    + recordName + ".mp3");
            // prepare is synchronous, so start runs only after the file is loaded.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        // reset returns the player to its idle state, so tryPlay can set a data source again on
        // the next press.
        mediaPlayer.reset();
        isPlaying = false;
    }

    // 开始录音，已在录音时则停止
    private void record() {
        if (!isRecording) {
            isRecording = !isRecording;
            try {
                mRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mRecorder.stop();
        }
    }

    @Override
    public void finish() {
        // Both save and back end here, so the player is released on either exit path.
        mediaPlayer.release();
        mediaPlayer = null;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (mRecorder != null) {
            mRecorder.stop();
        }

        if (!saved) { // 按后退的时候，如果没有保存
            // The path is built from the same folder and recordName that initData gave the
            // recorder.
            new File(Environment.getExternalStorageDirectory() + "/morning/record", recordName + ".mp3").delete();
        }
        finish();
    }

    // 按状态切换按钮图标及提示的显示
    private void changeView(int type) {
        // STATUS_RECORDING changes only the icon and the tip, so the re-record and save buttons
        // keep whatever visibility the previous state gave them.
        switch (type) {
            case STATUS_READY_TO_RECORD:
                record.setImageResource(R.drawable.selector_record_bg);
                recordingTip.setVisibility(View.INVISIBLE);
                reRecord.setVisibility(View.GONE);
                finish.setVisibility(View.GONE);
                break;
            case STATUS_RECORDING:
                record.setImageResource(R.drawable.selector_stop_bg);
                recordingTip.setVisibility(View.VISIBLE);
                break;
            case STATUS_READY_TO_PLAY:
                record.setImageResource(R.drawable.selector_play_bg);
                recordingTip.setVisibility(View.INVISIBLE);
                reRecord.setVisibility(View.VISIBLE);
                finish.setVisibility(View.VISIBLE);
                break;
            case STATUS_PLAYING:
                record.setImageResource(R.drawable.selector_stop_bg);
                recordingTip.setVisibility(View.INVISIBLE);
                reRecord.setVisibility(View.GONE);
                finish.setVisibility(View.GONE);
                break;
        }
    }
}
