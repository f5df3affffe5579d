/*
 * Backs a ListView of user profiles, showing an avatar, a nickname and a relation label on each
 * row, and passes taps on the avatar or label to an OnActionBtnClickListener. getView reuses row
 * views through a Holder stored as the row's tag. The same Holder is also the tag of both
 * clickable views, so the adapter's own onClick can read the row position stored in it. The item
 * methods edit mItems and tolerate a null list, but none of them calls notifyDataSetChanged, so
 * refreshing the list is left to the caller.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.controller.bean.UserSimpleProfile;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends MyBaseAdapter<UserSimpleProfile> implements View.OnClickListener {

    /**
     * Starts as an empty list so getCount and getItem work before setItems; setItems may replace
     * it with the caller's own list.
     */
    private List<UserSimpleProfile> mItems = new ArrayList<UserSimpleProfile>(0);
    private Context mContext;
    private OnActionBtnClickListener mActionBtnClickListener;

    private boolean hideRelation = false; // 是否隐藏关注标签
    private int mMode = 0;

    public UserListAdapter(Context context) {
        mContext = context;
    }

    public void setActionBtnClickListener(OnActionBtnClickListener listener) {
        mActionBtnClickListener = listener;
    }

    public static interface OnActionBtnClickListener {

        void onActionClick(View itemView, UserSimpleProfile data);

    }

    public void setmMode(int mMode) {
        this.mMode = mMode;
    }

    public void setHideRelation(boolean hideRelation) {
        this.hideRelation = hideRelation;
    }

    @Override
    public void setItems(List<UserSimpleProfile> items) {
        // A non-null list is kept by reference; null clears the current list instead of storing
        // null.
        if (items != null) {
            mItems = items;
        } else if (mItems != null) {
            mItems.clear();
        }
    }

    @Override
    public void addItems(List<UserSimpleProfile> items) {
        if (items != null && !items.isEmpty()) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.addAll(items);
        }
    }

    @Override
    public void addItem(UserSimpleProfile item) {
        if (item != null) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.add(item);
        }
    }

    @Override
    public List<UserSimpleProfile> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public UserSimpleProfile getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        final UserSimpleProfile item = mItems.get(position);
        // Views are looked up and click listeners set only when a row is first inflated; recycled
        // rows reuse both through the Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listview_user_item_layout, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.imgAvatar = (RoundImageView) convertView.findViewById(R.id.img_user_avatar);
            holder.tvUserId = (TextView) convertView.findViewById(R.id.tv_user_id);
            holder.tvFollow = (TextView) convertView.findViewById(R.id.tv_follow);
            convertView.setTag(holder);

            // 给每个可点击的控件设置点击响应
            holder.tvFollow.setOnClickListener(this);
            holder.tvFollow.setTag(holder);
            holder.imgAvatar.setOnClickListener(this);
            holder.imgAvatar.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Updated on every bind so clicks on a recycled row resolve to the item now shown, not the
        // one the row was created for.
        holder.position = position;

        // set avatar
        String urlAvatar = item.getAvatar();
        // A null or empty URL sets the default head image, which also replaces any avatar left
        // over from a recycled row.
        if (!TextUtils.isEmpty(urlAvatar)) {
            ImageLoader.getInstance().displayImage(urlAvatar, holder.imgAvatar, ImageOptionFactory.getHeadPortraitOptions());
        } else {
            holder.imgAvatar.setImageResource(R.drawable.default_userhead);
        }

        // set name
        holder.tvName.setText(item.getNickname());
        if (hideRelation) {
            holder.tvFollow.setVisibility(View.GONE);
        } else {
            holder.tvFollow.setVisibility(View.VISIBLE);
            // Relation 0 shows follow, 1 shows followed and any other value shows follow-each; the
            // background is blue only for 0 and green otherwise.
            switch (item.getRelation()) {
                case 0:
                    holder.tvFollow.setText(mContext.getString(R.string.follow));
                    break;

                case 1:
                    holder.tvFollow.setText(mContext.getString(R.string.followed));
                    break;

                default:
                    holder.tvFollow.setText(mContext.getString(R.string.follow_each));
                    break;
            }
            // change the background
            if (item.getRelation() == 0) {
                holder.tvFollow.setBackgroundResource(R.color.blue_light);
            } else {
                holder.tvFollow.setBackgroundResource(R.color.green_normal);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Holder set in getView, which exists only on the avatar and follow views;
        // both ids lead to the same callback with the item at the holder's stored position.
        Holder holder = (Holder) v.getTag();
        switch (v.getId()) {
            case R.id.img_user_avatar:
            case R.id.tv_follow: {
                if (mActionBtnClickListener != null) {
                    mActionBtnClickListener.onActionClick(v,
                            getItem(holder.position));
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Cached child views plus the position last bound to the row, read by onClick.
     */
    static final class Holder {

        int position;
        RoundImageView imgAvatar;
        TextView tvName;
        TextView tvFollow;
        TextView tvUserId;
    }

}
