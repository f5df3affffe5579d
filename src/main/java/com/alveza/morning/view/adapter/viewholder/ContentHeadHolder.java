/*
 * Fills the header of a content detail view: the author's avatar, name and time, the text, the
 * first attachment image, an optional plan row with check-in days, and a radio group whose two
 * buttons show the like and comment counts. newInstance looks up each child view by id and passes
 * it to the constructor. setItemContent binds a Contents to those views, and the getters hand
 * selected views to outside code. The item's root view must be a LinearLayout, because the
 * constructor casts it.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.bean.Contents;

public class ContentHeadHolder extends RecyclerView.ViewHolder {

    private RoundImageView mPic;
    private TextView mName;
    private TextView mTime;
    private TextView mContent;
    private ImageView mContentImg;
    private View mDelete;
    private RadioGroup mRadioGroup;
    private RadioButton mRbLikes;
    private RadioButton mRbComments;
    private LinearLayout mParent;
    private TextView tvPlan;
    private LinearLayout rlKeepPlan;
    private TextView tvInsist;
    private TextView tvKeepDay;

    /**
     * The plan-row parameters map to fields with different names: tvKeepPlan goes to tvPlan, tvDay
     * to tvKeepDay, rlKeep to rlKeepPlan and tvKeep to tvInsist.
     */
    public ContentHeadHolder(View parent, RoundImageView pic, TextView name, TextView time, View delete,
                             TextView content, ImageView contentImg, RadioGroup radioGroup, RadioButton rbLikes,
                             RadioButton rbComments, TextView tvKeepPlan, TextView tvDay, LinearLayout rlKeep, TextView tvKeep) {
        super(parent);
        mPic = pic;
        mName = name;
        mTime = time;
        mDelete = delete;
        mContent = content;
        mContentImg = contentImg;
        mRadioGroup = radioGroup;
        mRbLikes = rbLikes;
        mRbComments = rbComments;
        tvPlan = tvKeepPlan;
        tvKeepDay = tvDay;
        rlKeepPlan = rlKeep;
        tvInsist = tvKeep;
        mParent = (LinearLayout) parent;
    }

    public static ContentHeadHolder newInstance(View parent) {
        RoundImageView pic = (RoundImageView) parent.findViewById(R.id.iv_pic_content);
        TextView name = (TextView) parent.findViewById(R.id.tv_name_content);
        TextView time = (TextView) parent.findViewById(R.id.tv_time_content);
        View delete = parent.findViewById(R.id.btn_delete_content);
        TextView content = (TextView) parent.findViewById(R.id.tv_content);
        ImageView contentImg = (ImageView) parent.findViewById(R.id.iv_image_content);
        RadioGroup radioGroup = (RadioGroup) parent.findViewById(R.id.rg_content_detail);

        RadioButton rbLikes = (RadioButton) parent.findViewById(R.id.rb_nice_detail);
        RadioButton rbComments = (RadioButton) parent.findViewById(R.id.rb_comment_detail);

        TextView tvKeepPlan = (TextView)parent.findViewById(R.id.tv_keep_plan);
        TextView tvDay = (TextView)parent.findViewById(R.id.tv_keep_day);
        LinearLayout rlKeep = (LinearLayout)parent.findViewById(R.id.rl_keep);
        TextView tvKeep = (TextView) parent.findViewById(R.id.tv_insist);
        return new ContentHeadHolder(parent, pic, name, time, delete, content, contentImg, radioGroup, rbLikes,
                rbComments,tvKeepPlan,tvDay,rlKeep,tvKeep);
    }

    public void setItemContent(Contents content) {
        if (TextUtils.isEmpty(content.getAvatar())) {
            mPic.setImageResource(R.drawable.default_userhead);
        } else {
            // The avatar URL is trimmed before loading and uses the user-avatar options, unlike
            // the feed row in ContentHolder.
            ImageLoader.getInstance().displayImage(content.getAvatar().trim(), mPic, ImageOptionFactory.getUserAvatarImageOptions());
        }

        mName.setText(content.getNickname());
        mTime.setText(content.getTimeStr());
        // For items the user does not own, delete is made INVISIBLE rather than GONE, so its space
        // in the layout is kept.
        mDelete.setVisibility(content.isowned() ? View.VISIBLE : View.INVISIBLE);
        mContent.setText(content.getContent());
        // Only the first attachment's small URL is shown. The attachment list must not be null
        // here, because its size is read directly, and an empty list leaves the image view as it
        // was.
        if (content.getAttachements().size() > 0) {
            ImageLoader.getInstance().displayImage(content.getAttachements().get(0).getSmallurl(),
                    mContentImg, ImageOptionFactory.getDefaultImageOptions());
        }
        // A null or empty plan name hides the whole plan row. Otherwise, check-ins above zero show
        // the insist text and a day count (7 check-ins gives "7天"), while zero or fewer show the
        // from text and hide the day count.
        if (content.getPlanname() != null && content.getPlanname().length() > 0) {
            rlKeepPlan.setVisibility(View.VISIBLE);
            tvPlan.setText(content.getPlanname());
            if (content.getCheckins() > 0) {
                tvInsist.setText(App.getContext().getString(R.string.desc_insist));
                tvKeepDay.setVisibility(View.VISIBLE);
                tvKeepDay.setText(String.valueOf(content.getCheckins()) + "天");
            } else {
                tvInsist.setText(App.getContext().getString(R.string.desc_from));
                tvKeepDay.setVisibility(View.GONE);
            }
        }else{
            rlKeepPlan.setVisibility(View.GONE);
        }
        // Each radio button shows its count after a label: 3 likes gives "赞 3".
        mRbLikes.setText("赞 "+content.getLikes());
        mRbComments.setText("评论 " +content.getComments());
    }

    public View getmPic() {
        return mPic;
    }

    public RadioGroup getmRadioGroup() {
        return mRadioGroup;
    }

    public View getmDelete() {
        return mDelete;
    }

    public View getImageContent() {
        return mContentImg;
    }

    public TextView getTvPlan() {
        return tvPlan;
    }

    public View getKeep() {
        return rlKeepPlan;
    }

    public RadioButton getRbLikes() {
        return mRbLikes;
    }

    public RadioButton getRbComments() {
        return mRbComments;
    }
}
