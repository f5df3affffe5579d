/*
 * Settings screen that shows the app version and the account's phone number and sends each row tap
 * to another screen, a browser page, a dial prompt or logout. It fills the BaseFragment hooks
 * getResourceId, initUI, initListener and initData; initUI must run before initData, because
 * initData writes into the views initUI looks up. Views are found through the activity rather than
 * a fragment root, so the layout must already be attached to the activity. Five of the eight taps
 * also log an analytics event.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.base.BaseFragment;

/**
 * 系统设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private TextView mobile;
    private TextView version;
    private String phone;

    @Override
    public int getResourceId() {
        // Layout id handed to the base class, which inflates it.
        return R.layout.fragment_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_setting));
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initUI() {
        // Looked up through the activity, so these return null until the fragment layout is part
        // of the activity's view tree.
        mobile = (TextView) getActivity().findViewById(R.id.tv_mobile_setting);
        version = (TextView) getActivity().findViewById(R.id.tv_version_setting);
    }

    @Override
    public void initListener() {
        getActivity().findViewById(R.id.ll_mobile_setting).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_resetpsw_setting).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_aboutus_setting).setOnClickListener(this);
        getActivity().findViewById(R.id.btn_exit_setting).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_service_agreement).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_suggest).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_service_number).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_comment).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The leading space separates the version from the label text next to it in the layout.
        version.setText(" " + AndroidUtils.getAppVersionName(getActivity()));
        Account account = AccountManager.getInstance().getAccount();
        // With no account, the mobile row keeps the text from its layout.
        if (account != null) {
            phone = account.getAccount();
            // The account name is shown only when it passes as a phone number; otherwise the row
            // offers to bind a phone.
            if (StringUtils.checkPhoneNum(phone)) {
                mobile.setText(phone);
            } else {
                mobile.setText("绑定手机");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mobile_setting:
                ActivityUtils.startFragment(getActivity(), ModifyPhoneFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_settings_phone");
                break;
            case R.id.ll_resetpsw_setting:
                ActivityUtils.startFragment(getActivity(), ModifyPswFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_settings_password");
                break;
            // 评价我要
            case R.id.rl_comment:
                // 地址 http://sj.qq.com/myapp/detail.htm?apkName=com.alveza.morning
                String comUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.alveza.morning";
                AndroidUtils.browse(getActivity(), comUrl);
                MobclickAgent.onEvent(getActivity(), "me_settings_ratewoyao");
                break;
            // 意见反馈
            case R.id.rl_suggest:
                ActivityUtils.startFragment(getActivity(), SuggestFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "me_settings_feedback");
                break;
            // 客服电话
            case R.id.rl_service_number:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The number in this title and the one dialled below are separate literals, so
                // they must be changed together.
                builder.setTitle("拨打电话：000-12345678");
                builder.setNegativeButton(getString(R.string.dialog_button_cancle), null);
                // Only the confirm button dials; cancel has no listener and just closes the
                // dialog.
                builder.setPositiveButton(getString(R.string.dialog_button_comfirm), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AndroidUtils.phoneCall(getActivity(), "00012345678");
                            }
                        });
                builder.create().show();
                break;
            //关于我要
            case R.id.ll_aboutus_setting:
                // Both web rows read their URL from the current account without a null check,
                // unlike initData, so they need a logged-in account.
                String url = AccountManager.getInstance().getAccount().aboutMeUrl;
                String title = getString(R.string.title_about_us);
                BrowserActivity.launch(getActivity(), url, title);
                break;
            // 服务协议
            case R.id.rl_service_agreement:
                String urlAgreement = AccountManager.getInstance().getAccount().serviceAgreeUrl;
                String titleAgreement = getString(R.string.title_service_agreement);
                BrowserActivity.launch(getActivity(), urlAgreement, titleAgreement);
                break;
            //退出登录
            case R.id.btn_exit_setting:
                // Logout runs before the login screen is launched; the 1 is passed to launch
                // unchanged.
                AccountManager.getInstance().logout();
                LoginActivity.launch(getActivity(), 1);
                MobclickAgent.onEvent(getActivity(), "me_settings_logout");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("me_settings");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me_settings");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
