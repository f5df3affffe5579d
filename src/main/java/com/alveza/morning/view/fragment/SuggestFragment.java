package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

/**
 * 意见反馈（服务端没有反馈接口：提交后仅提示感谢并返回）
 */
public class SuggestFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtSuggest;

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
        if (TextUtils.isEmpty(mEtSuggest.getText().toString().trim())) {
            ToastUtils.showShort(getActivity(), getString(R.string.suggest_hint));
            return;
        }
        AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
        ToastUtils.showShort(getActivity(), "感谢您的反馈");
        getActivity().onBackPressed();
    }
}
