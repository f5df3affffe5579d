/*
 * Bridge object exposed to a WebView's JavaScript. Each @JavascriptInterface method posts its work
 * to App.mainHandle, so UI changes and activity launches run on the main thread instead of the
 * WebView's bridge thread. Share, button and user page requests are forwarded to an
 * MJsWorkerInterface, which may be null or swapped through setJsWorkerInterface. join and
 * doSetAlarm launch activities directly with mContext.
 */
package com.alveza.morning.view.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alveza.morning.App;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.activity.RecordExerciseActivity;
import com.alveza.morning.view.activity.ToolbarActivity;

public class MJavascriptInterface{
    private static String TAG = MJavascriptInterface.class.getSimpleName();
    private Context mContext;
    private MJsWorkerInterface mJsWorkerInterface;

    public MJavascriptInterface( Context context, MJsWorkerInterface jsWorkerInterface) {
        mContext = context;
        mJsWorkerInterface = jsWorkerInterface;
    }

    /**
     * Each posted runnable reads this field when it runs, so a swap also affects requests already
     * queued.
     */
    public void setJsWorkerInterface(MJsWorkerInterface jsWorkerInterface){
        mJsWorkerInterface = jsWorkerInterface;
    }

    @JavascriptInterface
    public void showShareButton() {
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                // With no worker set, the request is dropped silently.
                if (mJsWorkerInterface != null)
                    mJsWorkerInterface.showShareBtn();
            }
        });
    }

    @JavascriptInterface
    public void hideShareButton() {
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                if (mJsWorkerInterface != null)
                    mJsWorkerInterface.hideShareBtn();
            }
        });
    }

    @JavascriptInterface
    public void doShare(final String url, final String imgUrl, final String title, final String content) {
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                if (mJsWorkerInterface != null)
                    mJsWorkerInterface.share(url, imgUrl, title, content);
            }
        });
    }

    @JavascriptInterface
    public void join(){
        LogUtils.d(TAG,"join without pid");
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                // Without an id, the plan id defaults to 1.
                long pid = 1L ;
                RecordExerciseActivity.launch(mContext,pid);
            }
        });
    }

    @JavascriptInterface
    public void join(final String id) {
        LogUtils.d(TAG,"join with pid string");
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                String s = null ;
                if(id != null) s = id.trim();
                long pid = 1L;
                // A null or blank id falls back to 1. " 42 " is trimmed and becomes 42, while a
                // non-numeric string makes parseLong throw inside the posted runnable.
                if(s!= null && s.length() >0) pid = Long.parseLong(s);
                RecordExerciseActivity.launch(mContext, pid);
            }
        });
    }

    @JavascriptInterface
    public void join(final long pid) {
        LogUtils.d(TAG,"join with pid long");
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                RecordExerciseActivity.launch(mContext,pid);
            }
        });
    }

    @JavascriptInterface
    public void showAddButton(){
        // Posts an empty runnable, so this call has no visible effect.
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // 参数分别为id，文件名，文件url，播放名
    @JavascriptInterface
    public void doSetAlarm(final String idStr, final String fileName, final String fileUrl, final String playName) {
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                // idStr must be a decimal int, because it is parsed on the main thread; the plan
                // id passed on is always 1.
                int id = Integer.parseInt(idStr);
                long planId = 1;
                ToolbarActivity.launch(mContext, planId, id, fileName, fileUrl, playName);
            }
        });
    }
    
    @JavascriptInterface
    public void goToUserHomePage(final String uidStr) {
        App.mainHandle.post(new Runnable() {
            @Override
            public void run() {
                // The parse happens before the null check, so a non-numeric uidStr throws even
                // when no worker is set.
                int uid = Integer.parseInt(uidStr);
                if(mJsWorkerInterface != null){
                    mJsWorkerInterface.goToUserHomePage(uid);
                }
            }
        });
    }
}
