/*
 * Feeds a list view with Article rows in three layouts chosen from each article's showcat value. A
 * title row can add an intro and a cover image, a second layout puts a title over a large
 * background image, and a bare divider is used for any other value. getItemViewType maps showcat
 * to one of three type codes. getView then inflates or reuses the matching layout and caches its
 * child views in a per-type holder stored as the row's tag. setItems keeps the caller's list by
 * reference, so later addItem, addItems and clearItems calls change that same list.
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
import com.alveza.morning.controller.bean.Article;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends MyBaseAdapter<Article> {
    /**
     * These codes must stay within 0 to getViewTypeCount() - 1, because the list view uses them to
     * pick recycled rows; a new layout needs a new constant here and a higher count than 3 below.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_WITH_BG = 1;
    private static final int TYPE_DIVIDER = 2;

    private Context mContext;
    private List<Article> mItems = new ArrayList<>();
    /**
     * Written by getView for the row being bound and read only within that same call.
     */
    private int viewType;

    public ArticleListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null argument empties the current list in place; any other list replaces it by reference,
     * not as a copy.
     */
    public void setItems(List<Article> items) {
        if (items == null) {
            mItems.clear();
        } else {
            mItems = items;
        }
    }

    /**
     * Null or empty input is ignored; after setItems, appended articles land in the list the
     * caller passed in.
     */
    public void addItems(List<Article> items) {
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
    }

    @Override
    public void addItem(Article item) {
        mItems.add(item);
    }

    @Override
    public List<Article> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Article getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an article's id changes when rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a TITLE_BG article maps to TYPE_WITH_BG (1), and any showcat outside the four
        // named constants falls through to TYPE_DIVIDER (2).
        Article article = mItems.get(position);
        int showType = article.getShowcat();

        int type;
        switch (showType) {
            case Article.ArticalShowTypeConst.TITLE:
            case Article.ArticalShowTypeConst.TITLE_INTRO:
            case Article.ArticalShowTypeConst.TITLE_INTRO_IMAGE:
                type = TYPE_NORMAL;
                break;
            case Article.ArticalShowTypeConst.TITLE_BG:
                type = TYPE_WITH_BG;
                break;
            default:
                type = TYPE_DIVIDER;
                break;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article item = mItems.get(position);
        int showType = item.getShowcat();

        viewType = getItemViewType(position);

        // The list view only passes back a convertView of the same view type, so the tag cast in
        // each branch matches the holder class that branch created.
        if (viewType == TYPE_NORMAL) {
            final NormalHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_article, null);
                holder = new NormalHolder();
                holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);

                convertView.setTag(holder);
            } else {
                holder = (NormalHolder) convertView.getTag();
            }

            holder.tvTitle.setText(item.getTitle());

            // Recycled rows keep their previous state, so both visibilities are set on every bind;
            // otherwise an earlier row's intro or cover could stay visible.
            if (showType == Article.ArticalShowTypeConst.TITLE_INTRO || showType == Article.ArticalShowTypeConst.TITLE_INTRO_IMAGE) {
                holder.tvIntro.setVisibility(View.VISIBLE);
                holder.tvIntro.setText(item.getIntroduction());
            } else {
                holder.tvIntro.setVisibility(View.GONE);
            }

            if (showType == Article.ArticalShowTypeConst.TITLE_INTRO_IMAGE) {
                holder.ivCover.setVisibility(View.VISIBLE);

                String urlImg = item.getFrontcover();

                // A null or empty cover URL shows the bundled thumbnail placeholder instead of
                // starting a load, which also replaces any image the recycled row still holds.
                if (!TextUtils.isEmpty(urlImg)) {
                    ImageLoader.getInstance().displayImage(item.getFrontcover(),
                            holder.ivCover, ImageOptionFactory.getArticleImgOptions());
                } else {
                    holder.ivCover.setImageResource(R.drawable.bg_fill_thumb);
                }
            } else {
                holder.ivCover.setVisibility(View.GONE);
            }
        } else if (viewType == TYPE_WITH_BG) {
            final BgHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_article_with_bg, null);
                holder = new BgHolder();
                holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            } else {
                holder = (BgHolder) convertView.getTag();
            }

            holder.tvTitle.setText(item.getTitle());

            String urlBigBg = item.getFrontcover();
            // As with the cover, a missing background URL falls back to the bundled large
            // placeholder.
            if (!TextUtils.isEmpty(urlBigBg)) {
                ImageLoader.getInstance().displayImage(item.getFrontcover(),
                        holder.ivBg, ImageOptionFactory.getLargeBgOptions());
            } else {
                holder.ivBg.setImageResource(R.drawable.bg_fill_large);
            }
        } else if (viewType == TYPE_DIVIDER) {
            // Divider rows bind no data, so a recycled divider is returned unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_article_divider, null);
            }
        }

        return convertView;
    }

    /**
     * Holders cache child views so findViewById runs only once per inflated row.
     */
    static final class NormalHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvIntro;
    }

    static final class BgHolder {
        ImageView ivBg;
        TextView tvTitle;
    }
}
