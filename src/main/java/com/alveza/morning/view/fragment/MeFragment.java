/*
 * Shows the signed-in user's avatar, nickname, ID and bio straight from the locally stored
 * account. It then requests the full profile from the server and, when the matching ProFileEvent
 * arrives, redraws those views plus the following and follower counts. Taps open the following and
 * follower lists, profile, homepage, QR code, scanner and settings, each passing the current user
 * id. Nickname and avatar change events rerun initData after a delay, which redraws from the
 * account and issues a fresh profile request.
 */
package com.alveza.morning.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.HeadPicChangEvent;
import com.alveza.morning.controller.event.ModifyEvent;
import com.alveza.morning.controller.event.ProFileEvent;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.qrcodescan.CaptureActivity;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    TextView mNameTv = null;
    RoundImageView mIconIv = null;
    TextView mIdTv;
    TextView mNewsTv;

    /**
     * Holds the task id returned by getUserProfile; ProFileEvents with any other id are ignored,
     * so responses to requests from other screens do not overwrite this page. It stays 0 until the
     * first request.
     */
    private int mTaskId = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mBtnLeft and mBtnRight come from BaseFragment and are hidden because this page has no
        // toolbar actions.
        mBtnLeft.setVisibility(View.GONE);
        mBtnRight.setVisibility(View.GONE);
        setNavigationTitle(getString(R.string.title_user));
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_me_layout;
    }

    @Override
    public void initUI() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mIconIv = (RoundImageView) getView().findViewById(R.id.fragment_me_icon);
        mNameTv = (TextView) getView().findViewById(R.id.fragment_me_name);
        mIdTv = (TextView) getView().findViewById(R.id.fragment_me_id);
        mNewsTv = (TextView) getView().findViewById(R.id.fragment_me_news);
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.fragment_me_user_info_rl).setOnClickListener(this);
        getView().findViewById(R.id.fragment_me_setting_rl).setOnClickListener(this);
        mView.findViewById(R.id.ll_fans).setOnClickListener(this);
        mView.findViewById(R.id.ll_followed).setOnClickListener(this);

        mView.findViewById(R.id.rl_my_homepage).setOnClickListener(this);
        mView.findViewById(R.id.fragment_my_scan_code).setOnClickListener(this);
        mView.findViewById(R.id.fragment_scan).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Account account = AccountManager.getInstance().getAccount();
        // With no account nothing is drawn, no request is sent, and mTaskId keeps its previous
        // value.
        if (account != null) {
            // The Profile built here is only a temporary holder that carries account fields into
            // the views.
            Profile profile = new Profile();
            profile.setNickname(account.getNickName());
            profile.setAvatar(account.getAvatar());
            profile.setBio(account.getBio());
            profile.setUuid(account.getUuid());

            // A null or empty avatar falls back to the default drawable. Otherwise the stored
            // string is handed to setImageURI, whereas setView loads the server avatar through
            // ImageLoader.
            if(TextUtils.isEmpty(profile.getAvatar())){
                mIconIv.setImageResource(R.drawable.default_userhead);
            }else{
                mIconIv.setImageURI(Uri.parse(profile.getAvatar()));
            }
            mNameTv.setText(profile.getNickname());
            mIdTv.setText("ID号：" + profile.getUuid());
            mNewsTv.setText(profile.getBio());
            // Replaces mTaskId, so only the response to this latest request is accepted.
            mTaskId = HttpController.getUserProfile(account.getUserId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_followed:
                Bundle args = new Bundle();
                // UserListFragment serves both lists: this followed list passes mode 0 and the
                // fans list passes mode 1.
                args.putInt("mode", 0);
                args.putInt("user_id", AccountManager.getInstance().getAccount().getUserId());
                ActivityUtils.startFragment(getActivity(), UserListFragment.class.getName(), args);
                MobclickAgent.onEvent(getActivity(), "me_following");
                break;
            case R.id.ll_fans:
                args = new Bundle();
                args.putInt("mode", 1);
                args.putInt("user_id", AccountManager.getInstance().getAccount().getUserId());
                ActivityUtils.startFragment(getActivity(), UserListFragment.class.getName(), args);
                MobclickAgent.onEvent(getActivity(), "me_followers");
                break;
            case R.id.fragment_me_user_info_rl:
                args = new Bundle();
                args.putInt("user_id", AccountManager.getInstance().getAccount().getUserId());
                ActivityUtils.startFragment(getActivity(), ProfileFragment.class.getName(), args);
                break;
            case R.id.rl_my_homepage:
                args = new Bundle();
                args.putInt("user_id", AccountManager.getInstance().getAccount().getUserId());
                ActivityUtils.startFragment(getActivity(), UserHomepageFragment.class.getName(), args);
                break;
            case R.id.fragment_my_scan_code:
                args = new Bundle();
                args.putInt("user_id", AccountManager.getInstance().getAccount().getUserId());
                ActivityUtils.startFragment(getActivity(), UserScanCodeFragment.class.getName(), args);
                break;
            case R.id.fragment_scan:
                CaptureActivity.launch(getActivity());
                break;
            case R.id.fragment_me_setting_rl:
                ActivityUtils.startFragment(getActivity(), SettingFragment.class.getName(), null);
                break;
        }
    }

    /**
     * 修改昵称后更新minefragment
     */
    public void onEventMainThread(ModifyEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                // Only a successful modification reloads, two seconds later on the app's main
                // handler; the reload also issues a new profile request.
                App.mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 2000L);
                break;
        }
    }

    /**
     * 获取用户个人资料
     *
     * @param event
     */
    public void onEventMainThread(ProFileEvent event) {
        // Events for other task ids and events without a profile are dropped.
        if (mTaskId == event.id) {
            Profile profile = event.data;
            if (profile != null) {
                setView(profile);
            }
        }
    }

    private void setView(Profile profile) {
        if(TextUtils.isEmpty(profile.getAvatar())){
            mIconIv.setImageResource(R.drawable.default_userhead);
        }else {
            ImageLoader.getInstance().displayImage(profile.getAvatar(), mIconIv, ImageOptionFactory.getHeadPortraitOptions());
        }
        mNameTv.setText(profile.getNickname());
        mIdTv.setText("ID号：" + profile.getUuid());
        mNewsTv.setText(profile.getBio());

        ((TextView) mView.findViewById(R.id.tv_followed_num)).setText("" + profile.getFolloweescount());
        ((TextView) mView.findViewById(R.id.tv_fans_num)).setText("" + profile.getFollowerscount());
    }

    /**
     * 头像修改成功后
     *
     * @param event
     */
    public void onEventMainThread(HeadPicChangEvent event) {
        // Any HeadPicChangEvent triggers the reload, whatever its state, after three seconds.
        App.mainHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration made in initUI lasts until onDestroy, not onDestroyView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("MeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
    }
}
