/*
 * Lists the cities of one province, named by the arguments province_id and province_name. initData
 * requests the cities, and a successful CityEvent fills the adapter. A tap either returns the city
 * name to the calling activity as a result, when is_for_result is set, or writes the city and
 * province into the user's profile, sends the update, posts GoBackEvent and pops the back stack.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.UserProfileController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.CityEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.GoBackEvent;
import com.alveza.morning.view.adapter.CityAdapter;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ModifyCityFragment extends BaseFragment implements CityAdapter.OnItemClickListener{
    private int mProvinceId;
    private String mProvince;
    private boolean isForResult=false;

    public ModifyCityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a missing province_id reads as 0, and a missing is_for_result
        // means the profile-update path.
        mProvinceId = getArguments().getInt("province_id");
        mProvince = getArguments().getString("province_name");
        isForResult = getArguments().getBoolean("is_for_result",false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_city));
        mBtnRight.setVisibility(View.GONE);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_modify_province;
    }

    private RecyclerView recyclerView;
    private CityAdapter cityAdapter;
    @Override
    public void initUI() {
        // Registered without a guard, unlike the other fragments, and unregistered in
        // onDestroyView.
        EventBus.getDefault().register(this);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rv_area);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list and receives the province name for its own use.
        cityAdapter = new CityAdapter(getActivity(), new ArrayList<String>(), mProvince);
        cityAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(cityAdapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        HttpController.getCities(mProvinceId);
    }

    public void onEventMainThread(CityEvent event){
        switch (event.state){
            // Only success updates the list; a failure leaves it empty with no message.
            case DataEvent.SUCC:
                cityAdapter.update(event.data.getResponse());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(String cityName) {
        if(isForResult){
            Intent intent = new Intent();
            intent.putExtra("city_name",cityName);
            // The result carries city_name with RESULT_OK, and onBackPressed then leaves this
            // screen.
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().onBackPressed();
        }else {
            Account account = AccountManager.getInstance().getAccount();
            // The profile is rebuilt from the stored account with only city and province replaced.
            // GoBackEvent is posted and the screen is popped right after the request is sent,
            // without waiting for the server's reply.
            Profile profile = UserProfileController.getProfile(account);
            profile.setCity(cityName);
            profile.setProvince(mProvince);
            HttpController.updateProfile(account.getUserId(), profile);
            EventBus.getDefault().post(new GoBackEvent());
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
