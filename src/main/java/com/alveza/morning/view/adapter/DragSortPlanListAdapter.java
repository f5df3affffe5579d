/*
 * Shows plan names in list rows and sends a tap on a row's remove icon to a registered callback.
 * getView stores a Holder on both the row and its remove icon, and refreshes the holder's position
 * on every bind. This lets onClick map the tapped icon back to the current Plan. Removal by
 * position or by plan id edits the backing list in place and then calls notifyDataSetChanged.
 * removePlanData first asks PlanController to delete the plan, then drops the row.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DragSortPlanListAdapter extends MyBaseAdapter<Plan> implements View.OnClickListener
{
	private Context mContext;
	private List<Plan> mItems = new ArrayList<Plan>();
	private OnBtnClickInterface mOnBtnClickInterface;

	public DragSortPlanListAdapter(Context context)
	{
		this.mContext = context;
	}

	public void setmOnBtnClickInterface(OnBtnClickInterface mOnBtnClickInterface) {
		this.mOnBtnClickInterface = mOnBtnClickInterface;
	}

	@Override
	public void setItems(List<Plan> items)
	{
		// The caller's list is kept by reference, not copied, so later adds and removes here also
		// change that list. A null argument empties the current list instead of replacing it.
		if (items == null) mItems.clear();
		else mItems = items;
	}

	@Override
	public void addItems(List<Plan> items)
	{
		// Null or empty input is ignored. None of the add methods notify the view, so the caller
		// must refresh it.
		if (items != null && !items.isEmpty()) mItems.addAll(items);
	}

	@Override
	public void addItem(Plan item)
	{
		if (item != null) mItems.add(item);
	}

	@Override
	public List<Plan> getItems()
	{
		return mItems;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Plan getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void clearItems()
	{
		mItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		Plan plan = mItems.get(position);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_delete_edit, null);
			holder = new Holder();
			holder.tvPlanName = (TextView) convertView.findViewById(R.id.tv_plan_name);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.click_remove);
			holder.rlDragHandle = (RelativeLayout) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
			// The remove icon carries the same holder as its row, so onClick can read the position
			// from the clicked view. The listener is attached once per inflated row, and recycled
			// rows keep it.
			holder.ivDelete.setTag(holder);
			holder.ivDelete.setOnClickListener(this);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rebinding a recycled row gives it a new position. Without this update, a tap would act
		// on the item the row showed earlier.
		holder.position = position;
		holder.tvPlanName.setText(plan.getPlanName());

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_remove:
			Holder holder = (Holder) v.getTag();
			Plan plan = getItem(holder.position);
			if (mOnBtnClickInterface != null) {
				mOnBtnClickInterface.delete(plan,holder.position);
			}
	        // The analytics event is sent even when no callback is registered.
	        MobclickAgent.onEvent(mContext,"home_quit_plan");
			break;

		default:
			break;
		}
	}

	public void remove(int position) {
		// List.remove throws IndexOutOfBoundsException when the position is out of range.
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void removePlanData(Context context, long planId) {
		PlanController.getInstance().deletePlan(context,planId);
		// PlanController deletes the plan even when no row with that id is in the list.
		removeItem(planId);
	}

	public void removeItem(long planId) {
		int size = mItems.size();
		// The loop stops after the first match. It has to, because size is cached before the loop
		// while the list shrinks by one.
		for(int i=0;i < size ;i++){
			Plan plan = mItems.get(i);
			if(plan.getPlanId() == planId){
				mItems.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	final class Holder {
		TextView tvPlanName;
		ImageView ivDelete;
		RelativeLayout rlDragHandle;

		int position;
	}

	public interface OnBtnClickInterface{
		void delete(Plan plan,int position);
	}
}
