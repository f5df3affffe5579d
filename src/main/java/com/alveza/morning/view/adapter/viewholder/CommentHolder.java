/*
 * Shows one comment row: newInstance finds the avatar, name, time, delete and text views in an
 * inflated item and passes them to the constructor, and setItemContent fills them from a Comment
 * on each bind. When the avatar URL is empty, the avatar falls back to a bundled default image;
 * otherwise the shared ImageLoader loads it with head-portrait options.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Comment;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ImageOptionFactory;

public class CommentHolder extends RecyclerView.ViewHolder {

    private RoundImageView mPic;
    private TextView mName;
    private TextView mTime;
    private TextView mContent ;
    private View mDelete;

    public CommentHolder(View parent, RoundImageView pic, TextView name, TextView time, View delete, TextView content) {
        super(parent);
        mPic = pic;
        mName = name;
        mTime = time;
        mDelete = delete;
        mContent = content;
    }

    public static CommentHolder newInstance(View parent) {
        RoundImageView pic = (RoundImageView) parent.findViewById(R.id.iv_pic_content);
        TextView name = (TextView) parent.findViewById(R.id.tv_name_content);
        TextView time = (TextView) parent.findViewById(R.id.tv_time_content);
        View delete = parent.findViewById(R.id.btn_delete_content);
        TextView content  = (TextView) parent.findViewById(R.id.tv_content);
        return new CommentHolder(parent, pic, name, time, delete, content);
    }

    public void setItemContent(Comment comment) {
        // The delete control is hidden on every bind, so a caller that wants it visible must
        // change its visibility after setItemContent runs.
        mDelete.setVisibility(View.GONE);
        if (TextUtils.isEmpty(comment.getAvatar())) {
            mPic.setImageResource(R.drawable.default_userhead);
        } else {
            ImageLoader.getInstance().displayImage(comment.getAvatar(), mPic, ImageOptionFactory.getHeadPortraitOptions());
        }
        String content;
        // A reply is prefixed with the referenced nickname: refer "Ann" and text "hi" give "@Ann
        // hi". A null or empty nickname leaves the text unchanged, since TextUtils.isEmpty treats
        // null as empty.
        if (!TextUtils.isEmpty(comment.getReferNickname())) {
            content = "@" + comment.getReferNickname() + " " + comment.getContent();
        } else {
            content = comment.getContent();
        }
        mContent.setText(content);
        mTime.setText(comment.getTimeStr());
        mName.setText(comment.getNickname());
    }

    public View getmDelete() {
        return mDelete;
    }

    public View getmPic() {
        return mPic;
    }
}
