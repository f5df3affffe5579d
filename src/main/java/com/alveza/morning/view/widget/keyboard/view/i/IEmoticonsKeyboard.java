/*
 * Declares a keyboard that takes its configuration as an EmoticonsKeyboardBuilder through
 * setBuilder.
 */
package com.alveza.morning.view.widget.keyboard.view.i;

import com.alveza.morning.view.widget.keyboard.utils.EmoticonsKeyboardBuilder;

public interface IEmoticonsKeyboard {

    void setBuilder(EmoticonsKeyboardBuilder builder);
}
