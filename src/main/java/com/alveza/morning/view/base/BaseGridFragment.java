/*
 * Grid variant of BaseFragment: subclasses supply the GridView and adapter. Loading starts
 * whenever a view is created while the adapter is empty and stops in onStop. A has-more flag is
 * kept for paging with 16 items per page.
 */
package com.alveza.morning.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public abstract class BaseGridFragment<E> extends BaseFragment {

    private static final int PAGE_SIZE = 16;

    protected GridView mGridView;
    protected MyBaseAdapter mGridAdapter;

    private boolean mLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super inflates, so on first creation mView is still null and no scroll
        // listener is set; only a recreated view reaches that setup.
        initGridView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An adapter still holding items from an earlier view is kept, so only an empty grid
        // starts loading.
        if (getGridAdapter().getCount() == 0) {
            startItemLoader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopItemLoader();
    }

    private void resetViewState() {
        mLoadMore = false;
        mGridView = null;
        mGridAdapter = null;
        mHeaderView = null;
        mView = null;
    }

    protected void startItemLoader() {
        mLoadMore = false;
    }

    /**
     * 停止加载
     */
    protected void stopItemLoader() {

    }


    protected boolean hasMore() {
        return mLoadMore;
    }

    protected void setLoadMore(boolean loadMore) {
        this.mLoadMore = loadMore;
    }

    private void initGridView() {
        if (mView != null) {
            // The two flags keep images loading during slow scrolls and pause them during flings.
            getGridView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        }
    }

    protected int getPageSize() {
        return PAGE_SIZE;
    }

    protected abstract MyBaseAdapter getGridAdapter();

    protected abstract GridView getGridView();
}
