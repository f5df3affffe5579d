/*
 * Sets a sound from a web page as the alarm for a plan the user has already joined. On confirm it
 * checks the plan and file name, downloads the file into the activity file directory unless it is
 * already there, then records a FileInfo once per file id. It then replaces the plan's PlanMusic
 * in the store, keeping the old duration, passes the updated plan to
 * HttpController.updatePlanSetting and closes. mLoading blocks repeat taps while a download runs.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 网页中的声音设为计划闹铃：下载到活动录音目录，记入 FileInfo 并作为计划的 PlanMusic
 */
public class ToolbarActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ToolbarActivity.class.getSimpleName();

    /** FileInfo 来源类型：活动 */
    private static final int SRC_TYPE_ACTIVITY = 3;

    private long mPlanId;
    /**
     * The file name is both the name on disk and the FileInfo file id.
     */
    private String mFileName;
    private String mFileUrl;
    private String mPlayName;
    /**
     * True only while a download is in flight; both download callbacks reset it.
     */
    private boolean mLoading = false;

    public static void launch(Context context, long planId, int id, String fileName, String fileUrl, String playName) {
        Intent intent = new Intent(context, ToolbarActivity.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("id", id);
        intent.putExtra("file_name", fileName);
        intent.putExtra("file_url", fileUrl);
        intent.putExtra("play_name", playName);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        // A missing plan_id falls back to 1.
        mPlanId = getIntent().getLongExtra("plan_id", 1);
        mFileName = getIntent().getStringExtra("file_name");
        mFileUrl = getIntent().getStringExtra("file_url");
        mPlayName = getIntent().getStringExtra("play_name");
        // Without a play name, the file name is shown and saved in its place.
        if (TextUtils.isEmpty(mPlayName)) {
            mPlayName = mFileName;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_toolbar;
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_set_alarm_voice);
        ((TextView) findViewById(R.id.tv_play_name_toolbar)).setText(mPlayName);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        findViewById(R.id.btn_set_alarm_toolbar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                onBackPressed();
                break;
            case R.id.btn_set_alarm_toolbar:
                setAlarmVoice();
                break;
        }
    }

    private void setAlarmVoice() {
        // Ignores taps during a download so the same file is not fetched twice.
        if (mLoading) {
            return;
        }
        // The plan must already exist in PlanController.
        if (!PlanController.getInstance().isExist(mPlanId)) {
            ToastUtils.showShort(this, "您还没有加入该计划");
            return;
        }
        if (TextUtils.isEmpty(mFileName) || TextUtils.isEmpty(mFileUrl)) {
            ToastUtils.showShort(this, "设置失败");
            return;
        }
        File dir = new File(FileDir.getActivityFileDir());
        final File target = new File(dir, mFileName);
        try {
            // Canonical paths resolve ".." and links, so a name like "../x.mp3" that would land
            // outside the directory is refused; requiring the trailing separator also rejects a
            // sibling directory whose name merely starts with the same text.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                LogUtils.e(TAG, "invalid file name: " + mFileName);
                ToastUtils.showShort(this, "设置失败");
                return;
            }
        } catch (IOException e) {
            // If the path cannot be resolved, the tap ends with only a log entry and no toast.
            LogUtils.e(TAG, e + ":" + mFileName);
            return;
        }
        // A file already on disk skips the network and is saved right away.
        if (target.exists()) {
            saveAlarmVoice();
            return;
        }
        // The directory must exist before the download writes straight to the target path.
        dir.mkdirs();
        mLoading = true;
        new HttpUtils().download(mFileUrl, target.getAbsolutePath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                mLoading = false;
                saveAlarmVoice();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mLoading = false;
                // Removes any partial file so a later exists() check does not take it as complete.
                target.delete();
                LogUtils.e(TAG, e + ":" + s);
                ToastUtils.showShort(ToolbarActivity.this, "下载失败");
            }
        });
    }

    private void saveAlarmVoice() {
        // Created only when no FileInfo has this file id, so choosing the same sound again adds no
        // duplicate.
        if (StoreController.getInstance().getFileInfoByFileId(mFileName) == null) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileId(mFileName);
            fileInfo.setFileName(mPlayName);
            fileInfo.setSrcType(SRC_TYPE_ACTIVITY);
            fileInfo.setUri(mFileUrl);
            fileInfo.setPlanId(mPlanId);
            fileInfo.save();
        }

        // The previous music is read only for its duration; a plan without one gets 0.
        PlanMusic origin = PlanController.getInstance().getPlanMusic(mPlanId);
        PlanMusic music = new PlanMusic();
        music.setPlanId(mPlanId);
        music.setUserId(AccountManager.getInstance().getAccount().getUserId());
        music.setName(mPlayName);
        music.setType(SRC_TYPE_ACTIVITY);
        music.setDuration(origin != null ? origin.getDuration() : 0);
        // The local store is updated even when the Plan lookup below finds nothing.
        StoreController.getInstance().updatePlanMusic(mPlanId, music);

        Plan plan = PlanController.getInstance().getPlanByPlanId(mPlanId);
        // The plan setting is sent only when the plan is found; otherwise only the store changes.
        if (plan != null) {
            plan.setPlanMusic(music);
            HttpController.updatePlanSetting(AccountManager.getInstance().getAccount().getUserId(), plan);
        }
        // Reached on both the already-downloaded path and the download success callback.
        ToastUtils.showShort(this, "设置成功");
        finish();
    }
}
