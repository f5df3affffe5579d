// Stand-in for Umeng social UMWXHandler: WeChat is not available here, so registering it changes nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void setRefreshTokenAvailable(boolean available) {
    }
}
