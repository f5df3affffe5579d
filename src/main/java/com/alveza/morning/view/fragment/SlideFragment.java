/*
 * Shows a swipeable pager of images whose URLs arrive in the "slide_images" argument list, and
 * reacts to taps from the pager adapter. onCreateView builds the view once, drops null URLs, hands
 * the rest to ImagePagerAdapter and registers this fragment as its click listener. A single tap
 * closes the screen through the activity's back action, while a long press offers to save the
 * pressed page's bitmap to the gallery.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.utils.FileUtil;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.ImagePagerAdapter;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.MyViewPager;

import java.util.ArrayList;

/**
 * Fragment that shows full-sized image(s) using a {@link ViewPager}
 */
public class SlideFragment extends BaseFragment implements ImagePagerAdapter.OnClickActionListener {

    ViewPager mPager;
    ImagePagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_slide_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls reuse the cached mView, so the
        // adapter and its listener are not recreated.
        if (mView == null){
            // This base-class call must come first because the findViewById below reads mView,
            // which this method does not assign itself.
            super.onCreateView(inflater, container, savedInstanceState);
            ArrayList<String> imageUrls = getArguments().getStringArrayList("slide_images");
            // With no list under "slide_images" the adapter stays null and the pager is given a
            // null adapter, so it shows no pages.
            if (imageUrls != null) {
                mAdapter = new ImagePagerAdapter(getActivity(),collectImageUrls(imageUrls));
                mAdapter.setOnClickActionListener(this);
            }
            mPager = (MyViewPager) mView.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Copies the list without its null entries, e.g. [a, null, b] becomes [a, b]; returns null
     * rather than an empty array when nothing non-null remains, as for [null] or an empty list.
     */
    private String[] collectImageUrls(ArrayList<String> imageUrls) {
        ArrayList<String> imageList = new ArrayList<>();
        for (int i=0;i < imageUrls.size(); i++) {
            if (imageUrls.get(i) != null){
                imageList.add(imageUrls.get(i));
            }
        }
        String[] images = null;
        if (imageList.size() > 0){
            images = new String[imageList.size()];
            imageList.toArray(images);

        }
        return images;
    }
    /**
     * Same filtering as collectImageUrls but for bitmaps: nulls are dropped, and null is returned
     * when none are left.
     */
    private Bitmap[] collectBitmaps(ArrayList<Bitmap> bitmaps) {
        ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
        for (int i=0;i < bitmaps.size(); i++) {
            if (bitmaps.get(i) != null){
                bitmapArrayList.add(bitmaps.get(i));
            }
        }
        Bitmap[] images = null;
        if (bitmapArrayList.size() > 0){
            images = new Bitmap[bitmapArrayList.size()];
            bitmapArrayList.toArray(images);

        }
        return images;
    }

    /**
     * A single tap leaves the slide screen by running the host activity's back action.
     */
    @Override
    public void onClickAction() {
        getActivity().onBackPressed();
    }

    @Override
    public void onLongClickAction(final int position) {
        // Building and showing the dialog is posted to the activity's UI thread, which dialogs
        // require; position is final so the nested classes can capture it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"保存", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the first item, the save option; the second item or
                                // any other index does nothing and lets the dialog close.
                                switch (which) {
                                    case 0:
                                        Bitmap bitmap = mAdapter.getBitmap(position);
                                        // A return value of 0 is treated as success; every other
                                        // value shows the failure toast.
                                        int ret = FileUtil.saveImageToGallery(getActivity(), bitmap);
                                        if (ret == 0){
                                            ToastUtils.showShort(getActivity(),"图片保存成功");
                                        }else{
                                            ToastUtils.showShort(getActivity(),"图片保存失败");
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                builder.show();
            }
        });
    }
}
