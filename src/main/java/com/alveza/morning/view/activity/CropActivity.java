/*
 * Shows a picked image in a CropImageView and saves the cropped result. The image location arrives
 * as a "uri" extra, and initData loads it through decodeFile. Tapping save writes the crop to
 * crop.png in the external storage root on a background thread. It then returns that path under
 * "cropImagePath" with RESULT_OK. Back returns RESULT_CANCELED instead.
 */
package com.alveza.morning.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.alveza.morning.R;
import com.alveza.morning.utils.FileUtil;
import com.alveza.morning.utils.ImageUtils;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.widget.CropImageView;

public class CropActivity extends BaseActivity{
    private static final String TAG = CropActivity.class.getSimpleName();

    private CropImageView mCropImage;

    private String uri;

    @Override
    public void initUI() {
        mCropImage = (CropImageView)findViewById(R.id.cropImg);
    }

    @Override
    public void initIntentData() {
        // Kept as a string and parsed only in initData.
        uri = getIntent().getStringExtra("uri");
    }

    @Override
    public int getContentViewId() {
        return  R.layout.activity_crop;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Any exception while decoding or setting up is caught and printed. In that case the save
        // button is left without a listener.
        try{
            Drawable d = decodeFile(Uri.parse(uri));
            mCropImage.setDrawable(d, 640, 640);
            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing the file runs off the main thread. setResult and finish are called
                    // from that thread only after the write returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.writeImage(mCropImage.getCropImage(), Environment.getExternalStorageDirectory().getPath() + "/crop.png", 100);
                            Intent result = new Intent();
                            // Builds the same path the file was written to, so the caller can read
                            // the saved crop.
                            result.putExtra("cropImagePath", Environment.getExternalStorageDirectory().getPath() + "/crop.png");
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }).start();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First asks ImageUtils.getBitmap for the uri. If that gives null, it builds a scaled image
     * from the uri's file path, rotated by the degree readPictureDegree reports. The bitmap is
     * wrapped in a throwaway ImageView to get a Drawable. Any exception is swallowed and null is
     * returned.
     */
    private Drawable decodeFile(Uri uri) {
        Drawable drawable = null;
        try {
            Bitmap bitmap = ImageUtils.getBitmap(CropActivity.this, uri);
            if (bitmap == null) {
                bitmap = ImageUtils.getScaleImage(uri.getPath(), ImageUtils.readPictureDegree(uri.getPath()));
            }
            ImageView iv = new ImageView(this);
            iv.setImageBitmap(bitmap);
            drawable = iv.getDrawable();
        } catch (Exception e) {
        }
        return drawable;
    }

    @Override
    public void onBackPressed() {
        // An empty result intent with RESULT_CANCELED tells the caller no crop was saved.
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
