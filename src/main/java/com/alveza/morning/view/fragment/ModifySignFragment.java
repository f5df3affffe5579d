/*
 * Edits the account's bio with a 32-unit limit, where each three-byte UTF-8 character counts as
 * two. mCount shows how many units remain. The watcher records the text in onTextChanged, then
 * trims it in afterTextChanged through getLimitSubstring, which also refreshes the counter. The
 * right navigation button sends a profile update only when the trimmed bio changed, and always
 * closes the screen.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.UserProfileController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.view.base.BaseFragment;

import java.io.UnsupportedEncodingException;

public class ModifySignFragment extends BaseFragment implements View.OnClickListener {
    private TextView mCount;

    /**
     * Example: 32 units allow 16 three-byte characters or 32 one-byte characters.
     */
    private int MAXLENGTH = 32;

    private EditText sign;

    @Override
    public int getResourceId() {
        return R.layout.fragment_sign;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_sign));
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void initUI() {
        // initUI must run before initListener, because the watcher is attached to the field looked
        // up here.
        sign = (EditText) getActivity().findViewById(R.id.et_sign_modify);
        mCount = (TextView) getActivity().findViewById(R.id.tv_count_modify);
    }

    @Override
    public void initListener() {
        sign.addTextChangedListener(mInputTextWatcher);
        getActivity().findViewById(R.id.btn_dismiss_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
            }
        });
    }

    @Override
    public void initData() {
        sign.setText(AccountManager.getInstance().getAccount().getBio());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                Account account = AccountManager.getInstance().getAccount();
                String bio = sign.getText().toString().trim();
                if (!bio.equals(account.getBio())) {
                    Profile profile = UserProfileController.getProfile(account);
                    profile.setBio(bio);
                    HttpController.updateProfile(account.getUserId(), profile);
                }
                getActivity().onBackPressed();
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
            // An empty field skips the loop entirely, so the else branch resets the counter to the
            // full 32.
            if (!TextUtils.isEmpty(temp)) {
                String tem = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(tem) && !tem.equals(temp)) {
                    // This setText runs the watcher again; the trimmed text fits, so
                    // getLimitSubstring resets the counter and no further change follows.
                    sign.setText(tem);
                    sign.setSelection(tem.length());
                }
            } else {
                mCount.setText(MAXLENGTH + "");
            }
        }
    };

    // Cuts the input at MAXLENGTH, counting three-byte UTF-8 characters as two, and shows the remaining count
    private String getLimitSubstring(String inputStr) {
        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        // Example: "ab" plus fifteen three-byte characters gives 2 + 30 = 32, which is allowed;
        // one more three-byte character reaches 34 and is cut off.
        for (int i = 0; i < orignLen; i++) {
            temp = inputStr.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {
                    resultLen += 2;
                } else {
                    resultLen++;
                }
                // The counter is refreshed on each character, so the character that crosses the
                // limit briefly shows a negative value until the setText pass recomputes it.
                mCount.setText(MAXLENGTH - resultLen + "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (resultLen > MAXLENGTH) {
                // substring(0, i) keeps only the characters before the one that crossed the limit.
                inputStr = inputStr.substring(0, i);
                break;
            }
        }
        return inputStr;
    }
}
