/*
 * Feeds a list view with message profile rows. Each row shows the sender's avatar, nickname, a
 * short time label, the message's comment text, and either the first attached image or the feed
 * text. Rows are recycled through a Holder kept in the view's tag. The holder's position field is
 * rewritten on every bind, so the avatar click listener, attached once when a row is inflated,
 * reports the item the row currently shows. The item list can be replaced, appended to or cleared
 * from outside, but none of the methods shown here notify the list view, so callers refresh it
 * themselves.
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
import com.alveza.morning.R;
import com.alveza.morning.controller.bean.MsgProfile;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MsgProfileListAdapter extends MyBaseAdapter<MsgProfile> {

    /**
     * Callback for taps on a row's avatar; it receives the item of the tapped row.
     */
    public interface OnActionBtnClickLisener {
        public void onAvatarClick(MsgProfile item);
    }

    private List<MsgProfile> mItems = new ArrayList<MsgProfile>();
    private Context mContext;
    private OnActionBtnClickLisener onActionBtnClickLisener;

    public MsgProfileListAdapter(Context ctx) {
        mContext = ctx;
    }

    public void setOnActionBtnClickLisener(OnActionBtnClickLisener onActionBtnClickLisener) {
        this.onActionBtnClickLisener = onActionBtnClickLisener;
    }

    /**
     * Keeps the given list object itself rather than a copy, so later changes by the caller show
     * up here; null empties the current list instead of replacing it.
     */
    public void setItems(List<MsgProfile> items) {
        if (items != null) {
            this.mItems = items;
        } else if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Appends to the current list, which after setItems is the caller's own list object.
     */
    public void addItems(List<MsgProfile> items) {
        if (mItems == null) {
            mItems = new ArrayList<MsgProfile>();
        }

        mItems.addAll(items);
    }

    public void addItem(MsgProfile item) {
        if (mItems == null) {
            mItems = new ArrayList<MsgProfile>();
        }

        mItems.add(item);
    }

    public List<MsgProfile> getItems() {
        return this.mItems;
    }

    @Override
    public MsgProfile getItem(int position) {

        // position must lie in 0..getCount()-1, otherwise the list's get throws.
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MsgProfile item = getItem(position);
        Holder holder;
        // A row is inflated only when there is no recycled view; the holder caches the child views
        // so findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_msg_profile,null);
            holder = new Holder();
            holder.uavatar = (ImageView)convertView.findViewById(R.id.uavatar);
            holder.tvUname = (TextView)convertView.findViewById(R.id.tv_uname);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);

            holder.tvComment = (TextView)convertView.findViewById(R.id.tv_comment_content);
            holder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);

            // The avatar carries the holder as its tag, so at click time the handler reads the
            // position of whatever item the recycled row shows then.
            holder.uavatar.setTag(holder);
            holder.uavatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionBtnClickLisener != null) {
                        Holder hd = (Holder) v.getTag();
                        onActionBtnClickLisener.onAvatarClick(getItem(hd.position));
                    }
                }
            });
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Updated on every bind, including recycled rows, which keeps the avatar callback pointing
        // at the current item.
        holder.position = position;

        // set uavatar;
        if (!TextUtils.isEmpty(item.getAvatar())) {
            // A null or empty avatar URL falls back to the default head image; otherwise the image
            // is loaded through the shared ImageLoader with the default options.
            ImageLoader.getInstance().displayImage(item.getAvatar(),holder.uavatar,
                    ImageOptionFactory.getDefaultImageOptions());
        }else {
            holder.uavatar.setImageResource(R.drawable.default_userhead);
        }

        holder.tvUname.setText(item.getNickname());
        holder.tvTime.setText(getTimeStr(item.getCreatetime()));

        // With at least one attachment, only the first attachment's small image is shown and the
        // text is hidden; otherwise the feed text is shown and the image hidden. Both branches set
        // both visibilities because the row may have been recycled from the other case.
        if (item.getAttachements() != null && item.getAttachements().size() > 0) {
            holder.tvContent.setVisibility(View.GONE);
            holder.ivContent.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getAttachements().get(0).getSmallurl(),holder.ivContent,
                    ImageOptionFactory.getDefaultImageOptions());
        }else {
            holder.ivContent.setVisibility(View.GONE);
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(item.getFeedconent());
        }

        // Message type 1 shows an empty comment; type 2 shows the message content and removes any
        // compound drawables from the comment view.
        switch (item.getMsgtype()) {
            case 1:

                holder.tvComment.setText("");
                break;
            case 2:
                holder.tvComment.setText(item.getContent());
                holder.tvComment.setCompoundDrawables(null,null,null,null);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Formats a millisecond timestamp with Calendar in the default time zone, giving HH:mm when it
     * is not earlier than DateUtils.getDayTimeInMillis() and MM-dd otherwise; for example 9:05
     * gives "09:05", and an earlier 7 March gives "03-07".
     */
    private String getTimeStr(long longTime) {
        long cuurDay = DateUtils.getDayTimeInMillis();
        String str ;
        Calendar calendar  = Calendar.getInstance();
        calendar.setTimeInMillis(longTime);
        if (longTime >= cuurDay) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            String hourStr;
            // Values below 10 get a leading zero so each part is always two digits.
            if (hour < 10) {
                hourStr = "0" + hour;
            }else {
                hourStr = "" + hour;
            }

            String minStr;
            if (min < 10) {
                minStr = "0" + min;
            }else {
                minStr = "" + min;
            }
            str = hourStr + ":" + minStr;
        }else {
            // Calendar.MONTH counts from 0, hence the +1 (January becomes 1).
            int mon = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            String monStr;
            if (mon < 10) {
                monStr = "0" + mon;
            }else {
                monStr = "" + mon;
            }

            String dayStr;
            if (day < 10) {
                dayStr = "0" + day;
            }else {
                dayStr = "" + day;
            }

            str = monStr + "-" + dayStr;
        }

        return str;
    }


    /**
     * Cached child views of one row plus the adapter position that row currently shows.
     */
    static final class Holder {
        int position;
        ImageView uavatar;

        TextView tvUname;
        TextView tvTime;
        TextView tvComment;
        ImageView ivContent;
        TextView tvContent;
    }
}
