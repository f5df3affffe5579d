/*
 * Sets the account's sex from two buttons, sending a profile update only when the value changes,
 * then closes the screen.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.UserProfileController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.view.base.BaseFragment;

public class ModifySexFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getResourceId() {
        return R.layout.fragment_modify_sex;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_modify_sex));
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initListener() {
        getActivity().findViewById(R.id.btn_male_modify).setOnClickListener(this);
        getActivity().findViewById(R.id.btn_female_modify).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The male button maps to 1 and the female button to 2; only these two views get this
        // listener.
        int sex = 0;
        switch (v.getId()) {
            case R.id.btn_male_modify:
                sex = 1;
                break;
            case R.id.btn_female_modify:
                sex = 2;
                break;
        }
        Account account = AccountManager.getInstance().getAccount();
        // An unchanged value skips the request, but the screen still closes.
        if (account.getSex() != sex) {
            // The profile is built from the current account, so only the sex field changes.
            Profile profile = UserProfileController.getProfile(account);
            profile.setSex(sex);
            HttpController.updateProfile(account.getUserId(), profile);
        }

        getActivity().onBackPressed();
    }
}
