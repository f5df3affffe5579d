/*
 * Lets the user report a feed item by choosing one of five reasons and submitting it to the
 * server. The feed id comes from the fragment arguments. Submit maps the checked radio button to a
 * 1-based reason type, checks connectivity, disables the button and remembers the request's task
 * id. The EventBus handler matches that id, re-enables the button, and on success closes the
 * screen through the activity's back handling.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.ComplainEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * 举报内容（参数 "feed_id"）
 */
public class ComplainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Array order defines the reason type sent to the server: position plus one.
     */
    private static final int[] REASON_IDS = {R.id.rb_complain_1, R.id.rb_complain_2, R.id.rb_complain_3,
            R.id.rb_complain_4, R.id.rb_complain_5};

    private int mFeedId;
    /**
     * -1 until a request has been sent.
     */
    private int mTaskId = -1;
    private RadioGroup mRgReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "feed_id" key gives 0.
        mFeedId = getArguments().getInt("feed_id");
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_complain;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_complain));
        mBtnRight.setText(R.string.screen_submit);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void initUI() {
        mRgReason = (RadioGroup) mView.findViewById(R.id.rg_complain);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_right) {
            return;
        }
        // 0 means no reason is chosen. When nothing is checked, getCheckedRadioButtonId returns
        // -1, which matches no entry; checking the third button gives type 3.
        int type = 0;
        int checkedId = mRgReason.getCheckedRadioButtonId();
        for (int i = 0; i < REASON_IDS.length; i++) {
            if (REASON_IDS[i] == checkedId) {
                type = i + 1;
            }
        }
        if (type == 0) {
            ToastUtils.showShort(getActivity(), getString(R.string.complain_reason_title));
            return;
        }
        if (!NetUtils.isConnected(getActivity())) {
            ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
            return;
        }
        // Disabled so repeated taps cannot send duplicate reports before the result arrives.
        mBtnRight.setEnabled(false);
        mTaskId = HttpController.complainContent(type, mFeedId, AccountManager.getInstance().getAccount().getUserId());
    }

    public void onEventMainThread(ComplainEvent event) {
        if (event.id != mTaskId) {
            return;
        }
        // Re-enabled on either outcome so the user can retry after a failure.
        mBtnRight.setEnabled(true);
        if (event.state == DataEvent.SUCC) {
            ToastUtils.showShort(getActivity(), "举报成功，我们会尽快处理");
            getActivity().onBackPressed();
        } else {
            ToastUtils.showShort(getActivity(), "举报失败，请稍后再试");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
