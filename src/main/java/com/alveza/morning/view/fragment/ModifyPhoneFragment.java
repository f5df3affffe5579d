/*
 * Binds a phone number to the account, using a verification code sent to that number. Its two
 * event handlers only run while the fragment is registered with EventBus. Registration happens in
 * initUI and ends in onDestroyView. Requesting a code validates the number, starts a 60-second
 * countdown on the request button and calls the server. Binding validates both the number and the
 * code, then waits for a BindPhoneEvent. On success it stores the number as the account name and
 * closes the screen.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.BindPhoneEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.VerificationCodeEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.utils.TimeCount;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

public class ModifyPhoneFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ModifyPhoneFragment.class.getSimpleName();
    private EditText phone;
    private TextView getVCode;
    private EditText code;
    private TimeCount timeCount;

    @Override
    public int getResourceId() {
        return R.layout.fragment_modify_phone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_binding_phone));
    }

    @Override
    public void initUI() {
        // Registration in initUI pairs with unregistering in onDestroyView, so events only reach
        // this fragment while its view exists.
        EventBus.getDefault().register(this);
        phone = (EditText) getActivity().findViewById(R.id.et_phone_login);
        getVCode = (TextView) getActivity().findViewById(R.id.btn_verificationcode_login);
        code = (EditText) getActivity().findViewById(R.id.et_verification_login);
    }

    @Override
    public void initListener() {
        getActivity().findViewById(R.id.btn_dismiss_keyboard).setOnClickListener(this);
        getVCode.setOnClickListener(this);
        getActivity().findViewById(R.id.btn_bind).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, including the dismiss-keyboard button, which has
        // no case of its own.
        AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
        switch (v.getId()) {
            case R.id.btn_verificationcode_login:
                if (StringUtils.checkPhoneNum(getActivity(), phone)) {
                    // Countdown of 60000 ms ticking every 1000 ms, driving the request button's
                    // text.
                    timeCount = new TimeCount(getVCode, 60000, 1000);
                    HttpController.getVerificationCode(phone.getText().toString().trim(), "1");
                    timeCount.start();
                }
                break;
            case R.id.btn_bind:
                if (StringUtils.checkPhoneNum(getActivity(), phone) && StringUtils.checkValidCode(getActivity(), code)) {
                    HttpController.bindPhone(AccountManager.getInstance().getAccount().getUserId(), phone.getText().toString().trim(), code.getText()
                            .toString().trim());
                }
                break;
        }
    }

    public void onEventMainThread(VerificationCodeEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                LogUtils.i(TAG, "获取验证码成功");
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, "msg:" + event.msg);
                ToastUtils.showShort(getActivity(), "获取验证码失败");
                // On failure the countdown's finish handler is called directly, to end the wait
                // before the 60 seconds are up.
                timeCount.onFinish();
                break;
        }
    }

    public void onEventMainThread(BindPhoneEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                // The phone field is read again here, so it still has to hold the number that was
                // bound when the event arrives.
                AccountManager.getInstance().updateAccount(AccountManager.NameKey.ACCOUNT, phone.getText().toString().trim());
                ToastUtils.showShort(getActivity(), "绑定成功");
                getActivity().onBackPressed();
                break;
            case DataEvent.FAIL:
                // The failure message comes from the server event and is shown as is.
                ToastUtils.showShort(getActivity(), event.msg.toString());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
