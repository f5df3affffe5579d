/*
 * Shows one full-size ImageView per URL in a pager and loads each image through the shared
 * ImageLoader. It keeps each loaded bitmap by position, so getBitmap can return it later. Taps and
 * long presses on a page go to an optional OnClickActionListener, and the long press carries the
 * page position.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alveza.morning.utils.ImageOptionFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全屏浏览图片，点击返回，长按保存
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final String[] mUrls;
    /**
     * One slot per URL. A slot stays null until its image finishes loading, and it is not cleared
     * when its page is destroyed.
     */
    private final Bitmap[] mBitmaps;
    private OnClickActionListener mListener;

    public ImagePagerAdapter(Context context, String[] urls) {
        mContext = context;
        // A null URL array becomes an empty one, which gives zero pages.
        mUrls = urls != null ? urls : new String[0];
        mBitmaps = new Bitmap[mUrls.length];
    }

    public void setOnClickActionListener(OnClickActionListener listener) {
        mListener = listener;
    }

    /**
     * @return 该页已加载的图片，未加载完成时为 null
     */
    public Bitmap getBitmap(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mBitmaps.length) {
            return null;
        }
        return mBitmaps[position];
    }

    @Override
    public int getCount() {
        return mUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickAction();
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongClickAction(position);
                }
                // Returning true consumes the long press so it is not also handled as a tap.
                return true;
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(mUrls[position], imageView, ImageOptionFactory.getDefaultImageOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Filled from the loader callback, so getBitmap(position) returns null
                        // until this has run.
                        mBitmaps[position] = loadedImage;
                    }
                });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnClickActionListener {
        void onClickAction();

        void onLongClickAction(int position);
    }
}
