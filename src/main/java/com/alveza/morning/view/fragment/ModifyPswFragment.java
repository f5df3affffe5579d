/*
 * Changes the account password, with its result read from a BindPhoneEvent. A submit is rejected
 * locally when the trimmed old and new passwords are equal or the new one fails
 * StringUtils.isPassword. Otherwise both are MD5-hashed and sent. A success event closes the
 * screen; a failure shows the server message only for error 403.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.BindPhoneEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

public class ModifyPswFragment extends BaseFragment implements View.OnClickListener {
    private EditText oldPsw;
    private EditText newPsw;

    @Override
    public int getResourceId() {
        return R.layout.fragment_modify_psw;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_modify_passwork));
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initUI() {
        // Registration here is undone in onDestroyView, which bounds when the result handler can
        // run.
        EventBus.getDefault().register(this);
        oldPsw = (EditText) getActivity().findViewById(R.id.et_oldpsw);
        newPsw = (EditText) getActivity().findViewById(R.id.et_newpsw);
    }

    @Override
    public void initListener() {
        getActivity().findViewById(R.id.btn_modify_psw).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
        switch (v.getId()) {
            case R.id.btn_modify_psw:
                // The comparison is on trimmed text, so inputs differing only by surrounding
                // spaces count as equal.
                if (oldPsw.getText().toString().trim().equals(newPsw.getText().toString().trim())) {
                    ToastUtils.showShort(getActivity(), "新密码跟旧密码不能相同");
                    return;
                }
                // Only the new password is checked for format; the old one is sent as typed, after
                // trimming.
                if (!StringUtils.isPassword(getActivity(), newPsw)) {
                    return;
                }
                // The new password's hash is passed before the old one's.
                HttpController.modifyPsw(AccountManager.getInstance().getAccount().getUserId(), StringUtils.getMD5Str(newPsw
                        .getText().toString().trim
                                ()), StringUtils.getMD5Str(oldPsw.getText().toString().trim()));
                break;
        }
    }

    public void onEventMainThread(BindPhoneEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                ToastUtils.showShort(getActivity(), "修改成功");
                getActivity().onBackPressed();
                break;
            case DataEvent.FAIL:
                // Only a 403 shows the server's own message; any other failure code gets a generic
                // text.
                if (event.error == 403) {
                    ToastUtils.showShort(getActivity(), event.msg.toString());

                } else {
                    ToastUtils.showShort(getActivity(), "修改密码失败，请稍后再试");
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
