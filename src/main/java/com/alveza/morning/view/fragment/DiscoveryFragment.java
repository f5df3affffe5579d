/*
 * Shows a paged feed of content items in a pull-to-refresh list. A radio group switches between a
 * hot feed (user id 0, type 1) and a friends feed (current account's user id, type 2), both
 * filtered by an optional category id taken from the arguments. Each load goes through
 * HttpController.getContentList and stores the returned task id, and replies arrive as EventBus
 * events on the main thread. Only a ContentEvent whose id matches the latest task id changes the
 * list, and shouldClear decides whether that reply replaces the list or is added to it. Like,
 * delete, comment, shield and publish events change or reload items, and the camera buttons pick a
 * photo whose result opens PublishFragment.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.ContentDto;
import com.alveza.morning.controller.bean.LikeDto;
import com.alveza.morning.controller.bean.ShieldResponse;
import com.alveza.morning.controller.event.ContentEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.DeleteCommentEvent;
import com.alveza.morning.controller.event.DeleteContentEvent;
import com.alveza.morning.controller.event.LikeEvent;
import com.alveza.morning.controller.event.ReleaseCommentEvent;
import com.alveza.morning.controller.event.ReleaseSuccEvent;
import com.alveza.morning.controller.event.ShieldEvent;
import com.alveza.morning.listener.ContentListItemClickListener;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.ContentListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.bean.Contents;
import com.alveza.morning.view.widget.MsgPopup;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DiscoveryFragment extends BaseListFragment<Contents> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = DiscoveryFragment.class.getName();
    private static final int PHOTO_REQUEST = 1;
    private static int MODE_HOT = 0;
    private static int MODE_FRIEND = 1;
    /**
     * Selects the feed that every list request asks for: 0 and type 1 for hot, or the account's
     * user id and type 2 for friends.
     */
    private int mode = MODE_HOT;
    private RadioGroup radioGroup;
    private RadioButton rbHot;
    private ContentListAdapter.OnActionBtnClick onActionBtnClickListener;
    /**
     * A positive value also switches the toolbar to the back-button layout in onViewCreated and
     * stops the left button from picking photos. It is passed unchanged to every getContentList
     * call and forwarded to PublishFragment.
     */
    private long mFeedCat = 0;//0:全部分类， 其他为分类id
    /**
     * Defaults to 0 when the argument is absent. When positive, the right button picks a photo
     * instead of opening MsgPopup, and the value is forwarded to PublishFragment.
     */
    private long mPlanId = 0;
    private String mTitle = "";

    /**
     * It is true until the first startItemLoader call after creation or after onRefresh, is passed
     * to getContentList as its last argument and is then cleared.
     */
    private boolean shouldRefresh = true;
    /**
     * Set before any request that restarts from the top: pull refresh, a tab switch or a new post.
     * The next matching ContentEvent empties the adapter first and then resets the flag, so later
     * pages are appended.
     */
    private boolean shouldClear = true;
    private TextView mTvEmpty;
    /**
     * Holds the id of the latest list request. Replies that carry any other id are ignored, so a
     * late answer to the previous tab's request cannot land in the list.
     */
    private int mContentTaskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            mFeedCat = getArguments().getLong("feed_cat", 0);
            mPlanId = getArguments().getLong("plan_id");
            mTitle = getArguments().getString("title", "");
        }
        // The guard avoids registering twice; onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and reused on later onCreateView calls, so listeners and the
        // adapter are not attached twice. super.onCreateView must leave mView set because the
        // lookups below use it.
        if (mView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            radioGroup = (RadioGroup) mView.findViewById(R.id.rg_content_discovery);
            mTvEmpty = (TextView) mView.findViewById(R.id.tv_empty);
            radioGroup.setOnCheckedChangeListener(this);
            // getListView() also configures the XListView on its first call.
            getListView().setAdapter(getListAdapter());
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a category, the left button shows a back icon and the right button shows the
        // camera. In the main feed the left button is the camera and clicks on both buttons come
        // to onClick.
        if (mFeedCat > 0) {
            setNavigationTitle(mTitle);
            mBtnLeft.setVisibility(View.VISIBLE);
            setLeftButton(R.drawable.selector_goback_bg);
            setRightButton(R.drawable.selector_camera_bg, this);
        } else {
            setNavigationTitle(getString(R.string.title_discover));
            mBtnLeft.setVisibility(View.VISIBLE);
            setLeftButton(R.drawable.selector_camera_bg);
            mBtnLeft.setText("");
            mBtnLeft.setOnClickListener(this);
            mBtnRight.setOnClickListener(this);
        }
        mBtnRight.setVisibility(View.VISIBLE);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_discovery_layout;
    }

    @Override
    protected ProgressBar getProgressBar() {
        if (null == mProgressBar) {
            mProgressBar = (ProgressBar) mView.findViewById(R.id.center_progressbar);
        }
        return mProgressBar;
    }

    @Override
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            // With FOCUS_AFTER_DESCENDANTS the list takes focus only when none of its children
            // want it, so focusable controls inside the rows keep working.
            mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);
        }
        return mListView;
    }

    @Override
    protected MyBaseAdapter getListAdapter() {
        if (null == mListAdapter) {
            // The click listener is created together with the adapter. Its getTaskId() is what
            // LikeEvent and ShieldEvent replies are matched against.
            mListAdapter = new ContentListAdapter(getActivity());
            onActionBtnClickListener = new ContentListItemClickListener(getActivity());
            ((ContentListAdapter) mListAdapter).setOnActionBtnClick(onActionBtnClickListener);
        }
        return mListAdapter;
    }

    @Override
    protected void startItemLoader() {
        super.startItemLoader();
        if (mode == MODE_HOT) {
            LogUtils.d(TAG, "refresh: " + shouldRefresh);
            // Always requests the first page (cursor 0) for the current mode.
            mContentTaskId = HttpController.getContentList(0, getPageSize(), 0, 1, mFeedCat, shouldRefresh);
        } else if (mode == MODE_FRIEND) {
            LogUtils.d(TAG, "refresh: " + shouldRefresh);
            mContentTaskId = HttpController.getContentList(0, getPageSize(), AccountManager.getInstance().getAccount().getUserId(), 2, mFeedCat, shouldRefresh);
        }
        // Cleared so that later loads through this path ask without the refresh flag.
        shouldRefresh = false;
    }

    @Override
    public void nextPage() {
        // Pages by the feed id of the last loaded item. For example, if the last item has feed id
        // 1234, the next 20 are requested from 1234. With an empty list the id is 0 and nothing is
        // requested.
        long lastFeedId = getLastFeedId();
        if (lastFeedId > 0) {
            if (mode == MODE_HOT) {
                mContentTaskId = HttpController.getContentList(lastFeedId, getPageSize(), 0, 1, mFeedCat, true);
            } else if (mode == MODE_FRIEND) {
                mContentTaskId = HttpController.getContentList(lastFeedId, getPageSize(), AccountManager.getInstance().getAccount().getUserId(), 2, mFeedCat, true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The empty text is hidden and both flags are set, so the reply to this reload replaces
        // the list.
        mTvEmpty.setVisibility(View.GONE);
        shouldRefresh = true;
        shouldClear = true;
        super.onRefresh();
    }

    /**
     * 获取服务端条目列表最后一个id，用于分页
     */
    private long getLastFeedId() {
        List<Contents> contentsList = getListAdapter().getItems();
        // Returns 0 for a null or empty list, which nextPage treats as having no cursor.
        return (contentsList != null && !contentsList.isEmpty()) ? contentsList.get(contentsList.size() - 1).getFeedid() : 0;
    }

    @Override
    protected int getPageSize() {
        // A reply of exactly this many items is taken to mean more pages may follow.
        return 20;
    }

    public void onEventMainThread(ContentEvent event) {
        // Drops replies to any request other than the latest one.
        if (event.id != mContentTaskId) return;
        // Clearing happens before the state is checked, so even a failed reply empties the list
        // when a restart was pending.
        if (shouldClear) {
            //              清除列表
            getListAdapter().clearItems();
            getListAdapter().notifyDataSetChanged();
            shouldClear = false;
        }
        switch (event.state) {
            case DataEvent.SUCC:
                ContentDto contentDto = null;
                List<Contents> contentses = null;
                if ((contentDto = event.data) != null) {
                    contentses = contentDto.getResponse();
                }
                // The empty text is shown only when nothing is loaded and this reply adds nothing,
                // for example when a first page returns zero items.
                if (getListAdapter().getCount() == 0 && (contentses == null || contentses.isEmpty())) {
                    mTvEmpty.setVisibility(View.VISIBLE);
                } else {
                    mTvEmpty.setVisibility(View.GONE);
                }
                ((XListView) getListView()).setPullLoadEnable(false);
                setLoadMore(false);
                getListAdapter().addItems(contentses);
                getListAdapter().notifyDataSetChanged();
                if (null != contentses && contentses.size() == getPageSize()) {
                    ((XListView) getListView()).setPullLoadEnable(true);
                    setLoadMore(true);
                }
                break;
            // A failure shows the empty text even if earlier items are still in the list.
            case DataEvent.FAIL:
                mTvEmpty.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void onEventMainThread(LikeEvent event) {
        // Only like replies belonging to this fragment's latest listener task are applied.
        if (event.id == ((ContentListItemClickListener) onActionBtnClickListener).getTaskId()) {
            switch (event.state) {
                case DataEvent.SUCC:
                    LikeDto likeDto = event.data;
                    // A null response means success. The like count comes from the reply, and the
                    // liked state is flipped locally for the item at event.pos.
                    if (likeDto.getResponse() == null) {
                        int position = event.pos;
                        Contents content = (Contents) getListAdapter().getItem(position);
                        if (null != content) {
                            content.setLikes(likeDto.getLikes());
                            content.setIslike(!content.islike());
                            getListAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                case DataEvent.FAIL:
                    ToastUtils.showShort(getActivity(), "网络出错，请稍后再点");
                    break;
            }

        }
    }


    /**
     * Not filtered by task id: any successful delete removes whatever item sits at event.position
     * in this adapter.
     */
    public void onEventMainThread(DeleteContentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (null != content) {
                    ToastUtils.showShort(getActivity(), getString(R.string.delete_success));
                    getListAdapter().remove(content);
                    getListAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * A successful new comment adds one to the count of the item at event.position, with no
     * task-id check.
     */
    public void onEventMainThread(ReleaseCommentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (null != content) {
                    content.setComments(content.getComments() + 1);
                    getListAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * A successful comment deletion subtracts one from the item's comment count.
     */
    public void onEventMainThread(DeleteCommentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (null != content) {
                    content.setComments(content.getComments() - 1);
                    getListAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * After a post, the first page of the current mode is reloaded with the refresh flag set. A
     * fixed size of 20 is used, and shouldClear makes the reply replace the list.
     */
    public void onEventMainThread(ReleaseSuccEvent event) {
        shouldClear = true;
        if (mode == MODE_FRIEND) {
            mContentTaskId = HttpController.getContentList(0, 20, AccountManager.getInstance().getAccount().getUserId(), 2, mFeedCat, true);
        } else {
            mContentTaskId = HttpController.getContentList(0, 20, 0, 1, mFeedCat, true);
        }
    }

    /**
     * A true status removes the shielded item at event.position; otherwise only a failure toast is
     * shown.
     */
    public void onEventMainThread(ShieldEvent event) {
        if (event.id == ((ContentListItemClickListener) onActionBtnClickListener).getTaskId()) {
            ShieldResponse shieldResponse = event.data;
            if (shieldResponse.isStatus()) {
                int position = event.position;
                Contents content = (Contents) getListAdapter().getItem(position);
                if (null != content) {
                    ToastUtils.showShort(getActivity(), "屏蔽成功");
                    getListAdapter().remove(content);
                    getListAdapter().notifyDataSetChanged();
                }
            } else {
                ToastUtils.showShort(getActivity(), "屏蔽失败，请检查网络...");
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab switch reloads the first page of the new mode without the refresh flag.
        // shouldClear makes the reply replace the old tab's items.
        shouldClear = true;
        switch (checkedId) {
            case R.id.rb_hot_discovery:
                mode = MODE_HOT;
                mContentTaskId = HttpController.getContentList(0, getPageSize(), 0, 1, mFeedCat, false);
                MobclickAgent.onEvent(getActivity(), "discover_hot");
                break;
            case R.id.rb_friend_discovery:
                mode = MODE_FRIEND;
                mContentTaskId = HttpController.getContentList(0, getPageSize(), AccountManager.getInstance().getAccount().getUserId(), 2, mFeedCat, false);
                MobclickAgent.onEvent(getActivity(), "discover_myfriends");
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:{
                // The left button picks a photo only in the main feed, where it carries the camera
                // icon.
                if(mFeedCat == 0) {
                    PhotoUtils.pickPhoto(this, "", false);
                    MobclickAgent.onEvent(getActivity(), "discover_sharephoto");
                }
                break;
            }
            case R.id.btn_right:
                // With a plan id the right button picks a photo; otherwise it opens the message
                // popup anchored to the button.
                if(mPlanId > 0) {
                    PhotoUtils.pickPhoto(this, "", false);
                } else {
                    new MsgPopup(getActivity(), view);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. A null path from PhotoUtils means no image was chosen.
        if (resultCode == Activity.RESULT_OK) {
            String file = PhotoUtils.handlePhotoResult(this, data, requestCode, resultCode);
            if (file == null) {
                ToastUtils.showShort(getActivity(), "您未设置任何图片");
            } else {
                Bundle bundle = new Bundle();
                // release_type 0 is sent together with the category and plan ids, so the post is
                // tied to the same feed context.
                bundle.putInt("release_type", 0);
                bundle.putString("file_path", file);
                bundle.putLong("feed_cat", mFeedCat);
                bundle.putLong("plan_id", mPlanId);
                ActivityUtils.startFragment(getActivity(), PublishFragment.class.getName(), bundle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time this page in analytics.
        MobclickAgent.onPageStart("DiscoveryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoveryFragment");
    }
}
