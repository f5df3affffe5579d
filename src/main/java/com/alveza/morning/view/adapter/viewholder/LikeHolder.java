/*
 * Shows one row of a like list with the liker's avatar, nickname and time, plus a like icon.
 * newInstance finds the views by id in the inflated item, and setItemContent fills them from a
 * Likes entry on each bind.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Likes;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ImageOptionFactory;

public class LikeHolder extends RecyclerView.ViewHolder {

    private RoundImageView mPic;
    private TextView mName;
    private TextView mTime;
    private View mLike;

    public LikeHolder(View parent, RoundImageView pic, TextView name, TextView time, View like) {
        super(parent);
        mPic = pic;
        mName = name;
        mTime = time;
        mLike = like;
    }

    public static LikeHolder newInstance(View parent) {
        RoundImageView pic = (RoundImageView) parent.findViewById(R.id.iv_pic_content);
        TextView name = (TextView) parent.findViewById(R.id.tv_name_content);
        TextView time = (TextView) parent.findViewById(R.id.tv_time_content);
        View like  = parent.findViewById(R.id.iv_like);
        return new LikeHolder(parent, pic, name, time, like);
    }

    public void setItemContent(Likes likes) {
        // A null or empty avatar URL uses the bundled default head image. Otherwise the shared
        // ImageLoader fetches the avatar with head-portrait options, as CommentHolder does.
        if (TextUtils.isEmpty(likes.getAvatar())) {
            mPic.setImageResource(R.drawable.default_userhead);
        } else {
            ImageLoader.getInstance().displayImage(likes.getAvatar(), mPic, ImageOptionFactory.getHeadPortraitOptions());
        }
        mName.setText(likes.getNickname());
        mTime.setText(likes.getTimeStr());
        // The like icon is made visible on every bind, so hiding it elsewhere does not survive a
        // rebind.
        mLike.setVisibility(View.VISIBLE);
    }

    public View getmPic() {
        return mPic;
    }
}
