/*
 * Shows a plan's detail page: it picks a header widget from the plan's check-in type, builds one
 * view per supported component, and opens a reminder settings screen that matches the plan's
 * remind type. For photo check-ins, the header's publish button opens the custom camera, and the
 * returned photo path is handed to PublishFragment tagged with src 1. A SetCheckRequestEvent with
 * src 1 then sends the check-in request and keeps its task id. A CheckInEvent carrying that same
 * id updates the header and the stored check-in counts.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckInDto;
import com.alveza.morning.controller.bean.Component;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.widget.plancomponent.ArticleView;
import com.alveza.morning.view.widget.plancomponent.AudioConponentView;
import com.alveza.morning.view.widget.plancomponent.ContentConponentView;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailHeaderView;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailNormalHeaderView;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailPhotoHeaderView;

import java.util.ArrayList;
import java.util.List;

// 普通计划详情页面
public class CommonPlanDetailFragment extends BasePlanDetailFragment{

    private static final String TAG = CommonPlanDetailFragment.class.getSimpleName();
    /**
     * Holds the id returned by HttpController.checkInPlan, so the CheckInEvent handler applies
     * only the response to this fragment's own request.
     */
    private int mTaskId;
    private boolean mPerformCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the key is absent, but getArguments() is dereferenced, so the
        // fragment must be created with an arguments Bundle.
        mPerformCheck = getArguments().getBoolean("perform_check", false);
    }

    @Override
    protected PlanDetailHeaderView getHeaderView() {
        PlanDetailHeaderView headerView = null;
        // Types 1 and 2 share the normal header and 3 gets the photo header; any other value
        // returns null to the caller.
        int checkinType = mPlan.getCheckinType();

        switch (checkinType) {
            case 1:
            case 2:
                headerView = new PlanDetailNormalHeaderView(getActivity(), mPlanId);
                break;
            case 3:
                headerView = new PlanDetailPhotoHeaderView(getActivity(), mPlanId);
                ((PlanDetailPhotoHeaderView) headerView).setOnPubBtnClickListener(
                        new PlanDetailPhotoHeaderView.OnPubBtnClickListener() {
                            @Override
                            public void onPubBtnClick() {
                                // Passes this fragment to PhotoUtils; the camera result is read
                                // back in onActivityResult through PhotoUtils.handlePhotoResult.
                                PhotoUtils.useCustomCamera(CommonPlanDetailFragment.this, false);
                            }
                        });
                break;
        }
        return headerView;
    }

    @Override
    protected void addConponentView() {
        List<Component> componentList = PlanController.getInstance().getComponents(mPlanId);
        // A null or empty list skips the rebuild, so views already in mLlComponents stay rather
        // than being cleared.
        if (componentList != null && !componentList.isEmpty()) {
            updateComponentView(componentList);
        }
    }

    @Override
    protected void updateComponentView(List<Component> components) {
        // Clearing first lets repeated calls rebuild the list instead of appending duplicate
        // views.
        mLlComponents.removeAllViews();
        for (Component component : components) {
            // Only cats 2, 3 and 4 produce a view; any other cat leaves view null and is skipped
            // below.
            int cpType = component.getCat();
            View view = null;
            switch (cpType) {
                case 2: // 文字、文字+链接
                    view = new ContentConponentView(getActivity(), mPlanId,
                            component.getTitle());
                    break;
                case 3: // 音频
                    view = new AudioConponentView(getActivity(), mPlanId,
                            component.getTitle());
                    break;
                case 4: // 文章
                    view = new ArticleView(getActivity(), mPlanId,
                            component.getTitle());
                    break;
            }
            if (view != null) {
                mLlComponents.addView(view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed camera results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = PhotoUtils.handlePhotoResult(this, data, requestCode, resultCode);
            if (filePath == null) {
                ToastUtils.showShort(getActivity(), "您未设置任何图片");
            }else{
                Bundle args = new Bundle();
                // src 1 marks the plan page as the origin, and the SetCheckRequestEvent handler
                // below acts only on that value.
                args.putInt("release_type", 0);
                args.putString("file_path", filePath);
                args.putLong("plan_id", mPlanId);
                args.putBoolean("need_send", true);
                // 标志来源是计划页面
                args.putInt("src", 1);
                ActivityUtils.startFragment(getActivity(), PublishFragment.class.getName(),args);
            }
        }
    }

    public void onEventMainThread(PublishFragment.SetCheckRequestEvent event) {
        // Requests from other sources carry another src, so they do not trigger a check-in here.
        if(event.src == 1){
            mTaskId = HttpController.checkInPlan(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
        }
    }

    public void onEventMainThread(CheckInEvent event){
        if(mTaskId == event.id){
            CheckInDto checkInDto = event.data;
            // A matching event with null data changes nothing, so the header keeps its previous
            // state.
            if(checkInDto != null){
                isChecked = true;
                // 更新打卡数目
                mHeaderView.setCheckinView(checkInDto.getSucscheckin(),checkInDto.getTotalcheckin(), isChecked);
                // Stores the server's counts locally so other readers of PlanController see the
                // same numbers as the header.
                PlanController.getInstance().checkInPlan(mPlanId,checkInDto.getSucscheckin(),checkInDto.getTotalcheckin());
            }
        }
    }

    @Override
    protected void share() {
        ShareUtils.shareCommonPlan(getActivity(), mPlanId, mPlan.getPlanName());
    }

    @Override
    protected void onRemindClick() {
        // Type 1 opens alarm settings, 2 opens notification settings and 3 opens fixed
        // notifications with the stored reminders; any other value opens nothing.
        int remindcat = mPlan.getRemindType();

        Bundle args = new Bundle();
        args.putLong("plan_id", mPlan.getPlanId());
        args.putString("plan_name", mPlan.getPlanName());
        args.putParcelable("plan", mPlan);
        switch (remindcat) {
            case 1:
                ActivityUtils.startFragment(getActivity(), AlarmSettingFragment.class.getName(), args);
                break;
            case 2:
                ActivityUtils.startFragment(getActivity(), NotiSettingFragment.class.getName(), args);
                break;
            case 3:
                // The cast requires getReminds to return an ArrayList at runtime; any other List
                // type would throw ClassCastException.
                args.putParcelableArrayList("reminds",
                        (ArrayList) StoreController.getInstance().getReminds(mPlanId));
                ActivityUtils.startFragment(getActivity(), FixedNotiSettingFragment.class.getName(), args);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the time this page is
        // visible is tracked.
        MobclickAgent.onPageStart("home_planlists_common"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home_planlists_common");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
