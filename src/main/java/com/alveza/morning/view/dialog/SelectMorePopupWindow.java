package com.alveza.morning.view.dialog;

import android.widget.PopupWindow;

/**
 * 二维码页“更多”弹出菜单（UserScanCodeFragment 只调用 dismiss()）
 */
public class SelectMorePopupWindow extends PopupWindow {
}
