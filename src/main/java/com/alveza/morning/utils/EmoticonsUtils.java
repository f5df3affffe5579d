/*
 * Builds the emoticon keyboard data for comment input. Each call wraps the 24 emoji strings in
 * EmoticonBean objects, in array order, and returns a new EmoticonsKeyboardBuilder holding them as
 * one set titled "表情".
 */
package com.alveza.morning.utils;

import android.content.Context;

import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;
import com.alveza.morning.view.widget.keyboard.utils.EmoticonsKeyboardBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论输入用的表情数据
 */
public class EmoticonsUtils {

    /**
     * Each entry is a UTF-16 escaped string; array order passes unchanged into the set.
     */
    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE14", "\uD83D\uDE2D",
            "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34", "\uD83D\uDE37", "\uD83D\uDC4D", "\uD83D\uDC4F",
            "\uD83D\uDCAA", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83C\uDF39", "\u2600\uFE0F", "\uD83C\uDF19"
    };

    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        List<EmoticonBean> emoticons = new ArrayList<>();
        for (String emoji : EMOJIS) {
            emoticons.add(new EmoticonBean(emoji));
        }
        return new EmoticonsKeyboardBuilder().addEmoticonSet("表情", emoticons);
    }
}
