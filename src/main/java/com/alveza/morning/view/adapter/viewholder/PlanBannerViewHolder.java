/*
 * Shows a plan's home banner image in a list row. The banner's picture URL is loaded through the
 * shared ImageLoader, and a bundled drawable is used when there is no picture.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ImageOptionFactory;

/**
 * @desc 广告
 */
public class PlanBannerViewHolder extends RecyclerView.ViewHolder {

    private final ImageView mBanner;

    public PlanBannerViewHolder(View itemView, ImageView banner) {
        super(itemView);
        mBanner = banner;
    }

    public static PlanBannerViewHolder newInstance(View parent) {
        ImageView banner = (ImageView)parent.findViewById(R.id.sdv_banner);
        return new PlanBannerViewHolder(parent,banner);
    }

    public void setItemContent(Plan obj) {
        // A missing banner object and a null or empty picture URL both take the fallback branch,
        // so the loader is never handed an empty URL.
        if(obj.getHomeBanner()!=null&&!TextUtils.isEmpty(obj.getHomeBanner().getPic())){
            ImageLoader.getInstance().displayImage(obj.getHomeBanner().getPic(), mBanner, ImageOptionFactory.getLargeBgOptions());
        }else{
            mBanner.setBackgroundResource(R.drawable.home_banner);
        }
    }
}
