/*
 * A horizontal row of text tabs, one per emoticon group in the builder, that highlights the tapped
 * tab and passes its index to the registered listeners. setBuilder rebuilds the whole row and
 * highlights tab 0. setToolBtnSelect moves the highlight without notifying anyone, so an outside
 * caller can use it to sync the row.
 */
package com.alveza.morning.view.widget.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveza.morning.view.widget.keyboard.utils.EmoticonsKeyboardBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘底部的表情分组栏
 */
public class EmoticonsToolBarView extends LinearLayout {

    private final List<OnToolBarItemClickListener> mListeners = new ArrayList<>();
    private final List<TextView> mItems = new ArrayList<>();

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        removeAllViews();
        mItems.clear();
        // 16dp of side padding in pixels, so a density of 2.0 gives 32px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < builder.getSetCount(); i++) {
            // A final copy of i is captured by the click listener so each tab reports its own
            // index.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(builder.getSetName(i));
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.parseColor("#666666"));
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToolBtnSelect(position);
                    for (OnToolBarItemClickListener listener : mListeners) {
                        listener.onToolBarItemClick(position);
                    }
                }
            });
            addView(item, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mItems.add(item);
        }
        // With no groups the row is empty and this highlights nothing.
        setToolBtnSelect(0);
    }

    public void setToolBtnSelect(int position) {
        for (int i = 0; i < mItems.size(); i++) {
            // Only the tab at position turns gray; a position outside the range clears every
            // highlight.
            mItems.get(i).setBackgroundColor(i == position ? Color.parseColor("#E5E5E5") : Color.TRANSPARENT);
        }
    }

    public void addOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(int position);
    }
}
