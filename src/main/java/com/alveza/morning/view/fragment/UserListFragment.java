/*
 * Shows a paged list of the users that a given user follows, or of that user's followers, chosen
 * by the "mode" argument. Each HttpController list call returns a task id stored in mTaskId, and
 * the UserListEvent answers arrive through EventBus on the main thread. Only the event whose id
 * matches is applied. A successful non-empty answer appends rows and advances page. Load-more is
 * enabled only when a full page came back. Row buttons either open the tapped user's homepage or
 * show a follow or unfollow dialog, which sends the request and updates the row locally.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.UserSimpleProfile;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.UserListEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.UserListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 用户列表
 */
public class UserListFragment extends BaseListFragment<UserSimpleProfile> implements UserListAdapter.OnActionBtnClickListener {
    /**
     * Values of the "mode" argument. They choose the title, the empty-state text and which list
     * request is made, and they are passed on to the adapter.
     */
    public static final int MODE_FOLLOWED = 0; //我关注列表
    public static final int MODE_FOLLOWER = 1; //我粉丝列表
    private int mMode; //列表模式
    private int mUserId;  //用户id
    /**
     * One-based number of the next page to request. It advances only after a success that returns
     * at least one user, and onRefresh sets it back to 1.
     */
    private int page = 1;
    private TextView mTvEmpty;
    /**
     * Id returned by the latest list call. onEventMainThread drops any UserListEvent with a
     * different id, so answers to older requests or to other list instances are ignored.
     */
    private int mTaskId; //本列表当前请求的任务id，其他列表的结果不在此处理

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving for the whole
        // fragment lifetime, even while its view is not shown.
        EventBus.getDefault().register(this);
        // Both arguments are read with getInt, so a missing key gives 0; a missing mode therefore
        // behaves as MODE_FOLLOWED.
        mUserId = getArguments().getInt("user_id");
        mMode = getArguments().getInt("mode");
    }

    @Override
    public int getResourceId() {
        return R.layout.header_listview_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView survives view recreation. Views are looked up and the adapter attached only on the
        // first call, and later calls return the same view.
        if (null == mView) {
            super.onCreateView(inflater, container, savedInstanceState);
            getListView().setAdapter(getListAdapter());
            mTvEmpty = (TextView) mView.findViewById(R.id.tv_empty);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.GONE);
        switch (mMode) {
            case MODE_FOLLOWED:
                setNavigationTitle(getString(R.string.title_followed));
                // The empty-state wording differs when the listed user is the signed-in account.
                if (mUserId == AccountManager.getInstance().getAccount().getUserId()) {
                    mTvEmpty.setText("您当前没有关注任何人，快去关注别人吧！");
                } else {
                    mTvEmpty.setText("该用户还没有关注任何人，向他推荐几个好友吧！");
                }
                break;
            case MODE_FOLLOWER:
                setNavigationTitle(getString(R.string.title_followers));
                if (mUserId == AccountManager.getInstance().getAccount().getUserId()) {
                    mTvEmpty.setText("您当前没有任何粉丝，快去求关注吧！");
                } else {
                    mTvEmpty.setText("还没有人关注该用户，你可以做第一个哦！");
                }
                break;
        }

    }

    @Override
    protected void startItemLoader() {
        super.startItemLoader();
        switch (mMode) {
            case MODE_FOLLOWED:
                // Each request overwrites mTaskId, so only the result of the most recent request
                // will be applied.
                mTaskId = HttpController.getFollowedList(mUserId, page, getPageSize());
                break;
            case MODE_FOLLOWER:
                mTaskId = HttpController.getFansList(mUserId, page, getPageSize());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page is reset before the base refresh runs, so the next request asks for page 1 and its
        // success clears the old rows.
        page = 1;
        super.onRefresh();
    }

    /*加载下一页*/
    @Override
    protected void nextPage() {
        // Requests the page held in page, which the last non-empty success already advanced.
        super.nextPage();
        switch (mMode) {
            case MODE_FOLLOWED:
                mTaskId = HttpController.getFollowedList(mUserId, page, getPageSize());
                break;
            case MODE_FOLLOWER:
                mTaskId = HttpController.getFansList(mUserId, page, getPageSize());
                break;
        }
    }

    @Override
    protected ListView getListView() {
        // Created on first use. The cast requires list_view in the layout to be an XListView.
        // Pull-to-refresh is on from the start, and load-more stays off until a full page arrives.
        if (null == mListView) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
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
            mListAdapter = new UserListAdapter(getActivity());
            ((UserListAdapter) mListAdapter).setmMode(mMode);
            ((UserListAdapter) mListAdapter).setActionBtnClickListener(this);
            // Relation display is hidden only when the list belongs to someone other than the
            // signed-in account.
            if (mUserId != AccountManager.getInstance().getAccount().getUserId()) {
                ((UserListAdapter) mListAdapter).setHideRelation(true);
            }
        }
        return mListAdapter;
    }

    /**
     * EventBus回调
     */
    public void onEventMainThread(UserListEvent event) {
        // Answers to other requests are ignored. Only DataEvent.SUCC is handled, so a failed
        // request leaves the rows and page unchanged.
        if (event.id != mTaskId) return;
        switch (event.state) {
            case DataEvent.SUCC:
                // Load-more is turned off first and turned back on only for a full page, so a
                // short or empty page ends pagination.
                setLoadMore(false);
                ((XListView) (getListView())).setPullLoadEnable(false);
                // A first-page result replaces the existing rows; later pages append to them.
                if (page == 1) {
                    getListAdapter().clearItems();
                }
                List<UserSimpleProfile> userSimpleProfileList = null;
                if (event.data != null) {
                    userSimpleProfileList = event.data.getResponse();
                }
                if (userSimpleProfileList != null && userSimpleProfileList.size() > 0) {
                    mTvEmpty.setVisibility(View.GONE);
                    getListAdapter().addItems(userSimpleProfileList);
                    // Example: with a page size of 20, a response of 20 users turns load-more back
                    // on and page goes from 1 to 2. A response of 7 users still moves page to 2
                    // but leaves load-more off.
                    if (userSimpleProfileList.size() == getPageSize()) {
                        setLoadMore(true);
                        ((XListView) (getListView())).setPullLoadEnable(true);
                    }
                    page++;
                } else {
                    // The empty-state text appears only when the first page is empty; an empty
                    // later page keeps the rows already shown.
                    if (page == 1) {
                        mTvEmpty.setVisibility(View.VISIBLE);
                    }
                }
                getListAdapter().notifyDataSetChanged();
                break;
        }
    }


    @Override
    public void onActionClick(View view, final UserSimpleProfile userSimpleProfile) {
        // The relation value chooses the dialog: 0 offers to follow, while 1 and 2 offer to
        // unfollow, with different local updates.
        final int relation = userSimpleProfile.getRelation();
        switch (view.getId()) {
            // Opens the tapped user's homepage, passing their id under the same "user_id" key this
            // fragment reads.
            case R.id.img_user_avatar:
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", userSimpleProfile.getUserid());
                ActivityUtils.startFragment(getActivity(), UserHomepageFragment.class.getName(), bundle);
                break;
            case R.id.tv_follow:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                switch (relation) {
                    case 0:
                        builder.setTitle("是否关注此人?");
                        builder.setNegativeButton(getString(R.string.dialog_button_cancle), null);
                        builder.setPositiveButton(getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The follow call's result is not checked here. The row is set to
                                // relation 2 and the success toast is shown at once; a later tap
                                // on that row then takes the unfollow case.
                                HttpController.follow(AccountManager.getInstance().getAccount().getUserId(), userSimpleProfile.getUserid());
                                userSimpleProfile.setRelation(2);
                                ToastUtils.showShort(getActivity(), getString(R.string.follow_success));
                                getListAdapter().notifyDataSetChanged();
                            }
                        });
                        break;
                    case 1:
                        builder.setTitle("确定不再关注此人?");
                        builder.setNegativeButton(getString(R.string.dialog_button_cancle), null);
                        builder.setPositiveButton(getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HttpController.unfollow(AccountManager.getInstance().getAccount().getUserId(), userSimpleProfile.getUserid());
                                // With relation 1 the row is removed from the adapter's item list
                                // in either mode.
                                getListAdapter().getItems().remove(userSimpleProfile);
                                ToastUtils.showShort(getActivity(), getString(R.string.unfollow_success));
                                getListAdapter().notifyDataSetChanged();
                            }
                        });
                        break;
                    case 2:
                        builder.setTitle("确定不再关注此人?");
                        builder.setNegativeButton(getString(R.string.dialog_button_cancle), null);
                        builder.setPositiveButton(getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HttpController.unfollow(AccountManager.getInstance().getAccount().getUserId(), userSimpleProfile.getUserid());
                                // With relation 2 the row is removed only from the followed list.
                                // In the follower list it stays, and its relation drops to 0 so
                                // its button offers to follow again.
                                if (mMode == MODE_FOLLOWED) {
                                    getListAdapter().remove(userSimpleProfile);
                                } else {
                                    userSimpleProfile.setRelation(0);
                                }
                                ToastUtils.showShort(getActivity(), getString(R.string.unfollow_success));
                                getListAdapter().notifyDataSetChanged();
                            }
                        });
                        break;
                    default:
                        break;
                }
                final AlertDialog alertDialog = builder.create();
                // Tapping outside the dialog or pressing cancel closes it without sending any
                // request.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report page start and end under the same name, so the analytics
        // timing covers only the visible period.
        MobclickAgent.onPageStart("me_following_followers"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me_following_followers");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
