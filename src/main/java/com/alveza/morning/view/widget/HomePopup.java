/*
 * Builds a three-item menu popup and shows it under an anchor view as soon as it is constructed.
 * The constructor must inflate first, then wire the listeners, then create and show the window,
 * since that last step wraps the inflated content. Clicking an item opens the matching fragment
 * through ActivityUtils and then closes the popup.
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
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ScreenTools;
import com.alveza.morning.view.fragment.CountDownFragment;
import com.alveza.morning.view.fragment.HabitPlanListFragment;
import com.alveza.morning.view.fragment.RemindFragment;

/**
 * 描述: 首页点击按钮弹出式窗口
 */
public class HomePopup implements View.OnClickListener {
  private Context context;
  private PopupWindow popupWindow;
  private ViewGroup contentView;
  private View view;
  private View plan;
  private View notification;
  private View countdown;

  public HomePopup(Context context, View view) {
    this.context = context;
    this.view = view;
    initUI();
    initListener();
    initPopupWindow(context);
  }

  /**
   * Runs during construction, so the anchor should already be laid out for its width to count in
   * the offset. The cast requires the context to be an Activity.
   */
  private void initPopupWindow(Context context) {
    // Wrap-content size, and focusable true, so the popup takes key and touch focus while shown.
    popupWindow = new PopupWindow(contentView,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(false);
    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each touch to the popup's normal handling.
        return false;
      }
    });
    popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menulist));
    // Moves the popup left by half the screen width minus half the anchor width. Example: a 1080
    // px screen and a 100 px anchor give 490, passed to showAsDropDown as -490.
    int xoffInPixels = ScreenTools.getScreenWidth((Activity) context) / 2 - view.getWidth() / 2;
    popupWindow.update();
    popupWindow.showAsDropDown(view, -xoffInPixels, 0);
  }

  private void initListener() {
    plan.setOnClickListener(this);
    notification.setOnClickListener(this);
    countdown.setOnClickListener(this);
  }

  private void initUI() {
    contentView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup_home, null, true);
    plan = contentView.findViewById(R.id.ll_plan);
    notification = contentView.findViewById(R.id.ll_notification);
    countdown = contentView.findViewById(R.id.ll_countdown);
  }

  @Override
  public void onClick(View view) {
    // Only the plan item logs an analytics event. The popup is dismissed after any click,
    // including ids not listed here.
    switch (view.getId()) {
      case R.id.ll_plan://新建计划
        ActivityUtils.startFragment(context, HabitPlanListFragment.class.getName(), null);
        MobclickAgent.onEvent(context, "home_add_planlist");
        break;
      case R.id.ll_notification://提醒事项
        ActivityUtils.startFragment(context, RemindFragment.class.getName(), null);
        break;
      case R.id.ll_countdown://倒计时
        ActivityUtils.startFragment(context, CountDownFragment.class.getName(), null);
        break;
      default:
        break;
    }
    popupWindow.dismiss();
  }
}
