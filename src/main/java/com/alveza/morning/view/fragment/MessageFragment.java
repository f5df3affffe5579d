package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.im.bean.RecentContact;
import com.alveza.im.mamager.ImManager;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.alarm.AlarmsManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.UnreadInfoDto;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.ReConnectedEvent;
import com.alveza.morning.controller.event.UnreadInfoEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.activity.ChatActivity;
import com.alveza.morning.view.adapter.ChatListAdapter;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.MsgPopup;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 消息标签页：评论、赞的入口（含未读数）和最近的私信会话
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent to MsgProfileListFragment as "msg_type".
     */
    private static final int MSG_TYPE_COMMENT = 2;
    private static final int MSG_TYPE_LIKE = 1;

    private TextView mTvCommentCount;
    private TextView mTvLikeCount;
    private TextView mTvChatEmpty;
    private ListView mLvChat;
    private ChatListAdapter mChatAdapter;
    private ImManager mImManager;
    private String mMyUuid;

    /**
     * One shared instance so that onDestroy can remove every pending post with removeCallbacks.
     */
    private final Runnable mRefreshChats = new Runnable() {
        @Override
        public void run() {
            refreshChats();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_message));
        mBtnLeft.setVisibility(View.GONE);
        mBtnRight.setText(R.string.message_add);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void initUI() {
        mTvCommentCount = (TextView) mView.findViewById(R.id.tv_msg_comment_count);
        mTvLikeCount = (TextView) mView.findViewById(R.id.tv_msg_like_count);
        mTvChatEmpty = (TextView) mView.findViewById(R.id.tv_chat_empty);
        mLvChat = (ListView) mView.findViewById(R.id.lv_chat_message);
        // Kept across view recreation so the list survives for as long as the fragment lives.
        if (mChatAdapter == null) {
            mChatAdapter = new ChatListAdapter(getActivity());
        }
        mLvChat.setAdapter(mChatAdapter);
    }

    @Override
    public void initListener() {
        mView.findViewById(R.id.rl_msg_comment).setOnClickListener(this);
        mView.findViewById(R.id.rl_msg_like).setOnClickListener(this);
        mLvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact contact = mChatAdapter.getItem(position);
                ChatActivity.launch(getActivity(), contact.getUuid(), contact.getName(), contact.getUnread(),
                        "", contact.getAvatar(), mMyUuid);
            }
        });
    }

    @Override
    public void initData() {
        // Unread counts are requested on every call; the IM setup below runs only once.
        HttpController.getUnreadInfo(AccountManager.getInstance().getAccount().getUserId(), true);
        if (mImManager != null) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        mMyUuid = account.imid;
        // Without an IM id nothing is set up, and mImManager stays null, so a later initData call
        // tries again.
        if (TextUtils.isEmpty(mMyUuid)) {
            return;
        }
        mImManager = ImManager.getInstance(App.getContext(), mMyUuid);
        // 本人的聊天用户信息存入本地库（聊天记录显示需要）
        ImManager.getChatUuid(App.getContext(), String.valueOf(account.getUserId()), account.getNickName(),
                account.getAvatar(), account.unionId, null);
        // Callbacks post to the main handler so the list is updated on the main thread, whatever
        // thread they arrive on.
        mImManager.setSessionListener(new ImManager.OnSessionListener() {
            @Override
            public void onSession(String targetUuid) {
                App.mainHandle.post(mRefreshChats);
            }
        });
        // 每次（重新）连上都通知聊天界面取离线消息
        mImManager.setLoginCallBack(new ImManager.LoginCallBack() {
            @Override
            public void onConnect() {
                EventBus.getDefault().post(new ReConnectedEvent());
            }

            @Override
            public void onFail() {
            }
        });
        // Listeners are set before login() so the first connect already reaches them.
        mImManager.login(null);
        AlarmsManager.getInstance().regNextAlarm(mImManager);
        mImManager.fetchRecentContancts(new ImManager.RecentContactCallBack() {
            @Override
            public void onSuccess(List<RecentContact> contacts) {
                App.mainHandle.post(mRefreshChats);
            }

            @Override
            public void onFail() {
            }
        });
        // Shows whatever contacts are already available; the fetch above triggers another refresh
        // when it succeeds.
        refreshChats();
    }

    private void refreshChats() {
        // Either may still be null: there is no IM id yet, or this runs before the view exists.
        if (mImManager == null || mChatAdapter == null) {
            return;
        }
        mChatAdapter.setItems(mImManager.getRecentContancts(ImManager.FetchSessionCount));
        mChatAdapter.notifyDataSetChanged();
        if (mTvChatEmpty != null) {
            mTvChatEmpty.setVisibility(mChatAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(ChatActivity.UpdateChatListEvent event) {
        refreshChats();
    }

    public void onEventMainThread(UnreadInfoEvent event) {
        // Before initUI the count views are null, so an early response is dropped.
        if (event.state != DataEvent.SUCC || event.data == null || mTvCommentCount == null) {
            return;
        }
        UnreadInfoDto dto = event.data;
        showCount(mTvCommentCount, dto.getComcount());
        showCount(mTvLikeCount, dto.getLikecount());
    }

    private void showCount(TextView tv, int count) {
        if (count > 0) {
            // Counts above 99 show "99+", e.g. 150; zero or less hides the badge.
            tv.setText(count > 99 ? "99+" : String.valueOf(count));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                new MsgPopup(getActivity(), v);
                break;
            case R.id.rl_msg_comment:
                // The badge is hidden locally at once, without waiting for new counts.
                mTvCommentCount.setVisibility(View.GONE);
                openMsgProfiles(MSG_TYPE_COMMENT);
                break;
            case R.id.rl_msg_like:
                mTvLikeCount.setVisibility(View.GONE);
                openMsgProfiles(MSG_TYPE_LIKE);
                break;
        }
    }

    private void openMsgProfiles(int msgType) {
        Bundle args = new Bundle();
        args.putInt("msg_type", msgType);
        ActivityUtils.startFragment(getActivity(), MsgProfileListFragment.class.getName(), args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made while another screen, such as a chat, was on top.
        refreshChats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops refreshes still queued on the main handler so none run after destroy.
        App.mainHandle.removeCallbacks(mRefreshChats);
    }
}
