/*
 * Fills ListView rows with feed post cards from a list of Contents, reusing row views through a
 * tag-held Holder. Each bind sets the avatar, name, time, text, comment and like counts, like
 * icon, first-attachment thumbnail and plan check-in badge. The clickable child views share this
 * adapter as their listener. Each child carries the Holder as its tag, and holder.position is
 * refreshed on every getView, so onClick can map the tapped view back to the current Contents and
 * forward it to onBtnClick. A tap on the whole row goes to onItemClick.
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
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.bean.Contents;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends MyBaseAdapter<Contents> implements View.OnClickListener {

    private Context mContext;
    /**
     * Starts empty so getView and onClick can read it before any items are set.
     */
    private List<Contents> mItems = new ArrayList<Contents>(0);
    private OnActionBtnClick onActionBtnClick;

    public ContentListAdapter(Context context) {
        mContext = context;
    }

    public void setOnActionBtnClick(OnActionBtnClick onClick) {
        onActionBtnClick = onClick;
    }

    @Override
    public void setItems(List<Contents> items) {
        // A non-null list is adopted by reference, so later changes the caller makes to it appear
        // here. Null clears the current items instead of replacing them.
        if (items != null)
            mItems = items;
        else if (mItems != null)
            mItems.clear();
    }

    @Override
    public void addItems(List<Contents> items) {
        // Null or empty input is ignored; otherwise the items are appended after the existing
        // ones.
        if (items != null && !items.isEmpty()) {
            if (mItems == null)
                mItems = new ArrayList<Contents>();
            mItems.addAll(items);
        }
    }

    @Override
    public void addItem(Contents item) {
        if (item != null) {
            if (mItems == null)
                mItems = new ArrayList<Contents>();
            mItems.add(item);
        }
    }

    @Override
    public List<Contents> getItems() {
        return mItems;
    }

    @Override
    public Contents getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public void clearItems() {
        if (mItems != null)
            mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Reads mItems with no null check, unlike getCount.
        final Contents contents = mItems.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_content, null);
            holder.ivUavatar = (RoundImageView) convertView.findViewById(R.id.iv_uavatar);
            holder.tvUname = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivComplain = (ImageView) convertView.findViewById(R.id.iv_complain);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.comment = convertView.findViewById(R.id.rl_comment);
            holder.like = convertView.findViewById(R.id.rl_like);
            holder.share = convertView.findViewById(R.id.rl_share);
            holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            holder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.tvPlan = (TextView) convertView.findViewById(R.id.tv_keep_plan);
            holder.tvKeepDay = (TextView) convertView.findViewById(R.id.tv_keep_day);
            holder.rlKeepPlan = convertView.findViewById(R.id.rl_keep);
            holder.tvInsist = (TextView) convertView.findViewById(R.id.tv_insist);
            holder.position = position;

            convertView.setTag(holder);
            // Each clickable child holds the Holder as its tag, because onClick finds the item
            // only through holder.position.
            holder.comment.setTag(holder);
            holder.comment.setOnClickListener(this);
            holder.like.setTag(holder);
            holder.like.setOnClickListener(this);
            holder.share.setTag(holder);
            holder.share.setOnClickListener(this);
            holder.ivComplain.setTag(holder);
            holder.ivComplain.setOnClickListener(this);
            holder.ivUavatar.setTag(holder);
            holder.ivUavatar.setOnClickListener(this);
            holder.ivImage.setTag(holder);
            holder.ivImage.setOnClickListener(this);
            holder.rlKeepPlan.setTag(holder);
            holder.rlKeepPlan.setOnClickListener(this);
        } else {
            holder = (Holder) convertView.getTag();
            // Reused rows keep their listeners, so only the position is updated to point the
            // shared listener at the new item.
            holder.position = position;
        }

        // A fresh listener is set on every bind so that it captures this bind's contents and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//跳转详情页
                if (onActionBtnClick != null) {
                    onActionBtnClick.onItemClick(view, contents, position);
                }
            }
        });

        String urlAvatar = contents.getAvatar();
        if (!TextUtils.isEmpty(urlAvatar)) {
            ImageLoader.getInstance().displayImage(contents.getAvatar(), holder.ivUavatar, ImageOptionFactory.getHeadPortraitOptions());
        } else {
            holder.ivUavatar.setImageResource(R.drawable.default_userhead);
        }

        holder.tvUname.setText(contents.getNickname());
        holder.tvTime.setText(contents.getTimeStr());
        holder.tvContent.setText(contents.getContent());
        holder.tvCommentCount.setText(contents.getComments() + "");//评论数 显示
        holder.tvLikeCount.setText(contents.getLikes() + "");//赞数 显示
        // The like state picks between two selector drawables.
        holder.ivLike.setImageResource(contents.islike() ? R.drawable.selector_liked_bg : R.drawable.selector_unliked_bg);

        // The thumbnail shows only when the first attachment has a non-empty small URL; otherwise
        // the image view is removed from layout.
        if (contents.getAttachements() != null && contents.getAttachements().size() > 0
                && !TextUtils.isEmpty(contents.getAttachements().get(0).getSmallurl())) {
            holder.ivImage.setVisibility(View.VISIBLE);
            String url = contents.getAttachements().get(0).getSmallurl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, holder.ivImage, ImageOptionFactory.getDiscoveryImgOptions());
            } else {
                holder.ivImage.setImageResource(R.drawable.bg_fill_img);
            }
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }

        // The plan badge shows only for a non-empty plan name. With 5 check-ins it shows the
        // insist text and "5" with the 天 suffix; with 0 check-ins it shows the from text and hides
        // the day count.
        if (contents.getPlanname() != null && contents.getPlanname().length() > 0) {
            holder.rlKeepPlan.setVisibility(View.VISIBLE);
            holder.tvPlan.setText(mItems.get(position).getPlanname());
            if (contents.getCheckins() > 0) {
                holder.tvInsist.setText(mContext.getString(R.string.desc_insist));
                holder.tvKeepDay.setVisibility(View.VISIBLE);
                holder.tvKeepDay.setText(String.valueOf(mItems.get(position).getCheckins()) + "天");
            } else {
                holder.tvInsist.setText(mContext.getString(R.string.desc_from));
                holder.tvKeepDay.setVisibility(View.GONE);
            }
        } else {
            holder.rlKeepPlan.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's view references plus the position of the item it is currently bound to.
     */
    static final class Holder {
        RoundImageView ivUavatar;
        TextView tvUname;
        TextView tvTime;
        ImageView ivComplain;
        TextView tvContent;
        ImageView ivImage;
        View comment;
        View like;
        View share;
        TextView tvCommentCount;
        TextView tvLikeCount;
        ImageView ivLike;
        int position;
        private TextView tvPlan;
        private TextView tvKeepDay;
        private View rlKeepPlan;
        private TextView tvInsist;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a Holder, so only the views tagged in getView can use this listener.
        Holder holder = (Holder) view.getTag();
        int position = holder.position;
        Contents contents = mItems.get(position);


        if (onActionBtnClick != null) {
            // The tapped view itself is passed along, so the listener can tell comment, like,
            // share, complain, avatar, image and plan taps apart.
            onActionBtnClick.onBtnClick(view, contents, position);
        }
    }

    /**
     * onBtnClick receives taps on child views, while onItemClick receives taps on the whole row.
     */
    public interface OnActionBtnClick {
        void onBtnClick(View btn, Contents content, int position);
        void onItemClick(View view, Contents content, int position);
    }
}
