/*
 * Callbacks for an emoticon item click, a page change to a position, and an item that fails to
 * display.
 */
package com.alveza.morning.view.widget.keyboard.view.i;

import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;

public interface IView {

    void onItemClick(EmoticonBean bean);

    void onPageChangeTo(int position);

    void onItemDisplayError(EmoticonBean emoticonBean);
}
