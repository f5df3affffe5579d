/*
 * Lists voice recordings that friends made for one plan and lets the user invite a friend to
 * record through a share link. launch passes the plan id as an extra. initData requests the
 * recordings from HttpController and keeps the returned task id, and the EventBus handler accepts
 * only the RecordMusicEvent carrying that id. A header fragment is added in onCreate, and the
 * invite button builds the link from the account's template URL.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Record;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.RecordMusicEvent;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.fragment.ActivityRecordFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友为我录制的闹铃声音；可邀请微信好友录制
 */
public class FriendRecordActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PLAN_ID = "plan_id";

    private long mPlanId;
    private int mTaskId;
    private ArrayAdapter<String> mAdapter;
    private TextView mTvEmpty;

    public static void launch(Context context, long planId) {
        Intent intent = new Intent(context, FriendRecordActivity.class);
        intent.putExtra(EXTRA_PLAN_ID, planId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the existing
        // header fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_friend_record_header, new ActivityRecordFragment())
                    .commit();
        }
    }

    @Override
    public void initIntentData() {
        // A missing extra falls back to plan id 1.
        mPlanId = getIntent().getLongExtra(EXTRA_PLAN_ID, 1);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_friend_record;
    }

    @Override
    public void initUI() {
        // Registered here and unregistered in onDestroy, so events are received only while the
        // activity exists.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_friend_record);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty_friend_record);
        // The backing list starts empty and is filled from the event.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_friend_record)).setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        findViewById(R.id.btn_invite_friend_record).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The returned id is what onEventMainThread compares against.
        mTaskId = HttpController.getRecordMusics(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
    }

    public void onEventMainThread(RecordMusicEvent event) {
        // Events from other tasks, failed events and events without data are ignored, leaving the
        // current rows and the empty label as they were.
        if (event.id != mTaskId || event.state != DataEvent.SUCC || event.data == null) {
            return;
        }
        List<Record> records = event.data.getResponse();
        // Clearing first keeps a repeated event from duplicating rows.
        mAdapter.clear();
        if (records != null) {
            for (Record record : records) {
                // Each row reads "nickname：playname".
                mAdapter.add(record.getNickname() + "：" + record.getPlayname());
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty label shows when no rows were added, including when the response list is null.
        mTvEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                onBackPressed();
                break;
            case R.id.btn_invite_friend_record:
                Account account = AccountManager.getInstance().getAccount();
                // An empty template URL stops the invite and shows the network-settings hint.
                if (TextUtils.isEmpty(account.wxRecordUrl)) {
                    ToastUtils.showShort(this, getString(R.string.tips_check_net_setting));
                    return;
                }
                // Fills the {uid} and {pid} placeholders; with user 7 and plan 3,
                // "?u={uid}&p={pid}" becomes "?u=7&p=3".
                String url = account.wxRecordUrl.replace("{uid}", "" + account.getUserId())
                        .replace("{pid}", "" + mPlanId);
                String title = getString(R.string.friend_record_invite);
                // The same text is passed as both title and description.
                ShareUtils.share(this, url, title, title, account.getAppImgUrl(), 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
