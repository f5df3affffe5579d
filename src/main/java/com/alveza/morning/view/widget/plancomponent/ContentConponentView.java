/*
 * Builds a vertical block that shows a theme title followed by content rows fetched for one plan,
 * and opens the discovery screen for that plan when tapped. The constructor adds the title row,
 * registers on the default EventBus and starts a list request, keeping the returned task id. A
 * ContentEvent is handled only when it carries that id. A matching reply clears the view, re-adds
 * the title and, on success, inflates one row per item through setView. A CheckInEvent starts a
 * fresh request while online and replaces the task id, so only the newest request's reply is
 * rendered.
 */
package com.alveza.morning.view.widget.plancomponent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.controller.event.ContentEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.bean.Contents;
import com.alveza.morning.view.fragment.DiscoveryFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ContentConponentView extends LinearLayout {
    private static final String TAG = ContentConponentView.class.getName();
    /**
     * Requested item count, passed as the second argument of getContentList in both request calls.
     */
    private static final int LIMIT = 3;
    private Context mContext;
    private long mPlanId;
    private String mThemeTitle;
    /**
     * Id of the latest content request. Each new request overwrites it.
     */
    private int mTaskId;

    public ContentConponentView(Context context, long planId, String themeTitle) {
        super(context);
        mContext = context;
        mPlanId = planId;
        mThemeTitle = themeTitle;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        // Dividers are drawn only between children, so none appears above the title or below the
        // last row.
        this.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.shape_divider_line));
        this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The whole block is one click target. Both plan_id and feed_cat carry the plan id to the
        // discovery screen.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("plan_id", mPlanId);
                bundle.putLong("feed_cat", mPlanId);
                bundle.putString("title", mThemeTitle);
                ActivityUtils.startFragment(mContext, DiscoveryFragment.class.getName(), bundle);
            }
        });
        // Registered here, before the request below, so its reply can be received even before the
        // view is attached.
        EventBus.getDefault().register(this);
        addTitleView();
        // The current connectivity is passed along with the request. The returned id is kept so
        // the reply can be matched.
        mTaskId = HttpController.getContentList(0, LIMIT, 0, 1, mPlanId, NetUtils.isConnected(mContext));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach, because onDetachedFromWindow unregisters. The check avoids
        // a second registration when the view is attached right after construction.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void addTitleView() {
        // Inflated without a parent, so its layout params come from setMarginTop and not from the
        // XML root.
        View v_title = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_title, null);
        v_title.setVisibility(View.VISIBLE);
        ((TextView) v_title.findViewById(R.id.tv_audio_title)).setText(mThemeTitle);
        setMarginTop(v_title,10);
        this.addView(v_title);
    }

    /**
     * A check-in can change the content, so the list is requested again. When offline nothing
     * happens and the current rows stay.
     */
    public void onEventMainThread(CheckInEvent event){
        if (NetUtils.isConnected(mContext)) {
            mTaskId = HttpController.getContentList(0, LIMIT, 0, 1, mPlanId, true);
        }
    }

    public void onEventMainThread(ContentEvent event) {
        if (mTaskId == event.id) {
            // Every matching reply rebuilds the view from scratch: old rows are dropped and the
            // title is re-added. On failure or an empty list, only the title remains.
            removeAllViews();
            addTitleView();
            switch (event.state) {
                // State -1 and HEADER render nothing beyond the title.
                case -1:
                    break;
                case DataEvent.SUCC:
                    List<Contents> contentsList = event.data.getResponse();
                    if (contentsList != null && !contentsList.isEmpty()) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        for (Contents content : contentsList) {
                            View v = inflater.inflate(R.layout.layout_content,null);
                            setView(content, v);
                            this.addView(v);
                        }
                    }
                    break;
                case DataEvent.HEADER:
                    break;
                case DataEvent.FAIL:
                    LogUtils.d(TAG, "get content fail.");
                    break;
            }
        }
    }

    /**
     * Fills one inflated row from a Contents item: time, nickname, text (empty when null), avatar,
     * and at most one image. That image is the small URL of the first attachment.
     */
    private void setView(Contents content, View v) {
        String text = content.getContent();
        String crt = DateUtils.getYearToMinTimeStr(content.getCreatetime());
        String nickName = content.getNickname();
        String avatar = content.getAvatar();
        String imageUrl = null;
        if (content.getAttachements()!=null&&content.getAttachements().size()>0) {
            imageUrl = content.getAttachements().get(0).getSmallurl();
        }
        ((TextView)v.findViewById(R.id.tv_time)).setText(crt);
        ((TextView)v.findViewById(R.id.tv_uname)).setText(nickName);
        ((TextView)v.findViewById(R.id.tv_content)).setText(text==null?"":text);

        RoundImageView uavatar = (RoundImageView) v.findViewById(R.id.uavatar);
        ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);

        // A null, empty or whitespace-only avatar URL falls back to the bundled default head
        // image.
        if (avatar!=null&&avatar.trim().length()!=0) {
            ImageLoader.getInstance().displayImage(avatar, uavatar, ImageOptionFactory.getHeadPortraitOptions());
        } else {
            uavatar.setImageResource(R.drawable.default_userhead);
        }
        // With no attachment the image view is left as inflated, and no placeholder is set.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl,iv_image, ImageOptionFactory.getDiscoveryImgOptions());
        }
    }
    /**
     * Gives the view full-width, wrap-height params with a top margin. The int cast applies to
     * MainActivity.DENSITY before the multiplication, so a density of 3 with top 10 gives a 30 px
     * margin.
     */
    private void setMarginTop(View view,int top) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,(int)MainActivity.DENSITY *top,0,0);
        view.setLayoutParams(lp);
    }
}
