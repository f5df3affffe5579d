/*
 * A seven-column grid that shows the emoticons of one group from the builder and forwards taps to
 * the registered IView listeners. setBuilder selects group 0. setPageSelect points the adapter's
 * backing list at another group and tells the listeners which page is now shown. Each cell is a
 * TextView holding the emoticon's content text.
 */
package com.alveza.morning.view.widget.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;
import com.alveza.morning.view.widget.keyboard.utils.EmoticonsKeyboardBuilder;
import com.alveza.morning.view.widget.keyboard.view.i.IView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：显示当前分组的表情，点击通知 IView
 */
public class EmoticonsPageView extends GridView implements AdapterView.OnItemClickListener {

    private final List<IView> mListeners = new ArrayList<>();
    /**
     * List of the current group, read by both the adapter and the click handler. It is the
     * builder's own list for that group.
     */
    private List<EmoticonBean> mEmoticons = new ArrayList<>();
    private EmoticonsKeyboardBuilder mBuilder;
    private final EmoticonAdapter mAdapter = new EmoticonAdapter();

    public EmoticonsPageView(Context context) {
        this(context, null);
    }

    public EmoticonsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        // A transparent selector removes the default press highlight on cells.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        mBuilder = builder;
        setPageSelect(0);
    }

    /**
     * 显示第 position 组表情
     */
    public void setPageSelect(int position) {
        // A missing builder or a bad position leaves the current page unchanged; with 3 groups,
        // position 3 does nothing.
        if (mBuilder == null || position < 0 || position >= mBuilder.getSetCount()) {
            return;
        }
        mEmoticons = mBuilder.getEmoticons(position);
        // Needed because the adapter reads mEmoticons directly and only redraws when notified.
        mAdapter.notifyDataSetChanged();
        for (IView listener : mListeners) {
            listener.onPageChangeTo(position);
        }
    }

    public void addIViewListener(IView listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header views, so the click position maps straight into mEmoticons.
        EmoticonBean bean = mEmoticons.get(position);
        for (IView listener : mListeners) {
            listener.onItemClick(bean);
        }
    }

    private class EmoticonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEmoticons.size();
        }

        @Override
        public EmoticonBean getItem(int position) {
            return mEmoticons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when one is given; every cell is created below as a
            // TextView, so the cast holds. The cell height is 44dp in pixels, so a density of 2.0
            // gives 88px.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(24);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (44 * getResources().getDisplayMetrics().density)));
            }
            tv.setText(mEmoticons.get(position).getContent());
            return tv;
        }
    }
}
