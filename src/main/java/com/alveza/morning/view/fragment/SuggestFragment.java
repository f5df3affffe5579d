/*
 * Sends free-text feedback to the server. Submit trims the text, rejects an empty entry with the
 * hint toast, hides the keyboard, disables the button and keeps the request's task id. The
 * SuggestEvent handler matches that id, re-enables the button, and either closes the screen on
 * success or shows the server message on failure.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.SuggestEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈
 */
public class SuggestFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtSuggest;
    /**
     * -1 until the first submit, so only the event for the sent request is handled.
     */
    private int mTaskId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_suggest;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_suggest));
        mBtnRight.setText(R.string.screen_submit);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void initUI() {
        mEtSuggest = (EditText) mView.findViewById(R.id.et_suggest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_right) {
            return;
        }
        // Trimming makes whitespace-only input count as empty.
        String suggest = mEtSuggest.getText().toString().trim();
        if (TextUtils.isEmpty(suggest)) {
            ToastUtils.showShort(getActivity(), getString(R.string.suggest_hint));
            return;
        }
        AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
        // Disabled so a second tap cannot send duplicate feedback before the event arrives.
        mBtnRight.setEnabled(false);
        mTaskId = HttpController.suggest(AccountManager.getInstance().getAccount().getUserId(), suggest);
    }

    public void onEventMainThread(SuggestEvent event) {
        if (event.id != mTaskId) {
            return;
        }
        // Re-enabled on both success and failure.
        mBtnRight.setEnabled(true);
        if (event.state == DataEvent.SUCC) {
            ToastUtils.showShort(getActivity(), "感谢您的反馈");
            getActivity().onBackPressed();
        } else {
            ToastUtils.showShort(getActivity(), "提交失败：" + event.msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
