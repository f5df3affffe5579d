/*
 * Records an MP3 clip for a plan, lets the user play it back or record again, and then uploads it
 * under a name the user enters. One button moves btnType through four states: ready to record,
 * recording, ready to play and playing. changeView updates the icons and two prompt lines to match
 * each state. Saving opens EditNameActivity, and the EditEvent that comes back through EventBus
 * triggers upLoad and closes the screen; EventBus registration happens in initUI and is undone in
 * finish. The plan id comes from the launching intent. recordName ties the recording, the playback
 * and the upload to one file under RECORD_DIR.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.EditEvent;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseDialogActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class RecordExerciseActivity extends BaseDialogActivity implements View.OnClickListener {

    private static String TAG = RecordExerciseActivity.class.getName();

    private static final int STATUS_READY_TO_RECORD = 1;
    private static final int STATUS_RECORDING = 2;
    private static final int STATUS_READY_TO_PLAY = 3;
    private static final int STATUS_PLAYING = 4;
    /**
     * This folder is relative to the external storage root; initData, tryPlay and getFilePath each
     * join it with recordName.
     */
    private static final String RECORD_DIR = "/morning/activity_record"; // 录音文件存放路径

    private boolean isRecording = false;
    private boolean isPlaying;
    private int btnType = STATUS_READY_TO_RECORD;
    private String recordName;
    private MediaPlayer mediaPlayer;
    private MP3Recorder mRecorder;

    /**
     * Stays 1 when the screen is launched without a plan id, and is sent as the planId upload
     * field.
     */
    private long mPlanId = 1;

    private View finish, reRecord;
    private ImageButton record;
    private ImageView btnBack,mAvatar;
    private View recordingTip;
    private TextView mTvDesc1, mTvDesc2;

    public static void launch(Context context) {
        Intent intent = new Intent(context, RecordExerciseActivity.class);
        context.startActivity(intent);
    }

    /**
     * The id travels in the "plan_id" extra that initIntentData reads.
     */
    public static void launch(Context context,long planId) {
        Intent intent = new Intent(context, RecordExerciseActivity.class);
        intent.putExtra("plan_id",planId);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        if(intent!=null){
            // If the extra is missing, the default of 1 is used.
            mPlanId = intent.getLongExtra("plan_id",1);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_record_exercise;
    }

    @Override
    public void initUI() {
        // This registration pairs with the unregister in finish, so onEventMainThread receives
        // EditEvent only while the screen is open.
        EventBus.getDefault().register(this);

        record = (ImageButton) findViewById(R.id.btn_record);
        finish = findViewById(R.id.btn_save_record);
        reRecord = findViewById(R.id.btn_re_record);
        recordingTip = findViewById(R.id.tv_recroding_record);
        btnBack = (ImageView)findViewById(R.id.btn_goback);
        mAvatar = (ImageView)findViewById(R.id.img_user_avatar);
        mTvDesc1 = (TextView) findViewById(R.id.tv_desc1);
        mTvDesc2 = (TextView) findViewById(R.id.tv_desc2);
    }

    @Override
    public void initListener() {
        record.setOnClickListener(this);
        finish.setOnClickListener(this);
        reRecord.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mediaPlayer = new MediaPlayer();
        // When playback ends on its own, the button goes back to ready to play as if stop had been
        // pressed; isPlaying stays true, so the next tryPlay resets the player first.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnType = STATUS_READY_TO_PLAY;
                changeView(btnType);
            }
        });
        // The name is the time in milliseconds, so 1234567890123 gives the file 1234567890123.mp3
        // under RECORD_DIR.
        recordName = System.currentTimeMillis() + "";
        // Without mounted storage mRecorder stays null, which is why onBackPressed checks it
        // before stopping.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            File file = new File(Environment.getExternalStorageDirectory().getPath() + RECORD_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            mRecorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory().getPath() + RECORD_DIR, recordName + ".mp3"));

        } else {
            ToastUtils.showLong(this, "请插入您的SD卡！");
        }

        String avatar = AccountManager.getInstance().getAccount().getAvatar();
        // An empty avatar URL falls back to the bundled default picture; otherwise ImageLoader
        // fetches the image into the view.
        if(TextUtils.isEmpty(avatar)){
            mAvatar.setImageResource(R.drawable.default_userhead);
        }else {
            ImageLoader.getInstance().displayImage(avatar, mAvatar,ImageOptionFactory.getDefaultImageOptions());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_record:
                onBackPressed();
                break;
            case R.id.btn_record:
                // Each press advances one step: 1 starts recording, 2 stops it, 3 plays, and 4
                // stops playback and returns to 3.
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
                        // This clears the flag that record() set, so recording can start again
                        // after re-record.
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
                // Only the state and the views are reset; the next recording writes to the same
                // recordName file.
                btnType = STATUS_READY_TO_RECORD;
                changeView(btnType);
                break;
            case R.id.btn_save_record:
                // Nothing is uploaded yet; the upload waits for the EditEvent that the name screen
                // posts.
                EditNameActivity.launch(this);
                break;
            case R.id.btn_goback:
                onBackPressed();
                break;
        }
    }

    // 尝试播放
    private void tryPlay() {
        // Playback is reset first because a MediaPlayer must be reset before it accepts a new data
        // source.
        if (isPlaying) {
            stopPlay();
        }
        try {
            // This is the same path that getFilePath(recordName) returns and that the recorder
            // writes.
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().getPath() + RECORD_DIR + "/"
                    + recordName + ".mp3");
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        // reset returns the player to its idle state, ready for tryPlay to set the source again.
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
        mediaPlayer.release();
        mediaPlayer = null;
        EventBus.getDefault().unregister(this);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The recorder is null when storage was missing at startup.
        if (mRecorder != null) {
            mRecorder.stop();
        }

        // The local file is kept here; only a successful upload deletes it.
        finish();
    }

    // 按状态切换按钮图标及提示文字，播放中不改提示文字
    private void changeView(int type) {
        // Each state except playing sets both prompt lines; STATUS_PLAYING returns early, so the
        // prompts from the ready-to-play state stay on screen.
        String desc1 = null;
        String desc2 = null;
        switch (type) {
            case STATUS_READY_TO_RECORD:
                record.setImageResource(R.drawable.selector_record_bg);
                recordingTip.setVisibility(View.INVISIBLE);
                reRecord.setVisibility(View.GONE);
                finish.setVisibility(View.GONE);
                desc1 = "准备好了吗？";
                desc2 = "GO!";
                break;
            case STATUS_RECORDING:
                record.setImageResource(R.drawable.selector_stop_bg);
                recordingTip.setVisibility(View.VISIBLE);
                desc1 = "录好点哦！";
                desc2 = "够清晰，够有趣，魅力十足！";
                break;
            case STATUS_READY_TO_PLAY:
                record.setImageResource(R.drawable.selector_play_bg);
                recordingTip.setVisibility(View.INVISIBLE);
                reRecord.setVisibility(View.VISIBLE);
                finish.setVisibility(View.VISIBLE);
                desc1 = "让美丽的声音留在，你的梦里、心里、记忆里。";
                desc2 = "记得保存哦！";
                break;
            case STATUS_PLAYING:
                record.setImageResource(R.drawable.selector_stop_bg);
                recordingTip.setVisibility(View.INVISIBLE);
                reRecord.setVisibility(View.GONE);
                finish.setVisibility(View.GONE);
                return;
            default:
                break;
        }
        mTvDesc1.setText(desc1);
        mTvDesc2.setText(desc2);
    }

    /**
     * Called on the main thread for each posted EditEvent. Only DataEvent.SUCC acts, and it passes
     * the entered text as the upload file name; any other state leaves the screen open.
     */
    public void onEventMainThread(EditEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                upLoad(getFilePath(recordName), event.input);
                // upLoad only starts an asynchronous request, so the screen closes at once while
                // the upload goes on.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void upLoad(final String filePath, final String fileName) {
        RequestParams params = new RequestParams();
        // The access token goes in a header, and four multipart fields follow: the MP3 file, the
        // user-entered name, the user id and the plan id.
        params.addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
        params.addBodyParameter("file", new File(filePath));
        params.addBodyParameter("fileName", fileName);
        params.addBodyParameter("userId", String.valueOf(AccountManager.getInstance().getAccount().userId));
        params.addBodyParameter("planId", mPlanId + "");

        HttpUtils http = new HttpUtils();
        // send returns at once; the callback methods report the start, the progress and the
        // outcome later.
        http.send(HttpRequest.HttpMethod.POST,
                ApiConstants.getUploadActiveRecordUrl(),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.d(TAG, "开始上传");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // isUploading is true while the body is sent and false while the reply is
                        // read; current and total give progress within each phase.
                        if (isUploading) {
                            LogUtils.d(TAG, "upload: " + current + "/" + total);
                        } else {
                            LogUtils.d(TAG, "reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(TAG, "reply: " + responseInfo.result);
                        ToastUtils.showShort(RecordExerciseActivity.this,"上传成功");
                        // The local MP3 is removed only after a successful upload; after a failure
                        // it stays under RECORD_DIR.
                        try {
                            File file = new File(filePath);
                            file.delete();
                            LogUtils.d(TAG, "tempfile delete success！");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d(TAG, "tempfile delete fail！");
                        }
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The exception code and the message are logged together, separated by a
                        // colon.
                        LogUtils.d(TAG, error.getExceptionCode() + ":" + msg);
                        ToastUtils.showShort(RecordExerciseActivity.this,"上传失败,请稍后再试");
                    }
                });
    }

    /**
     * For the name 1234567890123 this gives the external storage root, then
     * /morning/activity_record/1234567890123.mp3, which is the file the recorder wrote.
     */
    private String getFilePath(String fileName) {
        return Environment.getExternalStorageDirectory().getPath() + RECORD_DIR + "/" + fileName + ".mp3";
    }
}
