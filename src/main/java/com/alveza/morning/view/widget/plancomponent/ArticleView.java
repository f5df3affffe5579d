/*
 * Builds a vertical list of article rows for a plan, loaded from the network. The constructor
 * registers the view on the default EventBus, starts an article request through HttpController and
 * keeps the returned task id. The main-thread ArticlesEvent handler acts only on the reply
 * carrying that id: it inflates one row per article, chooses the layout from the article's show
 * type, and appends the row. The titled constructor also adds a header row that opens
 * ArticleListFragment. Registration is dropped on detach and restored on attach.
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
import com.alveza.morning.controller.bean.Article;
import com.alveza.morning.controller.event.ArticlesEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.fragment.ArticleListFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ArticleView extends LinearLayout {

    private static final String TAG = ArticleView.class.getName();
    private LinearLayout mParent;
    private Context mContext;
    private long mPlanId;
    private int mTaskId;
    private String mTitle;

    /**
     * Show type of the row appended last; the next row is compared with it to decide whether that
     * row gets a top margin.
     */
    private int mLastShowType = 0;

    /**
     * Titled form: sets full width, wrap height, vertical orientation and dividers, then adds a
     * header row that shows the title and passes it on when tapped.
     */
    public ArticleView(Context context, long planId, String title) {
        super(context);
        mContext = context;
        mPlanId = planId;
        mTitle = title;


        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setDividerDrawable(mContext.getResources().getDrawable(R.drawable.shape_divider_line));
        // SHOW_DIVIDER_MIDDLE draws the divider only between children, never above the header or
        // below the last row.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_title_article, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        textView.setText(mTitle);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no connection the tap only shows a toast; the fragment opens only when
                // connected, with the plan id and title in its bundle.
                if (!NetUtils.isConnected(mContext)) {
                    ToastUtils.showShort(mContext, mContext.getString(R.string.tips_check_net_setting));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("plan_id", mPlanId);
                    bundle.putString("title", mTitle);
                    ActivityUtils.startFragment(mContext, ArticleListFragment.class.getName(), bundle);
                }

            }
        });
        // setMarginTop replaces the header's layout params, so any params from inflation are
        // discarded.
        setMarginTop(view, 10);
        addView(view);

        //注册服务
        EventBus.getDefault().register(this);
        // The view registers before the request is issued, so it is already subscribed when any
        // matching ArticlesEvent is posted.
        mTaskId = HttpController.getArticles(planId, 1, 1, 5);
    }

    /**
     * Header-less form: sets no layout params, orientation or dividers, so LinearLayout's defaults
     * apply. It stores the parent, and mTitle stays null.
     */
    public ArticleView(Context context, LinearLayout parent, long planId) {
        super(context);
        mContext = context;
        mParent = parent;
        mPlanId = planId;
        //注册服务
        EventBus.getDefault().register(this);
        mTaskId = HttpController.getArticles(planId, 1, 1, 5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered; the check stops a second registration of the
        // same subscriber, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching this view and frees the bus's
        // reference to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for every ArticlesEvent. Replies to other requests are ignored by
     * comparing ids, and a null or empty list adds nothing. Rows are appended after the existing
     * children, so a second matching event adds rows rather than replacing them.
     */
    public void onEventMainThread(ArticlesEvent event) {
        if (mTaskId != event.id) return;

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        List<Article> list = event.data;
        if (list == null || list.isEmpty())return;
        int i =0;
        for (final Article article : list) {
            int type = article.getShowcat();
            final String title = article.getTitle();
            String desc = article.getIntroduction();

            String imgUrl = article.getFrontcover();
            final View view;
            // TITLE_BG rows show a large background image under the title. A null or empty cover
            // URL falls back to the bg_fill_large drawable.
            if (type == Article.ArticalShowTypeConst.TITLE_BG) {
                view = inflater.inflate(R.layout.layout_item_article_with_bg, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_bg);
                TextView textView = (TextView) view.findViewById(R.id.tv_title);
                if (!(imgUrl == null || imgUrl.length() == 0)) {
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageOptionFactory.getLargeBgOptions());
                } else {
                    imageView.setImageResource(R.drawable.bg_fill_large);
                }
                textView.setText(title);
            } else {
                view = inflater.inflate(R.layout.layout_item_article, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
                ImageView iv_cover = (ImageView) view.findViewById(R.id.iv_cover);

                tv_title.setText(title);

                // The intro shows only for TITLE_INTRO and TITLE_INTRO_IMAGE, and the cover only
                // for TITLE_INTRO_IMAGE; any other type shows the title alone.
                if (type == Article.ArticalShowTypeConst.TITLE_INTRO || type == Article.ArticalShowTypeConst.TITLE_INTRO_IMAGE) {
                    tv_intro.setText(desc);
                } else {
                    tv_intro.setVisibility(GONE);
                }

                if (type == Article.ArticalShowTypeConst.TITLE_INTRO_IMAGE) {
                    // TextUtils.isEmpty treats null and "" alike, the same test the TITLE_BG
                    // branch writes out by hand.
                    if (TextUtils.isEmpty(imgUrl)) {
                        iv_cover.setImageResource(R.drawable.bg_fill_thumb);
                    } else {
                        ImageLoader.getInstance().displayImage(imgUrl, iv_cover,
                                ImageOptionFactory.getArticleImgOptions());
                    }
                } else {
                    iv_cover.setVisibility(GONE);
                }
            }
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetUtils.isConnected(mContext)) {
                        ToastUtils.showShort(mContext, mContext.getString(R.string.tips_check_net_setting));
                    } else {
                        // article is captured as final, so each row opens its own URL and title.
                        BrowserActivity.launch(mContext, article.getArticleurl(), article.getTitle());
                    }
                }
            });

            // A top margin goes only between consecutive rows of different show types, never
            // before this event's first row. Example: types TITLE_BG, TITLE_BG, TITLE_INTRO give a
            // margin to the third row alone.
            if(i!=0 && mLastShowType != type){
                setMarginTop(view, 10);
            }
            mLastShowType = type;
            addView(view);
            i++;
        }

    }

    /**
     * Replaces the view's layout params with full width, wrap height and a top margin in pixels.
     * The cast binds before the multiply, so DENSITY is truncated first: a density of 1.5 becomes
     * 1, and a margin of 10 gives 10 px rather than 15.
     */
    private void setMarginTop(View view, int margin) {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) MainActivity.DENSITY * margin, 0, 0);
        view.setLayoutParams(layoutParams);
    }

}
