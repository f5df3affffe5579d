/*
 * Shows a pull-to-refresh list of message profiles, either comments or likes, with the kind taken
 * from the "msg_type" argument. startItemLoader requests the first page with cursor 0, and
 * nextPage passes the comment id or like id of the last loaded item. Both requests go through
 * HttpController, and results come back as a MsgProfileEvent on EventBus. onEventMainThread clears
 * the adapter only when a refresh set the clear flag, appends the page, and allows loading more
 * only when a full page arrived. Tapping a row opens the feed detail, and tapping an avatar opens
 * that user's homepage.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.MsgProfile;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.MsgProfileEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.adapter.MsgProfileListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MsgProfileListFragment extends BaseListFragment<MsgProfile> implements MsgProfileListAdapter.OnActionBtnClickLisener {
    private static final String TAG = MsgProfileListFragment.class.getName();

    private TextView mTvEmpty;
    /**
     * Only a starting value: onCreate always replaces it from the arguments. If the key is absent,
     * getInt yields 0, which matches neither case in onViewCreated's switch.
     */
    private int mMsgType = 2;
    /**
     * Set by onRefresh so the next successful response replaces the list instead of appending to
     * it. It is reset only after being consumed.
     */
    private boolean clear = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before any request is sent, or MsgProfileEvent results would
        // not reach this fragment. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mMsgType = getArguments().getInt("msg_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view reuses the same list, adapter and
        // loaded items.
        if(mView == null){
            mView = inflater.inflate(R.layout.header_listview_layout, null);
            mTvEmpty = (TextView)mView.findViewById(R.id.tv_empty);
            // getListView looks the list up in mView, so it can only run after inflation.
            getListView().setAdapter(getListAdapter());
            super.onCreateView(inflater,container,savedInstanceState);
        }
        return mView;
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnRight.setVisibility(View.GONE);

        // 2: comments, 1: likes
        switch (mMsgType) {
            case 2:
                setNavigationTitle(getString(R.string.title_msg_comment));
                mTvEmpty.setText("目前没有评论,下拉刷新看看");
                break;
            case 1:
                setNavigationTitle(getString(R.string.title_msg_like));
                mTvEmpty.setText("目前没有赞,下拉刷新看看");
                break;
        }
    }

    @Override
    protected void startItemLoader() {
        super.startItemLoader();
        // A cursor of 0 asks for the first page.
        HttpController.getMsgProfiles(AccountManager.getInstance().getAccount().getUserId(),mMsgType,0,getPageSize());
    }

    @Override
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            // Lets child views inside rows take focus before the list itself does.
            mListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The adapter does not count header rows, so they are subtracted. For example,
                    // with one header view, tapping list position 1 selects adapter item 0.
                    pos = pos - mListView.getHeaderViewsCount();
                    MsgProfile profile = ((MsgProfileListAdapter) getListAdapter()).getItem(pos);
                    long contentId = profile.getFeedid();
                    Bundle bundle = new Bundle();
                    bundle.putLong("feed_id",contentId);
                    ActivityUtils.startFragment(getActivity(), ContentDetailFragment.class.getName(),bundle);
                }
            });
        }
        return mListView;
    }

    @Override
    protected MyBaseAdapter<MsgProfile> getListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new MsgProfileListAdapter(getActivity());
            ((MsgProfileListAdapter)mListAdapter).setOnActionBtnClickLisener(this);
        }
        return mListAdapter;
    }

    @Override
    public void onRefresh() {
        // Set before calling super so the response handled in onEventMainThread clears the old
        // items.
        clear = true;
        super.onRefresh();
    }

    @Override
    public void nextPage() {
        // The cursor stays 0 when the list is empty. Otherwise it is the last item's comment id
        // (type 2) or like id (type 1). For example, if the last comment has id 57, 57 is sent.
        long orgid = 0;
        List<MsgProfile> profileList = getListAdapter().getItems();
        if(profileList!=null&&profileList.size()>0){
            MsgProfile profile = profileList.get((profileList.size()-1));
            if(mMsgType==2){
                orgid = profile.getCommentid();
            }else if (mMsgType==1){
                orgid = profile.getLikeid();
            }
        }
        HttpController.getMsgProfiles(AccountManager.getInstance().getAccount().getUserId(),mMsgType,orgid,getPageSize());
    }


    public void onEventMainThread(MsgProfileEvent event) {
        if (event.state == DataEvent.SUCC) {
            List<MsgProfile> msgProfileList = event.data;
            ((XListView) getListView()).setPullLoadEnable(false);
            setLoadMore(false);
            // Clearing happens even when the refreshed page is empty, so a refresh that returns
            // nothing empties the list and shows the hint.
            if(clear){
                getListAdapter().clearItems();
                getListAdapter().notifyDataSetChanged();
                clear = false;
            }
            if(msgProfileList!=null&&msgProfileList.size()>0){
                getListAdapter().addItems(msgProfileList);
                getListAdapter().notifyDataSetChanged();
                if(msgProfileList.size()==getPageSize()){
                    ((XListView) getListView()).setPullLoadEnable(true);
                    setLoadMore(true);
                }
            }

            // The empty hint depends on the adapter's total count, not just on this page.
            if(getListAdapter().getCount()==0){
                mTvEmpty.setVisibility(View.VISIBLE);
            }else{
                mTvEmpty.setVisibility(View.GONE);
            }
        } else {
            // On failure nothing is changed. If a refresh failed, clear stays true, so the next
            // successful response still clears the list.
            LogUtils.d(TAG, "get msg profiles fail.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start here is paired with page end in onPause under the same name.
        MobclickAgent.onPageStart("msg_favour_comment_list");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("msg_favour_comment_list");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAvatarClick(MsgProfile msgProfile) {
        // The homepage receives the clicked profile's user id under "user_id".
        Bundle bundle = new Bundle();
        bundle.putInt("user_id",msgProfile.getUserid());
        ActivityUtils.startFragment(getActivity(),UserHomepageFragment.class.getName(),bundle);
    }
}
