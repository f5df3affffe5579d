/*
 * Builds an AlertDialog listing the given strings, with a title only when one is given, and shows
 * it at once; tapping an item closes the dialog and hands that item's text to the callback.
 */
package com.alveza.morning.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 列表选择对话框
 */
public class Dialog {

    public interface DialogItemClickListener {
        void confirm(String result);
    }

    /**
     * @param type 保留参数（调用方传 1）
     */
    public static void showListDialog(Context context, String title, int type, final String[] items,
                                      final DialogItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // TextUtils.isEmpty covers both null and empty, so either leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before calling back, and a null listener only closes the dialog; which
                // indexes the same items array passed to setItems, so the lookup stays in range.
                dialog.dismiss();
                if (listener != null) {
                    listener.confirm(items[which]);
                }
            }
        });
        builder.show();
    }
}
