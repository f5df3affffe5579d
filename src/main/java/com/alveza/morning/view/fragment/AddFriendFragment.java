/*
 * An add-friend screen. It hides mBtnRight, sets the title, and routes taps to QR scanning, the
 * phone contact list or an invite through ShareUtils. A tap on an unmatched id falls through to
 * the default branch and does nothing.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.qrcodescan.CaptureActivity;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.view.base.BaseFragment;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener {
    private EditText id;
    private View search;
    private TextView mineId;
    private View scan;
    private View address;
    private View invite;

    @Override
    public int getResourceId() {
        return R.layout.fragment_addfriend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mBtnRight is inherited from BaseFragment and is hidden here before the title is set.
        mBtnRight.setVisibility(View.GONE);
        setNavigationTitle(getString(R.string.title_add_friend));
    }

    @Override
    public void initUI() {
        // Views are looked up through the Activity rather than through this fragment's own view.
        // They are found only once the fragment's layout is attached to the Activity; otherwise
        // the fields are null.
        id = (EditText) getActivity().findViewById(R.id.et_id_addfriend);
        search = getActivity().findViewById(R.id.btn_search_addfriend);
        mineId = (TextView) getActivity().findViewById(R.id.tv_mineid_addfriend);
        scan = getActivity().findViewById(R.id.btn_scan_addfriend);
        address = getActivity().findViewById(R.id.btn_mobile_address_addfriend);
        invite = getActivity().findViewById(R.id.btn_invite_wechat_addfriend);
    }

    @Override
    public void initListener() {
        // These calls use the fields set in initUI, so initListener must run after initUI, or a
        // null view throws here.
        search.setOnClickListener(this);
        scan.setOnClickListener(this);
        address.setOnClickListener(this);
        invite.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_addfriend:
                CaptureActivity.launch(getActivity());
                break;
            case R.id.btn_mobile_address_addfriend:
                // Opens ContactListFragment by its class name with no arguments bundle.
                ActivityUtils.startFragment(getActivity(), ContactListFragment.class.getName(), null);
                break;
            case R.id.btn_invite_wechat_addfriend:
                ShareUtils.shareCommonPlan(getActivity(), 4L, "");
                break;
            default:
                break;
        }
    }

}
