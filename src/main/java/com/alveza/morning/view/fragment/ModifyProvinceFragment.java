/*
 * Shows a list of provinces loaded from the server and opens the city picker for the chosen one.
 * An "is_for_result" argument decides the mode: in plain mode the city screen just opens. In
 * result mode it is opened for a result, and a RESULT_OK reply is copied to this activity's result
 * before the screen closes, so the choice travels back up the chain. A GoBackEvent also closes the
 * screen. EventBus registration lasts from initUI to onDestroy.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alveza.morning.R;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.AreaEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.GoBackEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.adapter.ProvinceAdapter;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ModifyProvinceFragment extends BaseFragment implements ProvinceAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ProvinceAdapter provinceAdapter;
    private final static int REQUEST_SELECT_CITY = 1;
    /**
     * Defaults to plain navigation when no arguments are passed.
     */
    private boolean isForResult = false;

    @Override
    public int getResourceId() {
        return R.layout.fragment_modify_province;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            isForResult = bundle.getBoolean("is_for_result", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_region));
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initUI() {
        // The isRegistered check lets initUI run again on a recreated view without registering
        // twice, since unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rv_area);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; rows arrive through the AreaEvent handler after initData asks for them.
        provinceAdapter = new ProvinceAdapter(getActivity(), new ArrayList<>());
        provinceAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(provinceAdapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        HttpController.getProvince();
    }

    public void onEventMainThread(AreaEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                // Only successful responses update the list; failures leave it as it was.
                provinceAdapter.update(event.data.getResponse());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int id, String provinceName) {
        Bundle bd = new Bundle();
        bd.putInt("province_id", id);
        bd.putString("province_name", provinceName);
        // The flag is passed on in result mode, so the city screen knows it must return its
        // choice.
        if (!isForResult)
            ActivityUtils.startFragment(getActivity(), ModifyCityFragment.class.getName(), bd); // 普通进入
        else {
            bd.putBoolean("is_for_result", true);
            ActivityUtils.startFragmentForResult(this, ModifyCityFragment.class.getName(), bd, REQUEST_SELECT_CITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed city picks are ignored, and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_CITY:
                    // The intent from the city screen is forwarded unchanged as this activity's
                    // result.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().onBackPressed();
                    break;
            }
        }
    }

    public void onEventMainThread(GoBackEvent event) {
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onDestroyView, matching the guarded registration
        // in initUI.
        EventBus.getDefault().unregister(this);
    }
}
