/*
 * Shows all plans in a vertical list whose rows can be dragged up and down, and saves the new
 * order when the screen closes. Each drag step swaps entries in the same list the adapter displays
 * and marks the order as changed. The back button and the finish button both go through
 * onBackPressed, which writes sequence numbers only if something moved and then posts
 * EditFinishEvent. The activity is registered with EventBus from initUI until onDestroy, and a
 * successful QuitPlanEvent removes that plan from the adapter.
 */
package com.alveza.morning.view.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.EditFinishEvent;
import com.alveza.morning.controller.event.QuitPlanEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.adapter.EditAdapter;
import com.alveza.morning.view.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑计划：拖动排序、删除（退出）计划；结束时保存顺序并通知首页刷新
 */
public class EditPlanActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditPlanActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private EditAdapter mAdapter;
    private List<Plan> mPlans;
    /**
     * Set by any drag and reset after the order is saved.
     */
    private boolean mMoved = false;

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_plan;
    }

    @Override
    public void initUI() {
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_edit_plan);
        Button finish = (Button) findViewById(R.id.btn_toolbar_right);
        finish.setText(R.string.screen_finish);
        finish.setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_edit_plan);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_right).setOnClickListener(this);
        // Only up and down drags are enabled; swipe flags are 0, so no swipe directions are
        // active.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // mPlans is the list handed to the adapter, so the swap changes the shown data
                // directly; a long drag arrives as a series of such swaps.
                Collections.swap(mPlans, from, to);
                mAdapter.notifyItemMoved(from, to);
                mMoved = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void initData() {
        mPlans = PlanController.getInstance().getAllPlans();
        mAdapter = new EditAdapter(this, mPlans);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void onEventMainThread(QuitPlanEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                mAdapter.removePlanData(this, event.planId);
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, event.error + ":" + event.msg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both registered buttons end the screen the same way.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An unchanged order skips all database writes.
        if (mMoved) {
            savePlanSeq();
        }
        EventBus.getDefault().post(new EditFinishEvent());
        super.onBackPressed();
    }

    /**
     * 计划按 seqNo 倒序显示：把原有的 seqNo 从大到小依次分给新顺序中的计划
     */
    private void savePlanSeq() {
        // Reuses the plans' existing seqNo values rather than inventing new ones.
        List<Long> seqs = new ArrayList<Long>();
        for (Plan plan : mPlans) {
            seqs.add(plan.getSeqNo());
        }
        // Sorted descending so that the first row receives the largest value.
        Collections.sort(seqs, Collections.<Long>reverseOrder());
        // After the descending sort, a value can only be ≥ its predecessor when they are equal, so
        // duplicates are pushed down one at a time: [5, 5, 4] becomes [5, 4, 3].
        for (int i = 1; i < seqs.size(); i++) {
            if (seqs.get(i) >= seqs.get(i - 1)) {
                seqs.set(i, seqs.get(i - 1) - 1);
            }
        }
        for (int i = 0; i < mPlans.size(); i++) {
            // The plan at position i in the new order gets the i-th largest value.
            PlanController.getInstance().updatePlanSeq(mPlans.get(i).getPlanId(), seqs.get(i));
        }
        mMoved = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
