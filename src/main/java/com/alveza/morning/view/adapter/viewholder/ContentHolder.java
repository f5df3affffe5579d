/*
 * Binds one content item in a feed list: the avatar, author, formatted creation time, text,
 * comment and like counts, a like icon chosen by the liked flag, and an optional first-attachment
 * image. newInstance finds each child view by id in the inflated item, whose root must be a
 * LinearLayout because the constructor casts it. Getters expose the like, delete, comment, avatar
 * and share views. The class also holds a Fresco controller listener that, once a final image
 * arrives, resizes mImage to the image's aspect ratio through reSetImageViewWidth.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.bean.Contents;

public class ContentHolder extends RecyclerView.ViewHolder {

    private ImageView mPic;
    private TextView mName;
    private TextView mTime;
    private TextView mContent;
    private ImageView mImage;
    private View mDelete;
    private View mComment;
    private TextView mCommentCount;
    private View mLike;
    private TextView mLikeCount;
    private View mShare;
    private ImageView mLikeBg;
    private LinearLayout mParent;

    public ContentHolder(View parent, ImageView pic, TextView name, TextView time, View delete,
                         TextView content, ImageView image, View comment, TextView commentCount,
                         View like, TextView likeCount, View share, ImageView likeBg) {
        super(parent);
        mPic = pic;
        mName = name;
        mTime = time;
        mDelete = delete;
        mContent = content;
        mImage = image;
        mComment = comment;
        mCommentCount = commentCount;
        mLike = like;
        mLikeCount = likeCount;
        mShare = share;
        mLikeBg = likeBg;
        mParent = (LinearLayout) parent;
    }

    public static ContentHolder newInstance(View parent) {
        ImageView pic = (ImageView) parent.findViewById(R.id.iv_pic_content);
        TextView name = (TextView) parent.findViewById(R.id.tv_name_content);
        TextView time = (TextView) parent.findViewById(R.id.tv_time_content);
        View delete = parent.findViewById(R.id.btn_delete_content);
        TextView content = (TextView) parent.findViewById(R.id.tv_content);
        ImageView image = (ImageView) parent.findViewById(R.id.iv_image_content);

        View comment = parent.findViewById(R.id.btn_comment_content);
        TextView commentCount = (TextView) parent.findViewById(R.id.tv_comment_count_content);
        View like = parent.findViewById(R.id.btn_like_content);
        TextView likeCount = (TextView) parent.findViewById(R.id.tv_like_count_content);
        View share = parent.findViewById(R.id.btn_share_content);
        ImageView likeBg = (ImageView) parent.findViewById(R.id.iv_like_content);

        return new ContentHolder(parent, pic, name, time, delete, content, image, comment, commentCount, like, likeCount, share, likeBg);
    }

    public void setItemContent(Contents contents) {
        // A null or empty avatar URL falls back to the bundled default head image.
        if (TextUtils.isEmpty(contents.getAvatar())) {
            mPic.setImageResource(R.drawable.default_userhead);
        } else {
            ImageLoader.getInstance().displayImage(contents.getAvatar(), mPic, ImageOptionFactory.getDefaultImageOptions());
            mPic.setImageURI(Uri.parse(contents.getAvatar()));
        }
        // Delete is shown only for the owner's items; otherwise it is GONE and takes no space.
        mDelete.setVisibility(contents.isowned() ? View.VISIBLE : View.GONE);
        mName.setText(contents.getNickname());
        // The displayed time is the raw createtime string reformatted by
        // DateUtils.getYearToMinTimeStr, not a preformatted time field.
        String timeStr = contents.getCreatetime();
        String crt = DateUtils.getYearToMinTimeStr(timeStr);
        mTime.setText(crt);
        mContent.setText(contents.getContent());
        // Concatenating with an empty string turns the int counts into text. An int passed
        // straight to setText would be read as a string resource id instead.
        mCommentCount.setText("" + contents.getComments());
        mLikeCount.setText("" + contents.getLikes());
        mLikeBg.setImageResource(contents.islike() ? R.drawable.selector_liked_bg : R.drawable.selector_unliked_bg);

        // The image is shown only when the attachment list is non-null and non-empty and its first
        // entry has a non-empty small URL. In every other case the image is hidden, so a recycled
        // holder does not show the previous item's picture.
        if (contents.getAttachements() != null && contents.getAttachements().size() > 0
                && !TextUtils.isEmpty(contents.getAttachements().get(0).getSmallurl())) {
            mImage.setVisibility(View.VISIBLE);
            String url = contents.getAttachements().get(0).getSmallurl();
            ImageLoader.getInstance().displayImage(url, mImage, ImageOptionFactory.getDefaultImageOptions());
        } else {
            mImage.setVisibility(View.GONE);
        }
    }

    public View getmLike() {
        return mLike;
    }

    public View getmDelete() {
        return mDelete;
    }

    public View getmComment() {
        return mComment;
    }

    public View getPic() {
        return mPic;
    }

    public View getmShare() {
        return mShare;
    }

    /**
     * Fresco pipeline listener. The final-image callback ignores a null ImageInfo, logs the size
     * and quality, then rescales mImage. Intermediate images are only logged, and failures are
     * logged with the request id.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            if (imageInfo == null) {
                return;
            }

            QualityInfo qualityInfo = imageInfo.getQualityInfo();
            LogUtils.e("Final image received! " + "Size %d x %d",
                    "Quality level %d, good enough: %s, full quality: %s"
                            + imageInfo.getWidth() + ":" + imageInfo.getHeight() + ":"
                            + qualityInfo.getQuality() + ":" + qualityInfo.isOfGoodEnoughQuality() + ":" + qualityInfo.isOfFullQuality()
            );
            //重新设定图片显示比例w/h
            reSetImageViewWidth(mImage, imageInfo.getWidth(), imageInfo.getHeight());

        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            LogUtils.d("Intermediate image received");
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            FLog.e(getClass(), throwable, "Error loading %s", id);
        }

    };

    /**
     * Waits for the next global layout so the view's width is known, and removes the listener
     * first so the resize runs only once. It then keeps the width and sets the height to width
     * times image height over image width: a 1080 px wide view and an 800x600 image give
     * 1080*600/800 = 810. The view's layout params must be LinearLayout.LayoutParams, and the item
     * root is asked to lay out again afterwards.
     */
    private void reSetImageViewWidth(final View view, final int width, final int height) {
        ViewTreeObserver vto = view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = view.getWidth();
                layoutParams.height = view.getWidth() * height / width;
                view.setLayoutParams(layoutParams);
                mParent.requestLayout();
            }
        });
    }

}
