/*
 * Lists recent chat contacts, binding avatar, name, last message, last send time and unread count
 * into listview_im_contact_item rows. The list can be null: the adders create a fresh ArrayList
 * first, and getCount, getItem and clearItems treat null as empty. setItems adopts the given list
 * by reference. A null argument clears the current list in place.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.im.bean.RecentContact;
import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Contact;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends MyBaseAdapter<RecentContact> implements View.OnClickListener {
    private List<RecentContact> mItems = new ArrayList<>(0);
    private Context mContext;

    public ChatListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Kept for the host to set; getView does not read it.
     */
    private OnActionBtnClickListener mActionBtnClickListener;

    public void setActionBtnClickListener(OnActionBtnClickListener listener){
        this.mActionBtnClickListener = listener;
    }

    /**
     * Null input clears the existing list in place; any other list becomes the backing list
     * without a copy.
     */
    public void setItems(List<RecentContact> items) {
        if (items != null) {
            mItems = items;
        } else if (mItems != null){
            mItems.clear();
        }
    }

    public void addItems(List<RecentContact> items) {
        if (items != null && !items.isEmpty()) {
            if (mItems == null){
                mItems = new ArrayList<>();
            }
            mItems.addAll(items);
        }
    }

    @Override
    public void addItem(RecentContact item) {
        // Null contacts are skipped rather than added.
        if (item != null){
            if (mItems == null){
                mItems = new ArrayList<>();
            }
            mItems.add(item);
        }
    }

    @Override
    public List<RecentContact> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, and getItem returns null in that case.
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public RecentContact getItem(int position) {
        return (mItems != null) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (mItems != null){
            mItems.clear();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        final RecentContact item = mItems.get(position);
        final Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_im_contact_item, null);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.imgAvatar = (ImageView) view.findViewById(R.id.uavatar);
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_message);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            holder.tvUnreadNum = (TextView) view.findViewById(R.id.tv_unread_num);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Updated on every bind so a recycled holder always reflects the row it currently shows.
        holder.position = position;

        // A null or empty avatar URL uses the bundled default head, which also clears any image
        // left from a recycled row.
        if (!TextUtils.isEmpty(item.getAvatar())){
            ImageLoader.getInstance().displayImage(item.getAvatar(), holder.imgAvatar, ImageOptionFactory.getUserAvatarImageOptions());
        } else {//server返回空，本地手动设置默认若原头像
            holder.imgAvatar.setImageResource(R.drawable.default_userhead);
        }
        holder.tvName.setText(item.getName());
        holder.tvMessage.setText(item.getLastMessage());
        String time = item.getLastMsgSendTime();
        // Drops everything from the last colon on, e.g. "12:30:45" becomes "12:30"; a time with no
        // colon, or one only at index 0, is shown unchanged, and a null time throws.
        int i = time.lastIndexOf(":");
        if (i > 0) {
            time = time.substring(0, i);
        }
        holder.tvTime.setText(time);
        // Zero or negative counts hide the badge; positive counts are shown as plain decimal text.
        if (item.getUnread() > 0) {
            holder.tvUnreadNum.setVisibility(View.VISIBLE);
            holder.tvUnreadNum.setText(item.getUnread() + "");
        } else {
            holder.tvUnreadNum.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    static final class Holder {
        ImageView imgAvatar;

        TextView tvName;

        TextView tvMessage;

        TextView tvTime;

        int position;

        public TextView tvUnreadNum;
    }

    public interface OnActionBtnClickListener {
        void onBtnClick(View v, Contact item, int position);
    }
}
