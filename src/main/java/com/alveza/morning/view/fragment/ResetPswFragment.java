/*
 * Resets the login password using a phone number and a verification code. A tap on the code button
 * checks the phone field and asks HttpController to send a code. A tap on confirm checks phone,
 * code and new password, and requires both password entries to match; it then sends the reset with
 * an MD5 hash of the new password. Results come back as VerificationCodeEvent and ResetPswEvent on
 * the default EventBus and are handled on the main thread. Events arrive only between the register
 * in onCreate and the unregister in onDestroy.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.ResetPswEvent;
import com.alveza.morning.controller.event.VerificationCodeEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * 重置登录密码
 */
public class ResetPswFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ResetPswFragment.class.getSimpleName();

    /**
     * 当前输入的手机号码
     */
    private EditText phone;
    /**
     * 获取验证码的按钮
     */
    private TextView getVCode;
    /**
     * 输入验证码
     */
    private EditText vCode;
    /**
     * 输入新密码
     */
    private EditText newPsw;
    /**
     * 再次输入密码
     */
    private EditText confirmPsw;
    /**
     * 确定按钮
     */
    private View confirm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView keeps the subscription for the whole
        // fragment lifetime, even while the view is rebuilt; it pairs with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused, so lookups and listeners are set only on
        // the first call; later calls return the same view with its fields as they were left.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_resetpsw, null);
            phone = (EditText) mView.findViewById(R.id.et_phone_login);
            getVCode = (TextView) mView.findViewById(R.id.btn_verificationcode_login);
            vCode = (EditText) mView.findViewById(R.id.et_verification_login);
            newPsw = (EditText) mView.findViewById(R.id.et_newpsw_login);
            confirmPsw = (EditText) mView.findViewById(R.id.et_confirm_psw_login);
            confirm = mView.findViewById(R.id.btn_confirm);
            getVCode.setOnClickListener(this);
            confirm.setOnClickListener(this);
            // The base setup runs only when the view is first built, after all fields are bound.
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle("重设密码");
        // The right navigation button comes from the base class and is hidden on this screen.
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verificationcode_login://获取验证码
                // The keyboard is hidden whether or not the phone number passes the check.
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                if (StringUtils.checkPhoneNum(getActivity(), phone)) {
                    // The second argument is a fixed value passed as is; the outcome arrives later
                    // as a VerificationCodeEvent.
                    HttpController.getVerificationCode(phone.getText().toString().trim(), "2");
                }
                // Logged on every tap, including taps where the phone check fails.
                MobclickAgent.onEvent(getActivity(), "reset_pw_getCAPTCHA");
                break;
            case R.id.btn_confirm:
                if (StringUtils.checkPhoneNum(getActivity(), phone)) {
                    // The && short-circuits, so when the code check fails the password check is
                    // not called at all.
                    if (StringUtils.checkValidCode(getActivity(), vCode) && StringUtils.isPassword(getActivity(), newPsw)) {
                        // Both entries are trimmed before comparing, so surrounding spaces never
                        // cause a mismatch; the same trimmed text is what gets hashed.
                        if (newPsw.getText().toString().trim().equals(confirmPsw.getText().toString().trim())) {
                            // Only the MD5 string of the new password goes into the request; the
                            // reply arrives as a ResetPswEvent.
                            HttpController.resetPsw(phone.getText().toString().trim(), vCode.getText().toString().trim(), StringUtils.getMD5Str(newPsw.getText().toString().trim()));
                        } else {
                            ToastUtils.showShort(getActivity(), R.string.paw_not_same);//两次密码不一致,请重新输入
                        }
                    }
                }
                MobclickAgent.onEvent(getActivity(), "reset_pw_confirm");
                break;
        }
    }

    /**
     * Called by EventBus on the main thread; states other than SUCC and FAIL are ignored.
     */
    public void onEventMainThread(VerificationCodeEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                LogUtils.i(TAG, "获取验证码成功");
                ToastUtils.showShort(getActivity(), "验证码已发送，注意查收");
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, "msg:" + event.msg);
                ToastUtils.showShort(getActivity(), "获取验证码失败");
                break;
        }
    }

    public void onEventMainThread(ResetPswEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                ToastUtils.showShort(getActivity(), "密码修改成功");
                // The profile carried in the event is saved through AccountManager before a back
                // press closes the screen.
                AccountManager.getInstance().savaProfile(event.data);
                getActivity().onBackPressed();
                break;
            case DataEvent.FAIL:
                ToastUtils.showShort(getActivity(), "密码修改失败");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("reset_pw");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("reset_pw");
    }

}
