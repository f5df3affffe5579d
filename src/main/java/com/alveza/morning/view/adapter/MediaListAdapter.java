/*
 * Lists media items, each with a play/pause button, a cover shown while playing, and an operate
 * button or progress ring driven by the item's state code. Taps on the play button go to
 * onBtnClick. Taps on the operate button become downLoad or delete, depending on the state.
 * setViewLoading, setViewLoadFinish and setViewUnLoad route through updateSingleRow. It finds the
 * item by media id, updates its state and progress, and rebinds only that row if it is on screen,
 * with no full notifyDataSetChanged. getItemByFileId and removeItem also match by media id.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.customview.RoundProgressBar;
import com.alveza.morning.listener.MediaListItemClickInterface;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaListAdapter extends MyBaseAdapter<Media> implements View.OnClickListener
{
	/**
	 * These are the state codes read by getView and onClick. DEFAULT hides both controls,
	 * UN_LOADED shows the download button, and LOADING shows the progress ring. LOADED shows a
	 * success mark, and DELETABLE shows a delete button.
	 */
	public class MediaStateConst {
		public static final int DEFAULT  = 0;  //default
		public static final int UN_LOADED = 1; //未下载
		public static final int LOADING  = 2;  //下载中
		public static final int LOADED  = 3;  //已下载
		public static final int DELETABLE = 4; //可删除
	}

	/**
	 * This field is shared scratch space for getView. onClick reads its own holder from the tapped
	 * view's tag instead.
	 */
	Holder holder = null;
	private List<Media> mItems = new ArrayList<Media>();
	private Context mContext;
	private MediaListItemClickInterface mediaListItemClickInterface;
	private static final String TAG = MediaListAdapter.class.getName();

	public MediaListAdapter(Context context)
	{
		this.mContext = context;
	}

	public void setMediaListItemClickInterface(MediaListItemClickInterface mediaListItemClickInterface) {
		this.mediaListItemClickInterface = mediaListItemClickInterface;
	}

	@Override
	public void setItems(List<Media> items)
	{
		// The caller's list is kept by reference. Null is replaced by a new empty list, so
		// afterwards mItems is never null.
		if (items != null) mItems = items;
        else mItems = new ArrayList<Media>();
	}

	@Override
	public void addItems(List<Media> items)
	{
		if (items != null) {
            if (mItems == null) mItems = new ArrayList<Media>();
			mItems.addAll(items);
		}
	}

	@Override
	public void addItem(Media item)
	{
        // The item is dropped silently if mItems is null.
        if (mItems != null)
		    mItems.add(item);
	}

	@Override
	public List<Media> getItems()
	{
		return mItems;
	}

	@Override
	public Media getItem(int position)
	{
		// Although mItems is checked for null, get still throws for an out-of-range position.
		return mItems != null ? mItems.get(position) : null;
	}

	public Media getItemByFileId(String fileId) {
        if (mItems == null) return null;
		// Returns the first item whose id equals fileId, or null if none does.
		for (Media media : mItems) {
			if (media.getMediaid().equals(fileId)) {
				return media;
			}
		}

		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void clearItems()
	{
		if (mItems != null) mItems.clear();
	}

	public void removeItem(String fileId) {
        if (mItems == null) return;
		for (Media media : mItems) {
			if (media.getMediaid().equals(fileId)) {
				// Returning right after removal ends the for-each loop before its iterator can
				// raise ConcurrentModificationException. The list is not notified.
				mItems.remove(media);
				return;
			}
		}
	}

	@Override
	public int getCount()
	{
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Media media = mItems.get(position);

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tvSrcName = (TextView) convertView.findViewById(R.id.tv_src_name);
			holder.btn = (ImageView) convertView.findViewById(R.id.btn);
			holder.prbDownload = (RoundProgressBar) convertView.findViewById(R.id.rpb_download);
			holder.btnOpetate = (ImageView) convertView.findViewById(R.id.btn_operate);

			convertView.setTag(holder);
			holder.btnOpetate.setOnClickListener(this);
			holder.btn.setOnClickListener(this);
			holder.prbDownload.setOnClickListener(this);

			// The holder is tagged on both buttons so onClick can recover the row's current
			// position.
			holder.btn.setTag(holder);
			holder.btnOpetate.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The position is refreshed on every bind because recycled rows show new items.
		holder.position = position;
		holder.tvFileName.setText(media.getFilename());
		holder.tvSrcName.setText(media.getAuthor());

		// Play state and download state are set independently, so every combination is drawn.
		if(media.isPlaying()){
			holder.btn.setImageResource(R.drawable.selector_book_pause_bg);
			holder.ivCover.setVisibility(View.VISIBLE);
		}else {
			holder.btn.setImageResource(R.drawable.selector_book_play_bg);
			holder.ivCover.setVisibility(View.GONE);
		}

		switch(media.getState()){
			case MediaStateConst.DEFAULT:
				holder.btnOpetate.setVisibility(View.GONE);
				holder.prbDownload.setVisibility(View.GONE);
				break;
			case MediaStateConst.UN_LOADED:
				holder.btnOpetate.setVisibility(View.VISIBLE);
				holder.prbDownload.setVisibility(View.GONE);
				holder.btnOpetate.setBackgroundResource(R.drawable.selector_download_btn);
				break;
			case MediaStateConst.LOADING:
				holder.btnOpetate.setVisibility(View.GONE);
				holder.prbDownload.setVisibility(View.VISIBLE);
				holder.prbDownload.setProgress(media.getProgress());
				break;
			case MediaStateConst.LOADED:
				holder.btnOpetate.setVisibility(View.VISIBLE);
				holder.prbDownload.setVisibility(View.GONE);
				holder.btnOpetate.setBackgroundResource(R.drawable.bg_success);
				break;
			case MediaStateConst.DELETABLE:
				holder.btnOpetate.setVisibility(View.VISIBLE);
				holder.prbDownload.setVisibility(View.GONE);
				holder.btnOpetate.setBackgroundResource(R.drawable.selector_delete_bg);
				break;
			default:
				break;
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (mediaListItemClickInterface != null) {
				Holder holder = (Holder) v.getTag();
				mediaListItemClickInterface.onBtnClick(mItems.get(holder.position));
			}
			break;
        case R.id.btn_operate:
            if (mediaListItemClickInterface != null) {
                Holder holder = (Holder) v.getTag();
                Media media = mItems.get(holder.position);
                // Only UN_LOADED and DELETABLE trigger a callback. Taps in the other states are
                // ignored.
                switch (media.getState()) {
                    case MediaStateConst.UN_LOADED:
                        mediaListItemClickInterface.downLoad(media);
                        break;
                    case MediaStateConst.DELETABLE:
                        mediaListItemClickInterface.delete(media);
                        break;
                    default:
                        break;
                }
            }
            break;
		default:
			break;
		}
	}

	private void updateSingleRow(ListView listView, String fileId, int state, int progress) {
        boolean is_found = false;
		// When a match is found, pos is its index in mItems.
		int pos = 0;

		//update the data
		for (Media media : mItems) {
			if (media.getMediaid().equals(fileId)) {
                is_found = true;
				media.setState(state);
				media.setProgress(progress);
				break;
			}
			pos++;
		}

		// If no item has that id, nothing changes and no row is redrawn.
		if (is_found) {
			//update view
			int visiblePosFirst = listView.getFirstVisiblePosition();
			int visiblePosLast = listView.getLastVisiblePosition();
			for (int i = visiblePosFirst; i <= visiblePosLast; i++) {
				// A ListView position counts header views, so the item at index pos sits at pos
				// plus the header count. For example, with 1 header, first visible position 2 and
				// pos 3, the match is at i = 4 and at child index 2.
				if (i - pos == listView.getHeaderViewsCount()) {
					// child views are indexed relative to the first visible row
					View view = listView.getChildAt(i - visiblePosFirst);
					// Passing the on-screen child as convertView rebinds it in place through the
					// same state switch as a normal bind.
					getView(pos, view, listView);
					break;
				}
			}
		}
	}

	public void setViewLoadFinish(ListView listView, String fileId) {
		// A finished download resets the stored progress to 0.
		updateSingleRow(listView, fileId, MediaStateConst.LOADED, 0);
	}

	public void setViewLoading(ListView listView, String fileId, int progress) {
		updateSingleRow(listView, fileId, MediaStateConst.LOADING, progress);
	}

	public void setViewUnLoad(ListView listView, String fileId) {
		// The UN_LOADED state brings the download button back and hides the progress ring.
		updateSingleRow(listView, fileId, MediaStateConst.UN_LOADED, 0);
	}

	static final class Holder
	{
		ImageView ivCover;
		TextView  tvSrcName;
		TextView  tvFileName;
		ImageView btn;

		int position;
		RoundProgressBar prbDownload;
        ImageView btnOpetate;
	}




}
