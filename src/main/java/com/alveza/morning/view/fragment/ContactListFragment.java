/*
 * Finds app users who match the phone's contacts. If the list is empty when loading starts,
 * ContactManager.findAll reads contacts on a background thread. A ContactsEvent then supplies the
 * contacts, whose accounts are joined into one comma-separated query for
 * HttpController.getSearchList. The SearchUserEvent result appends matched users to the adapter.
 * Taps on a row's avatar open that user's homepage, and taps on its follow button toggle
 * following. Events reach the fragment only between EventBus registration in onCreate and
 * unregistration in onDestroy.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Contact;
import com.alveza.morning.controller.bean.UserSimpleProfile;
import com.alveza.morning.controller.bean.UsersDetail;
import com.alveza.morning.controller.event.ContactsEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.SearchUserEvent;
import com.alveza.morning.manager.ContactManager;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.ContactListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 従通讯录找用户, 使用匹配搜索方式
 */
public class ContactListFragment extends BaseListFragment<UserSimpleProfile> implements ContactListAdapter.OnActionBtnClickListener{

    private static final String TAG = ContactListFragment.class.getName();
    /**
     * Stays 1 in this code and is sent as the page number of the search.
     */
    private int page = 1;
    /**
     * Accumulates across ContactsEvents and is never reset here.
     */
    private String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件订阅
        EventBus.getDefault().register(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.header_listview_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is reused across view recreation, so inflation and adapter binding happen only on
        // the first call.
        if (mView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            getListView().setAdapter(getListAdapter());
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.GONE);
        setNavigationTitle(getString(R.string.title_contact));
    }

    @Override
    protected void startItemLoader() {
        super.startItemLoader();
        // Contacts are read only when the adapter has no rows, so a refresh with rows already
        // shown does not reread them; the read runs off the main thread.
        if (getListAdapter().getCount() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContactManager.findAll(getActivity());
                }
            }).start();
        }
    }

    @Override
    protected void nextPage() {
        super.nextPage();
    }

    public int getPage() {
        // Returns a fixed 100 regardless of the page field.
        return 100;
    }

    @Override
    protected ListView getListView() {
        // Looked up once and cached; pull-to-refresh stays on, load-more is off, and XListView
        // callbacks go to this fragment.
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            mListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);
        }
        return mListView;
    }

    @Override
    protected MyBaseAdapter getListAdapter() {
        // Created once, with this fragment as the action listener so onBtnClick gets avatar and
        // follow taps.
        if (mListAdapter == null) {
            mListAdapter = new ContactListAdapter(getActivity());
            ((ContactListAdapter) mListAdapter).setActionBtnClickListener(this);
        }
        return mListAdapter;
    }

    public void onEventMainThread(ContactsEvent event) {
        List<Contact> contacts = event.contacts;
        if (contacts != null) {
            LogUtils.d(TAG, "contacts size: " + contacts.size());
            // Separators go between accounts only, so accounts "111" and "222" give "111,222" with
            // no trailing comma.
            for (int i = 0; i < contacts.size(); i++) {
                if (i == (contacts.size() - 1)) {
                    query = query + contacts.get(i).getAccount();
                } else {
                    query = query + contacts.get(i).getAccount() + ",";
                }
            }
            HttpController.getSearchList( query, getPageSize(), page);
        }
    }

    public void onEventMainThread(SearchUserEvent event) {
        // SUCC appends results and FAIL shows a toast; any other state is ignored.
        switch (event.state){
            case DataEvent.SUCC: // 1:获取数据成功-进行相关逻辑操作
                UsersDetail usersDetail = event.data;
                // On SUCC, event.data is dereferenced directly, so it must be non-null.
                List<Contact> searchedContacs = usersDetail.getResponse();

                if ((searchedContacs != null) && (searchedContacs.size() > 0)) {
                    getListAdapter().addItems(searchedContacs);
                }
                // 数据类别改变，自动触发更新
                getListAdapter().notifyDataSetChanged();
                if ((searchedContacs != null) && (searchedContacs.size() == getPageSize())) {
                }
                break;
            case DataEvent.FAIL: // 获取数据网络错误
                ToastUtils.showShort(getActivity(), "匹配搜索列表失败（网络）");
                break;
        }
    }

    @Override
    public void onBtnClick(View view, Contact contact, int position) {
        switch(view.getId()) {
            case R.id.uavatar:
                Bundle args = new Bundle();
                args.putInt("user_id", contact.getUserid());
                ActivityUtils.startFragment(getActivity(),UserHomepageFragment.class.getName(), args);
                break;
            case R.id.tv_follow:
                // Relation 0 sends follow and sets 1; 1 or 2 send unfollow and set 0. The row and
                // toast change as soon as the request is issued, without waiting for a reply.
                // Other values leave the relation as it is.
                switch (contact.getRelation()) {
                    case 0: // 未关注
                        HttpController.follow(AccountManager.getInstance().getAccount().getUserId(),contact.getUserid());
                        contact.setRelation(1);
                        ToastUtils.showShort(getActivity(), getString(R.string.follow_success));
                        break;
                    case 1:
                    case 2: // 已关注
                        HttpController.unfollow(AccountManager.getInstance().getAccount().getUserId(),contact.getUserid());
                        contact.setRelation(0);
                        ToastUtils.showShort(getActivity(), getString(R.string.unfollow_success));
                        break;
                }
                getListAdapter().notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
