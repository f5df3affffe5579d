/*
 * Header for photo plans. A check-in tap is handed to an optional listener instead of sending a
 * request, and the unchecked state uses its own button background.
 */
package com.alveza.morning.view.widget.plandetailheader;

import android.content.Context;

import com.alveza.morning.R;

public class PlanDetailPhotoHeaderView extends PlanDetailHeaderView {

    public interface OnPubBtnClickListener {
        public void onPubBtnClick();
    }
    /**
     * Null until set. A tap then does nothing after the base network check.
     */
    private OnPubBtnClickListener onPubBtnClickListener;

    public void setOnPubBtnClickListener(OnPubBtnClickListener onPubBtnClickListener) {
        this.onPubBtnClickListener = onPubBtnClickListener;
    }

    public PlanDetailPhotoHeaderView(Context context, long planId) {
        super(context, planId);
    }

    public void setCheckinView(int keepCheckinNum, int totalCheckinNum, boolean isChecked) {
        super.setCheckinView(keepCheckinNum, totalCheckinNum, isChecked);
        // The base leaves the background untouched when unchecked, so the photo one is set here.
        // The checked background still comes from the base.
        if (!isChecked) {
            mCheckinBg.setBackgroundResource(R.drawable.selector_photo_uncheckin_bg);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.layout_plan_detail_header_photo;
    }

    @Override
    protected void onBtncheckinClick() {
        if (onPubBtnClickListener != null) {
            onPubBtnClickListener.onPubBtnClick();
        }
    }
}
