/*
 * Downloads audio files with xUtils HttpUtils and reports each stage as a DownLoadEvent on the
 * default EventBus, keyed by fileId. A download posts a start event, then progress events in
 * percent, then a finish or a fail event. Both public entry points save into the music directory
 * with the file id as the file name, so subscribers match events by that id.
 */
package com.alveza.morning.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.event.DownLoadEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 下载音频文件
 */

public class FileDownLoader {

    private static final String TAG = FileDownLoader.class.getName();

    private static void downLoad(final String url, final String target, final String fileId) {
        // Not being on Wi-Fi only shows a warning toast; the download still starts.
        if (!NetUtils.isWifi(App.getContext())) {
            ToastUtils.showShort(App.getContext(), App.getContext().getString(R.string.tips_no_wifi));
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, target, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                LogUtils.d(TAG, "start down load file: " + fileId);
                EventBus.getDefault().post(new DownLoadEvent(DownLoadEvent.LOAD_START, fileId));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Skipping the zero-byte callback means listeners never get a 0% progress event.
                if (current == 0) {
                    return;
                }
                int progress = getProgress(current, total);
                DownLoadEvent downLoadEvent = new DownLoadEvent(fileId, progress);
                LogUtils.d(TAG, "loading " + fileId + " progress " + progress);
                EventBus.getDefault().post(downLoadEvent);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                DownLoadEvent downLoadEvent = new DownLoadEvent(DownLoadEvent.LOAD_FINISH, fileId);
                downLoadEvent.fileId = fileId;
                LogUtils.d(TAG, "finish down load file: " + fileId);
                EventBus.getDefault().post(downLoadEvent);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DownLoadEvent downLoadEvent;
                // A failure carrying exactly this message is reported as finished, not failed; any
                // other message posts LOAD_FAIL.
                if (s.equals("maybe the file has downloaded completely")) {
                    downLoadEvent = new DownLoadEvent(DownLoadEvent.LOAD_FINISH, fileId);
                    LogUtils.d(TAG, "finish down load file: " + fileId);
                } else {
                    downLoadEvent = new DownLoadEvent(DownLoadEvent.LOAD_FAIL, fileId);
                    LogUtils.d(TAG, "fail down load file: " + fileId);
                }
                EventBus.getDefault().post(downLoadEvent);
            }
        });
    }

    public static void downLoadMusic(String url, final String fileId) {
        String target = FileDir.getMusicDir() + fileId;
        downLoad(url, target, fileId);
    }

    public static void downLoadAtvAudio(String url, final String fileId) {
        String target = FileDir.getMusicDir() + fileId;
        downLoad(url, target, fileId);
    }

    /**
     * Doubles keep the division fractional, since long division would give 0 until the very end.
     * The result is truncated to a whole percent: 512 of 2048 bytes gives 0.25, so 25.
     */
    private static int getProgress(double current, double total) {
        double temp = current / total;
        return (int) (temp * 100);
    }
}
