/*
 * Opens the invite-friends share panel as soon as the page appears, using the account's invite url
 * and app image with the app name and the common share text.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.view.base.BaseActivity;

/**
 * 分享页：打开即弹出邀请好友的分享面板
 */
public class ShareActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ShareActivity.class));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_sub;
    }

    @Override
    public void initData() {
        // Read once here; the posted runnable uses this account later.
        final Account account = AccountManager.getInstance().getAccount();
        // Posting to the root view defers the share call until after initData returns and the view
        // is attached.
        findViewById(R.id.main).post(new Runnable() {
            @Override
            public void run() {
                ShareUtils.share(ShareActivity.this, account.getShareInviteUrl(), getString(R.string.app_name),
                        getString(R.string.share_content_common), account.getAppImgUrl(), 0);
            }
        });
    }
}
