/*
 * Lets the user edit the account nickname, with a length limit that counts each three-byte UTF-8
 * character as two units. initUI must run before initListener, because the watcher is attached to
 * the EditText that initUI looks up. Each edit passes through mInputTextWatcher: onTextChanged
 * records the text, and afterTextChanged trims it with getLimitSubstring. The right navigation
 * button validates the name. It sends a profile update only when the trimmed name differs from the
 * stored nickname, then leaves the screen.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.UserProfileController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.view.base.BaseFragment;

import java.io.UnsupportedEncodingException;

public class ModifyNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The limit is in weighted units, not characters: 16 units allow 8 three-byte characters, 16
     * one-byte characters, or a mix such as 7 three-byte plus 2 one-byte.
     */
    private int MAXLENGTH = 16;

    private EditText name;

    @Override
    public int getResourceId() {
        return R.layout.fragment_modifyname;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_modify_name));
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void initUI() {
        // Looked up through the activity rather than the fragment view, so the id must be present
        // in the activity's current layout.
        name = (EditText) getActivity().findViewById(R.id.et_name_modify);
    }

    @Override
    public void initListener() {
        getActivity().findViewById(R.id.btn_dismiss_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
            }
        });
        name.addTextChangedListener(mInputTextWatcher);
    }

    @Override
    public void initData() {
        name.setText(AccountManager.getInstance().getAccount().getNickName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                // When the check fails, nothing is sent and the screen stays open.
                if (StringUtils.isChineseName(getActivity(), name)) {
                    Account account = AccountManager.getInstance().getAccount();
                    String nickname = name.getText().toString().trim();
                    // An unchanged name skips the request, but the screen is still closed below.
                    if (!nickname.equals(account.getNickName())) {
                        // The profile is built from the current account, so only the nickname
                        // field is changed before it is sent.
                        Profile profile = UserProfileController.getProfile(account);
                        profile.setNickname(nickname);
                        HttpController.updateProfile(account.getUserId(), profile);
                    }
                    getActivity().onBackPressed();

                }
                break;
            default:
                break;

        }
    }

    private TextWatcher mInputTextWatcher = new TextWatcher() {
        private String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // temp holds the whole text captured in onTextChanged, which runs before this
            // callback.
            if (!TextUtils.isEmpty(temp)) {
                String tem = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(tem) && !tem.equals(temp)) {
                    // setText runs this watcher again; on that pass the text already fits, so tem
                    // equals temp and no further setText happens.
                    name.setText(tem);
                    // setText resets the cursor, so it is moved back to the end of the trimmed
                    // text.
                    name.setSelection(tem.length());
                }
            }

        }
    };

    // Cuts the input at MAXLENGTH, counting three-byte UTF-8 characters as two
    private String getLimitSubstring(String inputStr) {
        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        // Example: nine three-byte characters give 2, 4, …, 16 for the first eight; the ninth
        // makes 18, so the loop cuts at i = 8 and keeps eight.
        for (int i = 0; i < orignLen; i++) {
            temp = inputStr.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {
                    resultLen += 2;
                } else {
                    resultLen++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // substring(0, i) drops the character that crossed the limit and everything after it.
            if (resultLen > MAXLENGTH) {
                inputStr = inputStr.substring(0, i);
                break;
            }
        }
        return inputStr;
    }
}
