/*
 * List variant of BaseFragment with pull-to-refresh and paging. onViewCreated sets an
 * image-pausing scroll listener and loads when the adapter is empty. Refresh reloads after a
 * delay, and load-more fetches the next page only while the has-more flag is set. Page numbers
 * come from the adapter count at 20 items per page, and onDestroy drops the view, adapter and
 * header references.
 */
package com.alveza.morning.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alveza.morning.utils.TaskExecutor;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

public abstract class BaseListFragment<E> extends BaseFragment implements XListView.IXListViewListener {

    protected ListView mListView;
    protected MyBaseAdapter mListAdapter;
    protected ProgressBar mProgressBar;

    private boolean mLoadMore = false;
    private static final int PAGE_SIZE = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so mView is set and the scroll listener is installed each time a view
        // is created.
        initListView();
        if (getListAdapter().getCount() == 0) {
            startItemLoader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopItemLoader();
    }

    @Override
    public void onDestroy() {
        // Clearing mView here makes a refresh runnable still pending after destruction skip its
        // work.
        resetViewState();
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void resetViewState() {
        mLoadMore = false;
        mListView = null;
        mListAdapter = null;
        mHeaderView = null;
        mView = null;
    }

    private void initListView() {
        if (mView != null) {
            getListView();
            PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
            getListView().setOnScrollListener(scrollListener);
        }
    }

    protected ProgressBar getProgressBar() {
        return null;
    }

    protected void startItemLoader() {
        setLoadMore(false);
    }

    /**
     * 停止加载
     */
    protected void stopItemLoader() {

    }

    protected void nextPage() {

    }

    protected boolean hasMore() {
        return mLoadMore;
    }

    protected void setLoadMore(boolean loadMore) {
        this.mLoadMore = loadMore;
    }

    @Override
    public void onRefresh() {
        // The 1500 ms delay runs on the UI thread, and the mView check skips the reload once
        // onDestroy has cleared the view.
        TaskExecutor.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    startItemLoader();
                    ((XListView) getListView()).stopRefresh();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // With no more pages the footer indicator is stopped at once so it does not keep spinning.
        if (!hasMore()) {
            ((XListView) getListView()).stopLoadMore();
        } else {
            nextPage();
        }
    }

    protected void stopLoadPage() {
        if (getListView() instanceof XListView) {
            // A non-zero offset means items were already shown, so the finished load was a next
            // page; zero means a first load or refresh.
            if (getOffset() > 0) {
                ((XListView) getListView()).stopLoadMore();
            } else {
                ((XListView) getListView()).stopRefresh();
            }
        }
    }

    protected int getNextPage() {
        // Example with 20 per page: 40 items give 40/20+1 = 3, and 45 items give 3 as well, the
        // page holding items 41 to 45.
        return getListAdapter().getCount() / getPageSize() + 1;
    }

    protected int getCurrPage() {
        // Rounds up: 0 items give page 0, 1 to 20 give 1, 40 give 2 and 41 give 3.
        int page = 0;
        int count = getListAdapter().getCount();
        if (count > 0 && count < getPageSize()) {
            page = 1;
        } else if (count >= getPageSize()) {
            int remainder = getListAdapter().getCount() % getPageSize();
            if (remainder == 0) {
                page = getListAdapter().getCount() / getPageSize();
            } else {
                page = getListAdapter().getCount() / getPageSize() + 1;
            }
        }
        return page;
    }

    protected int getOffset() {
        return getListAdapter().getCount();
    }

    protected int getPageSize() {
        return PAGE_SIZE;
    }


    protected abstract MyBaseAdapter getListAdapter();

    protected abstract ListView getListView();

    public interface OnPageLoadListener {
        void onPageLoad(final int current, final int pageSize);
    }

    public class PageScrollListener extends PauseOnScrollListener {

        private OnPageLoadListener mOnPageLoadListener;

        public PageScrollListener(OnPageLoadListener onPageLoadListener) {
            super(ImageLoader.getInstance(), false, true);
            this.mOnPageLoadListener = onPageLoadListener;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (!mLoadMore) {
                return;
            }
            ListView lv = (ListView) view;
            int headCount = lv.getHeaderViewsCount();
            int realCount = totalItemCount - headCount;
            // Header rows are subtracted. Example: one header and 40 data rows give totalItemCount
            // 41 and realCount 40, and the callback fires when the last visible position is 40.
            // The callback repeats on each scroll event while that row stays in view.
            int cur = view.getLastVisiblePosition() - headCount;
            if (realCount > 0 && cur + 1 == realCount) {
                if (mLoadMore) {
                    mOnPageLoadListener.onPageLoad(realCount, getPageSize());
                }
            }
        }
    }

}
