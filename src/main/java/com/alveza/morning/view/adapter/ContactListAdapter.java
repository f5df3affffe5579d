/*
 * Feeds a ListView with Contact rows. The list methods fill mItems, and getView inflates or
 * recycles an item_contact row, then binds the nickname, the account and a follow button chosen by
 * relation. Taps on the avatar and the follow button go through this adapter's onClick to the
 * registered OnActionBtnClickListener. Each row's Holder is the tag of the row and of both
 * tappable views, and its position is refreshed on every bind, so a click maps back to the current
 * item.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Contact;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录匹配到的用户列表
 */
public class ContactListAdapter extends MyBaseAdapter<Contact> implements View.OnClickListener {
    /**
     * Backing list. setItems may replace it with the caller's own list, and later changes to that
     * list then show up here because nothing is copied.
     */
    private List<Contact> mItems = new ArrayList<>();
    private Context mContext;
    private OnActionBtnClickListener mActionBtnClickListener;

    public ContactListAdapter(Context context) {
        mContext = context;
    }

    public void setActionBtnClickListener(OnActionBtnClickListener listener) {
        this.mActionBtnClickListener = listener;
    }

    public interface OnActionBtnClickListener {
        void onBtnClick(View v, Contact item, int position);
    }

    @Override
    public List<Contact> getItems() {
        return mItems;
    }

    @Override
    public void addItem(Contact element) {
        if (element != null) {
            mItems.add(element);
        }
    }

    @Override
    public void setItems(List<Contact> elements) {
        // A null argument empties the current list instead of replacing it, so mItems never
        // becomes null.
        if (elements != null) {
            mItems = elements;
        } else {
            mItems.clear();
        }
    }

    @Override
    public void addItems(List<Contact> items) {
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
    }

    @Override
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Contact getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id no longer matches the same contact after an insert or
        // removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no recycled view is passed in. The Holder stored as its tag
        // saves repeated findViewById calls on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
            holder = new Holder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.uavatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
            holder.tvFollow = (TextView) convertView.findViewById(R.id.tv_follow);
            // The Holder tag on each clickable view lets the single onClick find the row position
            // without a listener per row.
            holder.imgAvatar.setOnClickListener(this);
            holder.imgAvatar.setTag(holder);
            holder.tvFollow.setOnClickListener(this);
            holder.tvFollow.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Set on every bind because a recycled row and its Holder may last have shown a different
        // position.
        holder.position = position;

        Contact item = mItems.get(position);
        // Reset to the default image each time, since a recycled row would otherwise keep the
        // previous contact's avatar.
        holder.imgAvatar.setImageResource(R.drawable.default_userhead);
        holder.tvName.setText(item.getNickname());
        holder.tvPhone.setText(item.getAccount());
        // Relations 0, 1 and 2 show the button with their own label, and 0 also gets its own
        // background. Any other value hides the button.
        switch (item.getRelation()) {
            case 0: // 未关注
                holder.tvFollow.setVisibility(View.VISIBLE);
                holder.tvFollow.setText(mContext.getString(R.string.follow));
                holder.tvFollow.setBackgroundResource(R.drawable.selector_bluebtn_bg);
                break;
            case 1: // 已关注
                holder.tvFollow.setVisibility(View.VISIBLE);
                holder.tvFollow.setText(mContext.getString(R.string.followed));
                holder.tvFollow.setBackgroundResource(R.drawable.selector_greenbtn_bg);
                break;
            case 2: // 互相关注
                holder.tvFollow.setVisibility(View.VISIBLE);
                holder.tvFollow.setText(mContext.getString(R.string.follow_each));
                holder.tvFollow.setBackgroundResource(R.drawable.selector_greenbtn_bg);
                break;
            default: // 自己
                holder.tvFollow.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        // The size check drops clicks whose stored position no longer exists after the list
        // shrank, e.g. position 5 after clearItems.
        if (mActionBtnClickListener != null && holder != null && holder.position < mItems.size()) {
            mActionBtnClickListener.onBtnClick(v, mItems.get(holder.position), holder.position);
        }
    }

    static final class Holder {
        int position;
        ImageView imgAvatar;
        TextView tvName;
        TextView tvPhone;
        TextView tvFollow;
    }
}
