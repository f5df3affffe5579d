/*
 * Builds a two-item menu popup and shows it under an anchor view as soon as it is constructed. It
 * inflates the layout, wires the listeners, then opens the window. Adding a friend opens
 * AddFriendFragment, and scanning launches CaptureActivity. Either choice closes the popup and
 * logs its own analytics event.
 */
package com.alveza.morning.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.qrcodescan.CaptureActivity;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ScreenTools;
import com.alveza.morning.view.fragment.AddFriendFragment;

/**
 * 描述: 消息页面点击按钮弹出式窗口
 */
public class MsgPopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private View view;
    private View addFriend;
    private View scan;

    public MsgPopup(Context context, View view) {
        this.context = context;
        this.view = view;
        initUI();
        initListener();
        initPopupWindow();
    }

    /**
     * The anchor must be laid out when this runs, and the context must be an Activity because of
     * the cast. Outside-touch behavior is left at its default.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menulist));
        int xoffInPixels = ScreenTools.getScreenWidth((Activity) context) / 2 - view.getWidth() / 2;
        // Half the screen width minus half the anchor width is passed through ScreenTools.px2dip,
        // then negated as the x offset.
        int xoffInDip = ScreenTools.px2dip(context, xoffInPixels);
        popupWindow.update();
        popupWindow.showAsDropDown(view, -xoffInDip, 0);
    }

    private void initListener() {
        addFriend.setOnClickListener(this);
        scan.setOnClickListener(this);
    }

    private void initUI() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_msg, null);
        addFriend = contentView.findViewById(R.id.ll_addFriend_popu);
        scan = contentView.findViewById(R.id.ll_scan_popu);
    }


    @Override
    public void onClick(View view) {
        // Only the two listed ids dismiss the popup. Any other id leaves it open.
        switch (view.getId()) {
            case R.id.ll_addFriend_popu:
                //添加朋友
                ActivityUtils.startFragment(context, AddFriendFragment.class.getName(), null);
                popupWindow.dismiss();
                MobclickAgent.onEvent(context,"message_add_newfriend");
                break;
            case R.id.ll_scan_popu:
                CaptureActivity.launch(context);
                popupWindow.dismiss();
                MobclickAgent.onEvent(context,"message_add_scanQRcode");
                break;
            default:
                break;
        }
    }
}
