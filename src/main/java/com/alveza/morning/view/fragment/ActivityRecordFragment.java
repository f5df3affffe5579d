/*
 * A fragment that shows the account's avatar from AccountManager and falls back to the bundled
 * default head image when no avatar is set.
 */
package com.alveza.morning.view.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.view.base.BaseFragment;

/**
 * 活动记录
 */
public class ActivityRecordFragment extends BaseFragment implements View.OnClickListener{

    /**
     * This field is bound in initUI, so initData must run after initUI or the image calls fail.
     */
    SimpleDraweeView mIconIv = null;
    @Override
    public int getResourceId() {
        return R.layout.fragment_activity_record;
    }

    @Override
    public void initUI() {
        mIconIv = (SimpleDraweeView) this.getView().findViewById(R.id.fragment_me_icon);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        Account account = AccountManager.getInstance().getAccount();
        // A null or empty avatar uses default_userhead. Otherwise the string is parsed as a URI
        // and loaded into the view. The account itself must be non-null.
        if (TextUtils.isEmpty(account.getAvatar())) {
            mIconIv.setImageResource(R.drawable.default_userhead);
        } else {
            mIconIv.setImageURI(Uri.parse(account.getAvatar()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
