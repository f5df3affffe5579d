/*
 * Splash screen shown inside LoginActivity. It hides the toolbar and starts the H5 URL request.
 * After 2000 ms it opens MainActivity and finishes the host if the account is logged in, or
 * otherwise swaps LoginFragment into fl_fragment.
 */
package com.alveza.morning.view.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.base.BaseFragment;

public class StartFragment extends BaseFragment {
    @Override
    public int getResourceId() {
        return R.layout.fragment_start;
    }

    /**
     * Casts the host to LoginActivity, so this fragment may only be attached to that activity.
     */
    @Override
    public void initUI() {
        ((LoginActivity) getActivity()).hideToolbar();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Its result is not read here, and the delayed navigation below runs without waiting for
        // it.
        HttpController.getH5Urls();

        // After a short splash delay, go to the main screen if logged in, otherwise show login
        App.mainHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;//启动页已被关闭
                if (AccountManager.getInstance().isLogined()) {
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing removes the splash host, so pressing back in MainActivity does not
                    // return to it.
                    getActivity().finish();
                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fl_fragment, LoginFragment.launch());
                    // Allowing state loss keeps the delayed commit from throwing if the activity
                    // has already saved its state by the time the two-second timer fires.
                    ft.commitAllowingStateLoss();
                }
            }
        }, 2000);
    }


}
