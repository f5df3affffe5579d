/*
 * Renders one grid cell per calendar day for drink check-in statistics, reusing the item list and
 * context of CheckinStatisGridAdapter. Days of zero or less are kept as invisible placeholders.
 * Future days show a grey cup, and days whose check-in succeeded show a selected mark. Any other
 * day shows a water bar whose height grows with the check count, plus the count itself.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.CheckinStatisItem;
import com.alveza.morning.utils.ScreenTools;

public class DrinkStatisGridAdapter extends CheckinStatisGridAdapter
{
	private float maxWHeight;

	public DrinkStatisGridAdapter(Context context)
	{
		super(context);
		// This is the full water bar height: 20dp converted to pixels. setHeight reaches it at 8
		// checks.
		maxWHeight = ScreenTools.dip2px(mContext,20);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CheckinStatisItem item = mItems.get(position);

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drink_statis, null);
			holder = new Holder();
			holder.mTvDay = (TextView) convertView.findViewById(R.id.tv_day);
			holder.mIvCheck = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.mWater = convertView.findViewById(R.id.water);
			holder.mCheckinNum = (TextView) convertView.findViewById(R.id.tv_checkin_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		int day = item.getDay();
		// INVISIBLE rather than GONE keeps the placeholder's grid slot, so real days stay in their
		// columns. A recycled cell must be set back to VISIBLE for real days.
		if (day > 0) {
			convertView.setVisibility(View.VISIBLE);
			holder.mTvDay.setText("" + day);
			if (item.isFuture()) {
				holder.mWater.setVisibility(View.GONE);
				holder.mIvCheck.setImageResource(R.drawable.bg_cup_check_g);
				holder.mCheckinNum.setText("");
			} else {
				if (item.isCheckSucceed()) {
					holder.mWater.setVisibility(View.GONE);
					holder.mIvCheck.setImageResource(R.drawable.bg_selected);
					holder.mCheckinNum.setText("");
				} else {
					holder.mWater.setVisibility(View.VISIBLE);
					holder.mIvCheck.setImageResource(R.drawable.bg_cup_check);
					setHeight(item.getCheckNum(), holder.mWater);
					// A count of zero shows no number, only an empty cup.
					holder.mCheckinNum.setText(item.getCheckNum() > 0 ? "" + item.getCheckNum() : "");
				}
				holder.mIvCheck.setVisibility(View.VISIBLE);
			}
		} else {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private void setHeight(int checkNum,View waterView){
		// Each check adds one eighth of the maximum height. For example, if maxWHeight is 40px, 3
		// checks give 15px and 9 checks give 45px, which is then capped to 40px.
		int height= (int)( checkNum * (maxWHeight / 8 ) );
		if(height >= maxWHeight) height = (int)maxWHeight;
		// This cast requires the water view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)waterView.getLayoutParams();
		params.height = height;
		waterView.setLayoutParams(params);
	}

	static class Holder
	{
		public TextView mTvDay;
		public ImageView mIvCheck;
		public View mWater;
		public TextView mCheckinNum;//喝水次数
	}
}
