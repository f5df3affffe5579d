/*
 * Drives the sign-up screen: it reads the phone, verification code, name and password fields from
 * the host LoginActivity, validates them and sends HttpController requests. It then reacts to the
 * results, which EventBus delivers on the main thread. The fragment registers on the bus in initUI
 * and unregisters in onDestroyView, so the result handlers only fire while its view exists. A text
 * watcher keeps the name field within a display-width budget, and page and button events are
 * reported to MobclickAgent.
 */
package com.alveza.morning.view.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.LoginEvent;
import com.alveza.morning.controller.event.VerificationCodeEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = RegisterFragment.class.getSimpleName();

    private EditText phone;
    private TextView getVCode;
    private EditText vCode;
    private EditText name;
    private EditText psw;
    private View register;

    /**
     * Width budget for the name field, counted in units: a character that encodes to three UTF-8
     * bytes counts as 2 and any other character as 1. For example, eight Chinese characters (16
     * units) fit, but a ninth does not.
     */
    private int MAXLENGTH = 16;


    @Override
    public int getResourceId() {
        return R.layout.fragment_register;
    }

    @Override
    public void initUI() {
        // Must be registered before any request is sent, since replies arrive only as
        // VerificationCodeEvent and LoginEvent through the bus.
        EventBus.getDefault().register(this);
        ((LoginActivity) getActivity()).showToolbar();
        ((LoginActivity) getActivity()).setTitle("注册");
        // Views are looked up on the activity, not on the fragment's own view, so these ids must
        // exist in the activity's hierarchy by the time initUI runs.
        phone = (EditText) getActivity().findViewById(R.id.et_phone_login);
        getVCode = (TextView) getActivity().findViewById(R.id.btn_verificationcode_login);
        vCode = ((EditText) getActivity().findViewById(R.id.et_verification_login));
        name = (EditText) getActivity().findViewById(R.id.et_name_login);
        psw = (EditText) getActivity().findViewById(R.id.et_psw_login);
        register = getActivity().findViewById(R.id.btn_register);

    }

    @Override
    public void initListener() {
        getVCode.setOnClickListener(this);
        register.setOnClickListener(this);
        name.addTextChangedListener(mInputTextWatcher);
    }
    /**
     * Captures the full text on each change and, after the edit, replaces it with the truncated
     * version when it is over MAXLENGTH. The setText call re-enters this watcher, but the second
     * pass sees text already within the limit, so limited equals temp and nothing more is set.
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {
        private String temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(temp)) {
                String limited = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(limited) && !limited.equals(temp)) {
                    name.setText(limited);
                    // Puts the cursor back at the end of the shortened text after setText.
                    name.setSelection(limited.length());
                }
            }
        }
    };
    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // Checks run left to right and stop at the first failure. Only when all four pass
                // is the request sent, with the password passed through StringUtils.getMD5Str
                // rather than sent as typed.
                if (StringUtils.checkPhoneNum(getActivity(), phone) && StringUtils.checkValidCode(getActivity(), vCode)&& StringUtils.isChineseName(getActivity(), name) && StringUtils.isPassword(getActivity(), psw)) {
                    HttpController.register(phone.getText().toString().trim(), vCode.getText().toString().trim(), name.getText().toString().trim(), StringUtils.getMD5Str(psw.getText().toString().trim()));

                }
                // Logged on every tap, whether or not validation passed.
                MobclickAgent.onEvent(getActivity(), "register_confirm");
                break;
            case R.id.btn_verificationcode_login:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                if (StringUtils.checkPhoneNum(getActivity(), phone)) {
                    // Only the request is sent here; the user is told the outcome by the
                    // VerificationCodeEvent handler.
                    HttpController.getVerificationCode(phone.getText().toString().trim(),"1");
                }
                MobclickAgent.onEvent(getActivity(), "register_getCAPTCHA");
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(VerificationCodeEvent event) {
        switch (event.state){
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
    /**
     * A successful LoginEvent completes sign-up: local plan data is wiped, the returned profile is
     * stored and the token is replaced. MainActivity is then started before this activity is
     * finished. On failure the message from the event is shown as it is.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.state){
            case DataEvent.SUCC:
                PlanController.getInstance().deleteUserData();
                ToastUtils.showShort(getActivity(), "注册成功");
                AccountManager.getInstance().savaProfile(event.data);
                HttpController.replaceToken();
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                MobclickAgent.onEvent(getActivity(), "morning_register");
                getActivity().finish();
                break;
            case DataEvent.FAIL:
                ToastUtils.showShort(getActivity(), event.msg.toString());
                break;
        }
    }
    /**
     * 获取指定长度的字符串
     * */
    private String getLimitSubstring(String inputStr) {
        String result = inputStr;
        int orignLen = inputStr.length();
        int resultLen = 0;
        // Walks the string one char at a time, adding up units, and as soon as the total passes
        // MAXLENGTH it cuts just before the current char. For example, nine 3-byte chars give
        // totals 2, 4, … 18; at i = 8 the total 18 > 16, so the first eight chars are returned. If
        // the limit is never passed, the input comes back unchanged.
        for (int i = 0; i < orignLen; i++) {
            String character = inputStr.substring(i, i + 1);
            byte[] bytes = null;
            try {
                bytes = character.getBytes("utf-8");
                if (bytes.length == 3) {
                    resultLen = resultLen + 2;
                } else {
                    ++resultLen;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (resultLen > MAXLENGTH) {
                result = inputStr.substring(0, i);
                break;
            }
        }
        return result;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initUI; without it the bus would keep delivering events
        // to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause bracket the "register" page for analytics.
        MobclickAgent.onPageStart("register");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("register"); 
    }
}
