/*
 * Collects emoticon groups in the order they are added, in two parallel lists, so index i in each
 * refers to the same group.
 */
package com.alveza.morning.view.widget.keyboard.utils;

import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘的数据：若干组表情，每组一个名称（显示在工具栏）
 */
public class EmoticonsKeyboardBuilder {

    private final List<String> mSetNames = new ArrayList<>();
    private final List<List<EmoticonBean>> mSets = new ArrayList<>();

    public EmoticonsKeyboardBuilder addEmoticonSet(String name, List<EmoticonBean> emoticons) {
        mSetNames.add(name);
        // A null list becomes an empty one, so getEmoticons never returns null. Duplicate names
        // are kept as separate groups.
        mSets.add(emoticons != null ? emoticons : new ArrayList<EmoticonBean>());
        return this;
    }

    public int getSetCount() {
        return mSets.size();
    }

    public String getSetName(int position) {
        // The position must be in 0 to getSetCount()-1; the list throws for any other value.
        return mSetNames.get(position);
    }

    public List<EmoticonBean> getEmoticons(int position) {
        return mSets.get(position);
    }
}
