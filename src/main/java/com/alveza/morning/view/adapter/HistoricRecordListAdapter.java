/*
 * Renders historic timing records as a sectioned list. Title rows show a date and a total, and
 * data rows show a timestamp and a single duration. getItemViewType maps each item's type to one
 * of the two layouts, and getViewTypeCount reports two. This lets the ListView recycle each layout
 * separately, so a convertView always carries the matching holder. The timingcat passed to the
 * constructor chooses the duration text. With 0, durations are cut to minutes and given ":00"
 * seconds. Any other value keeps more of the formatted text.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.HistoricSecRecordItem;
import com.alveza.morning.utils.FormatUtil;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoricRecordListAdapter extends MyBaseAdapter<HistoricSecRecordItem>
{
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_DATA = 1;

	private Context mcontext;
	private List<HistoricSecRecordItem> mItems = new ArrayList<HistoricSecRecordItem>();
	/**
	 * This is overwritten at the start of every getView call and only read inside that call.
	 */
	private int viewType;
	private int timingcat;

	public HistoricRecordListAdapter(Context context, int timingcat)
	{
		mcontext = context;
		this.timingcat = timingcat;
	}

	@Override
	public void setItems(List<HistoricSecRecordItem> items)
	{
		if (items == null) mItems.clear();
		else mItems = items;
	}

	@Override
	public void addItems(List<HistoricSecRecordItem> items)
	{
		// Null or empty input is ignored. Like the other mutators, this does not notify the list
		// to redraw.
		if (items != null && !items.isEmpty()) mItems.addAll(items);
	}

	/**
	 * Unlike addItems, this appends without a null check.
	 */
	@Override
	public void addItem(HistoricSecRecordItem item)
	{
		mItems.add(item);
	}

	@Override
	public List<HistoricSecRecordItem> getItems()
	{
		return mItems;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public HistoricSecRecordItem getItem(int position)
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
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HistoricSecRecordItem item = mItems.get(position);
		// The type is chosen per item, not per position range, so titles and data can be
		// interleaved in any order.
		viewType = getItemViewType(position);

		if (viewType == TYPE_DATA)
		{
			DataHolder dataHolder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.layout_item_hissec_record, null);
				dataHolder = new DataHolder();
				dataHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_datetime);
				dataHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
				convertView.setTag(dataHolder);
			} else {
				dataHolder = (DataHolder) convertView.getTag();
			}

			//dd日hh:mm
			long timeStamp = item.getSecondsRecord().getCreate_at();

			// The create_at value is read as epoch milliseconds and shown in the device's default
			// time zone.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeStamp);
			int day   = calendar.get(Calendar.DAY_OF_MONTH);
			int hour  = calendar.get(Calendar.HOUR_OF_DAY);
			int minue = calendar.get(Calendar.MINUTE);

			String dayStr;
			String hourStr;
			String minuteStr;
			String temStr;

			// Each field is padded to two digits. For example, day 5 at 9:07 becomes "05日09:07".
			if (day < 10 ) {
				temStr = "0";
				dayStr = temStr+day;
			} else {
				temStr = "";
				dayStr = temStr+day;
			}

			if (hour < 10) {
				temStr = "0";
				hourStr = temStr+hour;
			} else {
				temStr = "";
				hourStr = temStr+hour;
			}

			if (minue < 10) {
				temStr = "0";
				minuteStr = temStr+minue;
			} else {
				temStr = "";
				minuteStr = temStr+minue;
			}

			dataHolder.tvTime.setText(dayStr+"日"+hourStr+":"+minuteStr);

			long duration = item.getSecondsRecord().getTiming();
			if(timingcat == 0){
				// This keeps the first five characters of the formatted duration and forces the
				// seconds to ":00". substring throws if the formatted text is shorter.
				String durationTimStr =FormatUtil.getDurationFormatStr(duration).substring(0,5)+":"+"00";
				dataHolder.tvDuration.setText(durationTimStr);
			}else {
				// This keeps characters 3 through 10 of the formatted duration, and needs at least
				// 11 characters.
				String durationSecStr =FormatUtil.getDurationFormatStr(duration).substring(3,11);
				dataHolder.tvDuration.setText(durationSecStr);
			}
		}else if (viewType == TYPE_TITLE)
		{
			TitleHolder titleHolder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.layout_item_hissec_record_title, null);
				titleHolder = new TitleHolder();
				titleHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_datetime);
				titleHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tv_total_time);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (TitleHolder) convertView.getTag();
			}
			titleHolder.tvDate.setText(item.getDateTime());
			long totalTime = item.getTotal_time();

			if(timingcat == 0){
				int len = FormatUtil.getDurationFormatStr(totalTime).length();
				// The last six characters of the formatted total are dropped and replaced with
				// ":00", matching the data rows' minute-only form.
				titleHolder.tvTotalTime.setText(FormatUtil.getDurationFormatStr(totalTime).substring(0,len-6)+":"+"00");
			}else {
				// Any non-zero timingcat shows the formatted total in full, unlike the data rows,
				// which trim it.
				titleHolder.tvTotalTime.setText(FormatUtil.getDurationFormatStr(totalTime));
			}
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position)
	{
		// An item of any other type keeps -1. getView then binds neither layout and returns
		// convertView as given.
		int viewType = -1;
		HistoricSecRecordItem item =mItems.get(position);

		switch (item.getType()) {
			case HistoricSecRecordItem.HistoricSecRecordItemType.TITLE:
				viewType = TYPE_TITLE;
				break;
			case HistoricSecRecordItem.HistoricSecRecordItemType.DATA:
				viewType = TYPE_DATA;
				break;
		}
		return viewType;
	}

	static final class TitleHolder
	{
		TextView tvDate;
		TextView tvTotalTime;
	}

	static final class DataHolder
	{
		TextView tvTime;
		TextView tvDuration;
	}
}
