/*
 * Shows a paged list of articles for one plan, pulled from HttpController and delivered back
 * through EventBus as ArticlesEvent. startItemLoader clears the adapter and asks for the first
 * page, and nextPage asks for the page after getCurrPage(). Each event adds a blank Article
 * wherever the category changes, then replaces or appends the adapter items. Load-more is only
 * enabled when a page comes back full. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Article;
import com.alveza.morning.controller.event.ArticlesEvent;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.adapter.ArticleListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends BaseListFragment<Article> {
    private static final String TAG = ArticleListFragment.class.getName();
    /**
     * Category of the last article handled; it is kept across pages so a page that continues the
     * same category gets no new separator.
     */
    private int mLastShowType = 0;
    private long mPlanId;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; "title" has a default, and "plan_id" defaults to 0
        // when absent.
        mTitle = (getArguments().getString("title", "阅读推荐"));
        mPlanId = getArguments().getLong("plan_id");
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_article_list_layout, null);
            getListView().setAdapter(getListAdapter());
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.GONE);
        setNavigationTitle(mTitle);
    }

    @Override
    protected void startItemLoader() {
        super.startItemLoader();
        getListAdapter().clearItems();
        HttpController.getArticles(mPlanId, 2, 1, getPageSize());
    }

    @Override
    protected ArticleListAdapter getListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new ArticleListAdapter(getActivity());
        }
        return (ArticleListAdapter) mListAdapter;
    }

    @Override
    protected XListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            // The casts below assume the layout's list_view is an XListView; load-more stays off
            // until a full page arrives.
            mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows shift the positions, so the header count is subtracted to get
                    // the adapter index.
                    int index = position - mListView.getHeaderViewsCount();
                    Article article = getListAdapter().getItem(index);
                    // Items whose category is 0 do not open the browser.
                    if (article.getShowcat() != 0) {
                        BrowserActivity.launch(getActivity(), article.getArticleurl(), article.getTitle());
                    }
                }
            });
        }
        return (XListView) mListView;
    }

    public void onEventMainThread(ArticlesEvent event) {
        List<Article> articles = event.data;
        // Load-more is turned off first so that an empty or short page leaves it off.
        setLoadMore(false);
        getListView().setPullLoadEnable(false);
        if (articles == null || articles.isEmpty()) {
            return;
        }

        List<Article> newslist = new ArrayList<Article>();
        for (Article article : articles) {
            // A blank Article is inserted before each change of category. For example, categories
            // 1, 1, 2 after a last category of 0 give blank, a, a, blank, a.
            if (mLastShowType != article.getShowcat()) {
                newslist.add(new Article());
                mLastShowType = article.getShowcat();
            }
            newslist.add(article);
        }

        // Page 0 replaces the list and later pages are appended.
        if (getCurrPage() == 0) {
            getListAdapter().setItems(newslist);
        } else {
            getListAdapter().addItems(newslist);
        }
        getListAdapter().notifyDataSetChanged();

        // A page holding exactly getPageSize() items suggests more remain, so pull-to-load is
        // enabled again.
        if (articles.size() == getPageSize()) {
            getListView().setPullLoadEnable(true);
            setLoadMore(true);
        }
    }

    @Override
    protected void nextPage() {
        super.nextPage();
        HttpController.getArticles(mPlanId, 2, getCurrPage() + 1, getPageSize());
    }


    @Override
    public void onRefresh() {
        super.onRefresh();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and ended in onPause under the same page name, so the analytics page time
        // covers only the time the fragment is visible.
        MobclickAgent.onPageStart("check_plan_articlelist");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("check_plan_articlelist");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
