// Stand-in for Umeng social UMSocialService: WeChat sign-in and share, answering that WeChat is not available.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

    private static final int WEIXIN_UNAVAILABLE = -101;
    private static final String MSG_UNAVAILABLE = "微信不可用";

    private final SocializeConfig config = new SocializeConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseShareContent shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        this.shareMedia = content;
    }

    /**
     * Unlike Umeng, nothing is shared, authorized or fetched here: each call reports a start, then
     * posts a fixed unavailable result or error, ignoring context and content.
     */
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, WEIXIN_UNAVAILABLE, null);
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SocializeException(MSG_UNAVAILABLE), platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(WEIXIN_UNAVAILABLE, null);
            }
        });
    }
}
