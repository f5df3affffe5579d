/*
 * Runs a one-to-one chat screen with the peer whose id sits in the static mTargetUuid. initData
 * fills mChatItems from ImManager's local history, shows it through ChatAdapter, then replaces it
 * with the first fetched page. Later pull-to-refresh pages, live messages, sent messages and
 * unread messages fetched after a reconnect all go into that same list. sortSendtime rewrites the
 * list in place after each merge, so the adapter keeps pointing at the right data. initData needs
 * mChatManager from initIntentData and the views from initUI. The screen registers for EventBus
 * events in initIntentData and unregisters in onDestroy.
 */
package com.alveza.morning.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alveza.im.bean.ImMessage;
import com.alveza.im.mamager.ImManager;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.event.FinishEvent;
import com.alveza.morning.controller.event.ReConnectedEvent;
import com.alveza.morning.controller.event.UnreadCountEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.adapter.ChatAdapter;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.litepal.util.LogUtil;

/**
 * 聊天界面
 */

public class ChatActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Static, so all instances share one value. The chat listener checks incoming senders against
     * it, and onDestroy sets it to "".
     */
    public static String mTargetUuid = null; // 对方uuid

    private List<ImMessage> mChatItems; // 聊天记录
    private ChatAdapter mAdapter; // 聊天记录适配器
    private EditText mContent; // 输入框
    private View mSend; // 发送消息按钮
    private XListView mListView;// 聊天显示文本listview
    private ImManager mChatManager;
    private Account mAccount;
    private String mLastChattime = "";

    private View mBtnLeft;
    private TextView mTvTitle;
    private String mTitlename;// 标题名称
    private int mUnreadCount; // 未读数量
    private String mComeFrom; // 来源

    private String mTargetIconUrl;

    public String userUuid;

    /**
     * Starts the screen with extras under the same keys initIntentData reads. A context that is
     * not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
     * activity from outside an activity.
     */
    public static void launch(Context context,String targetuuid, String titleName, int unreadcount, String comeFrom,String iconUrl,String userUuid) {
        Intent intent = new Intent(context, ChatActivity.class);
        if ( !(context instanceof Activity) ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("targetuuid", targetuuid);
        intent.putExtra("titleName", titleName);
        intent.putExtra("unreadcount", unreadcount);
        intent.putExtra("comeFrom", comeFrom);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("userUuid", userUuid);
        context.startActivity(intent);
    }

    /**
     * Creates the manager only once for this activity, but installs a fresh listener on every
     * call, so a reconnect can call it again safely.
     */
    private void initChat() {
        if ( mChatManager == null ) {
            mChatManager = ImManager.getInstance(this, userUuid);
        }
        mChatManager.setChatListener(new ImManager.OnChatListener() {
            @Override
            public void onMessage(ImMessage imMessage) {
                LogUtils.d(TAG, "setOnChatListener");

                // Only messages whose sender equals mTargetUuid are appended and scrolled into
                // view. Any other sender just triggers clearWebUnRead for the current target.
                if (!imMessage.getSendUuid().equals(mTargetUuid)) {
                    mChatManager.clearWebUnRead(mTargetUuid);
                } else {
                    mChatItems.add(imMessage);
                    notifyListviewData();
                }
            }
        });
    }

    @Override public int getContentViewId() {
        return R.layout.activity_chat;
    }

    @Override public void initIntentData() {
        // Registration has to come before any event can arrive. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        mTargetUuid = getIntent().getStringExtra("targetuuid");
        mTitlename = getIntent().getStringExtra("titleName");
        mUnreadCount = getIntent().getIntExtra("unreadcount", 0);
        mComeFrom = getIntent().getStringExtra("comeFrom");
        mTargetIconUrl = getIntent().getStringExtra("iconUrl");
        userUuid = getIntent().getStringExtra("userUuid");
        initChat();
    }

    @Override public void initUI() {
        mContent = (EditText) findViewById(R.id.chat_content);
        mSend = findViewById(R.id.chat_send);
        mBtnLeft = findViewById(R.id.btn_left);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        mListView = (XListView) findViewById(R.id.chat_list_view);
        // Lets child rows take focus before the list itself does.
        mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Only pulling down is enabled, which loads older history through onRefresh. Nothing loads
        // at the bottom.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }

    @Override public void initListener() {
        mBtnLeft.setOnClickListener(this);
        mSend.setOnClickListener(this);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // keyboard hides.
                AndroidUtils.hideSoftKeyBoard(getWindow());
                return false;
            }
        });

        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the newest message 500 ms after the tap, giving the keyboard time to
                // appear first.
                App.mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyListviewData();
                    }
                }, 500);
            }
        });
        mContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    App.mainHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyListviewData();
                        }
                    }, 500);
                }
            }
        });
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even only spaces, turns the button green, although doSendMsg
                // trims before checking.
                int length = s.toString().length();
                if (length > 0) {
                    mSend.setBackgroundResource(R.drawable.chat_button_send_green);
                } else {
                    mSend.setBackgroundResource(R.drawable.chat_button_send_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override public void onRefresh() {
        LogUtils.d(TAG,"on refreshing.");
        // Derives the page to request from how many items are shown. For example, if
        // FetchSessionCount were 20 and 45 items were shown, page would be 45 / 20 = 2.
        int currentCount = mAdapter.getCount();
        int page = currentCount / ImManager.FetchSessionCount;
        if ( mChatManager != null ) {
            // Pull is disabled until setFreshComplete re-enables it on both success and failure.
            mListView.setPullRefreshEnable(false); // 下拉刷新中，禁止多次刷新
            mChatManager.fetchContactsHistoryMsg(mTargetUuid,page,new ImManager.OnGetMsg() {
                @Override public void onSuccess(List<ImMessage> imMessages) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Older messages are put at the front, but sortSendtime then reorders
                            // the whole list by send time, so where they are inserted does not
                            // matter.
                            mChatItems.addAll(0,imMessages);
                            sortSendtime();
                            setFreshComplete();
                        }
                    });
                }

                @Override public void onFail() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(ChatActivity.this, "没能获取更多的消息", Toast.LENGTH_SHORT).show();
                            setFreshComplete();
                        }
                    });
                }
            });
        }
    }

    @Override public void onLoadMore() {

    }

    /**
     * Refreshes the adapter, re-enables pull and stops the refresh header, always on the UI
     * thread.
     */
    private void setFreshComplete() {
        LogUtils.d(TAG, "下拉刷新完毕");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mListView.setPullRefreshEnable(true);
                mListView.stopRefresh();
            }
        });
    }
    private void notifyListviewData() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mAdapter.notifyDataSetChanged();
                // Jumps to the last row. With an empty list this is setSelection(-1).
                mListView.setSelection(mChatItems.size() - 1);
                mListView.setPullRefreshEnable(true); // 如果刚开始不拉就默认肯定是可以拉的
            }
        });

    }

    @Override public void initData() {

        mTvTitle.setText(mTitlename);
        mAccount = AccountManager.getInstance().getAccount();


        if ( mChatManager != null ) {
            // Reads the first page from offset 0 out of the manager's stored history, so something
            // shows before the network answers.
            mChatItems = mChatManager.getHistoryMsgSort(mTargetUuid,0,ImManager.FetchSessionCount);
        }
        LogUtils.d(TAG, "chat item num from mChatManager is:" + mChatItems.size());
        sortSendtime();

        mAdapter = new ChatAdapter(ChatActivity.this, mChatItems, mTargetIconUrl);

        mListView.setAdapter(mAdapter);
        mListView.setSelection(mChatItems.size() - 1);

        // 更新历史记录
        if ( mChatManager != null ) {
            // Fetches page 0 from the server. On success it replaces the locally loaded list
            // rather than merging with it.
            mChatManager.fetchContactsHistoryMsg(mTargetUuid,0,new ImManager.OnGetMsg() {
                @Override
                public void onSuccess(List<ImMessage> imMessages) {
                    LogUtils.d(TAG, "get msgs success.");
                    LogUtils.d(TAG, "the imMessages's size is :" + imMessages.size());
                    for ( ImMessage message: imMessages ) {
                        LogUtils.d(TAG,message.toString());
                    }
                    // The field now points at a new list, so adapter.update hands the same list to
                    // the adapter. Later in-place additions then stay visible.
                    mChatItems = imMessages;
                    sortSendtime();
                    mAdapter.update(mChatItems);
                    notifyListviewData();
                }

                @Override
                public void onFail() {
                    LogUtils.d(TAG, "get msgs fail.");
                }
            });
        }
    }

    /**
     * Puts the messages into a TreeSet ordered by SendTimeComparator, then refills the same list
     * object. Because a TreeSet keeps one element per comparator-equal key, two messages with
     * identical parseable send times collapse into the first one added. Messages with an empty
     * send time compare as greater and are never dropped. Running this after every merge both
     * orders and de-duplicates the history.
     */
    public void sortSendtime() {
        if ( mChatItems != null ) {
            LogUtil.d(TAG, "chat size=" + mChatItems.size());
            Set<ImMessage> chatsets = new TreeSet<ImMessage>(new SendTimeComparator());
            for ( ImMessage cm : mChatItems ) {
                chatsets.add(cm);
            }
            mChatItems.clear();
            for ( ImMessage cm : chatsets ) {
                LogUtil.d("ChatActivity", cm.getContent() + "::" + cm.getSendTime());
                mChatItems.add(cm);
            }
        }
    }

    /**
     * 发送消息
     */
    private void doSendMsg() {
        // The input box is cleared before the checks, so it also empties when sending to oneself
        // is refused.
        String content = mContent.getText().toString().trim();
        mContent.setText("");

        if ( mTargetUuid.equals(mAccount.imid) ) {
            Toast.makeText(ChatActivity.this, "自己不能给自己发消息哦", Toast.LENGTH_SHORT).show();
        } else if ( !TextUtils.isEmpty(content) ) {
            // The local send time uses the same pattern SendTimeComparator parses. It also acts as
            // the key by which the callbacks below find this message again.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date now = new Date();
            final String sendtime = sdf.format(now);

            ImMessage msg = new ImMessage();
            // The message appears at once with a sending status, before the server answers.
            msg.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDING);
            msg.setSendUuid(mAccount.imid);
            msg.setSendTime(sendtime);
            msg.setSelfUuid(mAccount.imid);
            msg.setContent(content);
            msg.setAvatar(mAccount.getAvatar());
            msg.setName(mAccount.getNickName());
            msg.setRead(true);
            msg.setTargetUuid(mTargetUuid);
            mChatItems.add(msg);

            notifyListviewData();

            mChatManager.sendMessage(content, mTargetUuid, sendtime, new ImManager.OnSendMsg() {
                @Override
                public void onSuccess(String s,String remoteSendTime,String oldTime) {
                    LogUtil.d(TAG, " send onSuccess");
                    for ( ImMessage msg : mChatItems ) {
                        // Matches on the local time passed back as oldTime and stops at the first
                        // match. It then replaces that time with the server's time, so later sorts
                        // order by server time.
                        if ( msg.getSendTime().equals(oldTime) ) {
                            msg.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
                            msg.setSendTime(remoteSendTime);
                            notifyListviewData();
                            break;
                        }
                    }
                }

                @Override
                public void onFail(String s,String sendTime) {
                    LogUtil.d(TAG, " send onFail");
                    for ( ImMessage msg : mChatItems ) {
                        // Looks up the message by the local send time it was sent with and marks
                        // only the first match as failed.
                        if ( msg.getSendTime().equals(sendTime) ) {
                            msg.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDFAIL);
                            notifyListviewData();
                            break;
                        }
                    }
                }
            });
        }
    }
    /**
     * After the IM connection comes back, reinstalls the listener and pulls messages missed while
     * it was down.
     */
    public void onEventMainThread(ReConnectedEvent event) {
        LogUtil.d(TAG, "#onEventMainThread(): reconnected!");
        initChat();
        getUnreadMessage();
    }
    /**
     * Fetches unread messages for the open peer and merges them. sortSendtime drops any already
     * present with the same send time. Unread is cleared only when at least one message arrived.
     */
    public void getUnreadMessage() {
        if ( mChatManager == null ) {
            initChat();
        }
        mChatManager.fetchChatUnreadMsg(mTargetUuid, new ImManager.OnGetMsg() {
            @Override
            public void onSuccess(List<ImMessage> imMessages) {
                if ( imMessages.size() > 0 ) {

                    mChatItems.addAll(imMessages);
                    sortSendtime();
                    notifyListviewData();

                    mChatManager.clearContactsUnread(mTargetUuid);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    public void onEventMainThread(UnreadCountEvent event) {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                doSendMsg();
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * 按发送时间排序消息
     */
    private class SendTimeComparator implements Comparator<ImMessage> {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        @Override
        public int compare(ImMessage lhs, ImMessage rhs) {

            // A null message or an empty send time on either side returns 1, treating the left
            // side as later.
            int res = 1;
            if ( lhs == null || rhs == null ||
                 TextUtils.isEmpty(lhs.getSendTime()) || TextUtils.isEmpty(rhs.getSendTime()) )
                return res;

            // Each side is first parsed with the millisecond pattern. If parsing fails, the string
            // is read as epoch milliseconds, so "1000" becomes one second after the epoch. A
            // string that is neither makes Long.parseLong throw NumberFormatException out of the
            // sort.
            Date dateLhs = new Date();
            try {
                dateLhs = sdf.parse(lhs.getSendTime());
            } catch (ParseException e) {
                dateLhs = new Date(Long.parseLong(lhs.getSendTime()));
            }
            Date dateRhs = new Date();
            try {
                dateRhs = sdf.parse(rhs.getSendTime());
            } catch (ParseException e) {
                dateRhs = new Date(Long.parseLong(rhs.getSendTime()));
            }
            res = dateLhs.compareTo(dateRhs);
            return res;
        }
    }


    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onDestroy");
        super.onStop();
        // Clears unread for this peer every time the screen stops, so messages seen here are not
        // counted as unread.
        if ( mChatManager != null ) {
            mChatManager.clearContactsUnread(mTargetUuid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells subscribers to refresh the chat list.
        EventBus.getDefault().post(new UpdateChatListEvent());
        LogUtil.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // Stops the static target from naming this peer after the screen is gone.
        mTargetUuid = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();

    }

    /**
     * Empty event class; only its type carries meaning to subscribers.
     */
    public class UpdateChatListEvent {

    }

    public void onEventMainThread(FinishEvent finishEvent) {

    }
}
