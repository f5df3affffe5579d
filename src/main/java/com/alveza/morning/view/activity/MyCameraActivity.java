/*
 * Runs a custom camera screen that shows a live preview on a SurfaceView, takes a JPEG and, once
 * the user confirms, writes it to the path of the Uri passed as MediaStore.EXTRA_OUTPUT.
 * mPreviewing splits the screen into two modes: while previewing, the two text buttons mean cancel
 * and gallery; after a shot they mean retake and confirm, and startPreview and stopPreview switch
 * between the modes. The camera is opened in surfaceCreated, reopened when the lens is switched
 * and released in surfaceDestroyed. An orientation listener updates the rotation stored with each
 * photo, at most once every two seconds and only while previewing.
 */
package com.alveza.morning.view.activity;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.utils.BitmapUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = MyCameraActivity.class.getName();
    /**
     * Flash mode cycled by the flash button: 0 auto, 1 on, 2 off, then back to 0.
     */
    private int mLightMode = 0;
    private SurfaceHolder holder;
    private Camera mCamera;
    private SurfaceView mSfv;
    private TextView mTvCancle;
    private TextView mTvPick;
    /**
     * JPEG bytes of the last shot, kept until confirm writes them out or a retake replaces them.
     */
    private byte[] mData;
    private ImageView mIvFlash;
    private ImageView mIvShutter;
    /**
     * Destination from the caller's intent; saveData uses its path as a file path.
     */
    private Uri mUri;
    private String filepath = "";
    private ImageView mIvChange;
    /**
     * 1 while the back lens is open and 0 for the front. isBack holds the same choice as a boolean
     * and selects both the rotations and the focus-before-shooting step.
     */
    private int cameraPosition = 1;
    private boolean mPreviewing = true;
    private OrientationEventListener mOrientationListener;
    /**
     * Both start at 0 and are raised by initPreviewSize, so each call picks a size at least as
     * large as the previous one.
     */
    private int previewWidth;
    private int previewHeight;


    /**
     * Time of the last applied rotation. It is set when the activity is constructed, so
     * orientation changes in the first two seconds are ignored.
     */
    private long time = System.currentTimeMillis();
    long curr =0;
    private boolean isBack = true;


    private final void startOrientationChangeListener() {
        // Throttled to one update per 2000 ms: if the last update was at t=1000, a change at
        // t=2500 is dropped and one at t=3100 is applied.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(final int rotation) {
                curr = System.currentTimeMillis();
                if((curr - time)>= 2000 ) {
                    LogUtils.d(TAG, "the phone rotation is: " + rotation);
                    time = curr;
                    int cameraRotation = getCameraRotation(rotation);
                    LogUtils.d(TAG, "the camera rotation is: " + cameraRotation);
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setRotation(cameraRotation);
                        mCamera.setParameters(parameters);
                    }

                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Maps the device orientation in degrees to the rotation written into the JPEG. For example,
     * 20 or 330 gives 90 for the back lens and 270 for the front; 100 gives 180; 270 gives 0; 180
     * gives 270 for the back lens and 90 for the front. A value outside 0 to 360, such as the -1
     * the listener reports when the orientation is unknown, matches no branch and returns 0.
     */
    private int getCameraRotation(int phoneRotation) {
        int rotation = 0;
        if (phoneRotation >= 0 && phoneRotation <= 45) {
            if (isBack) {
                rotation = 90;
            } else {
                rotation = 270;
            }
        } else if (phoneRotation >= 315 && phoneRotation <= 360) {
            if (isBack) {
                rotation = 90;
            } else {
                rotation = 270;
            }
        } else if (phoneRotation >= 225 && phoneRotation < 315) {
            rotation = 0;
        } else if (phoneRotation > 45 && phoneRotation < 135) {
            rotation = 180;
        } else if (phoneRotation >= 135 && phoneRotation < 225) {
            if (isBack) {
                rotation = 270;
            } else {
                rotation = 90;
            }
        }
        return rotation;
    }

    @Override
    public void initIntentData(){
        super.initIntentData();
        // Null when the caller sets no EXTRA_OUTPUT; saveData then fails and returns false.
        mUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }








    @Override
    public void initUI() {
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mTvPick = (TextView) findViewById(R.id.tv_pick);
        mIvChange = (ImageView) findViewById(R.id.iv_change);
        mSfv = (SurfaceView) findViewById(R.id.sfv_camera);
        mIvShutter = (ImageView) findViewById(R.id.iv_shutter);
        mIvFlash = (ImageView) findViewById(R.id.iv_flashlight);
        holder = mSfv.getHolder();
        holder.addCallback(this);

        // The surface buffer keeps this size regardless of the view's layout size.
        holder.setFixedSize(176, 144);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        mIvChange.setOnClickListener(this);
        mIvShutter.setOnClickListener(this);
        mIvFlash.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        mTvPick.setOnClickListener(this);
        mSfv.setOnClickListener(this);
        startOrientationChangeListener();

    }

    /**
     * Takes the first supported size whose width and height are both at least the current values.
     * With both at 0, the first listed size always wins; e.g. if the list starts with 1920x1080,
     * that becomes the preview size. When no size qualifies, the current values stay.
     */
    private void initPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        if (sizeList.size() > 0) {
            for (Camera.Size cur : sizeList) {
                if (cur.width >= previewWidth
                        && cur.height >= previewHeight) {
                    previewWidth = cur.width;
                    previewHeight = cur.height;
                    break;
                }
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_camera;
    }


    /**
     * Applies the flash mode for mLightMode, which every caller also passes as the argument, and
     * swaps the flash icon to match.
     */
    private void setFlash(int mode) {
        Camera.Parameters parameters = mCamera.getParameters();

        switch (mLightMode) {
            case 0:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mIvFlash.setBackgroundResource(R.drawable.btn_flash_auto_n);
                break;
            case 1:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mIvFlash.setBackgroundResource(R.drawable.btn_flash_on_n);
                break;
            case 2:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mIvFlash.setBackgroundResource(R.drawable.btn_flash_off_n);
                break;
            default:
                break;
        }
        mCamera.setParameters(parameters);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shutter:
                // With the back lens, focus first and shoot from the focus callback whatever the
                // result; with the front lens, shoot at once without focusing.
                if (isBack) {
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // 对焦失败也照常拍照
                            Camera.Parameters params = camera.getParameters();
                            params.setPictureFormat(ImageFormat.JPEG);
                            camera.setParameters(params);
                            // The raw-data callback is null, so only jpegCallBack receives the
                            // image, and it then switches the screen to review mode.
                            camera.takePicture(new Camera.ShutterCallback() {
                                @Override
                                public void onShutter() {

                                }
                            }, null, jpegCallBack);
                        }
                    });
                } else {
                    mCamera.takePicture(new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {

                        }
                    }, null, jpegCallBack);
                }
                break;
            case R.id.sfv_camera:
                ToastUtils.showShort(this, "自动对焦中");
                if (mCamera != null) {
                    // A null callback starts focusing without waiting for the result.
                    mCamera.autoFocus(null);
                }
                break;
            case R.id.iv_flashlight:
                // Cycles 0 to 1 to 2 and back to 0, i.e. auto, on, off, auto.
                if (mLightMode == 2) {
                    mLightMode = 0;
                } else {
                    mLightMode = mLightMode + 1;
                }
                setFlash(mLightMode);
                break;

            case R.id.tv_cancle:
                // In preview, cancel closes the screen; after a shot, it discards the photo and
                // returns to preview.
                if (mPreviewing) {
                    finish();
                } else {
                    startPreview();
                    // startPreview made the flash button visible, so it is hidden again for the
                    // front lens.
                    if(!isBack){
                        mIvFlash.setVisibility(View.GONE);
                    }else{
                        mIvFlash.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_pick:
                // In preview, this button opens the gallery, and the result is handled in
                // onActivityResult. After a shot it confirms: RESULT_OK is set only if saveData
                // reports success, and the screen closes either way.
                if (mPreviewing) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PhotoUtils.REQUEST_CODE_PHOTO);
                } else {
                    if (saveData(mData)) {
                        setResult(RESULT_OK);
                    } else {
                        ToastUtils.showShort(this, "保存照片失败");
                    }
                    finish();
                }
                break;
            case R.id.iv_change:
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras(); // get cameras number

                // The buttons are shown first; the front-lens branch then hides the flash button
                // again.
                showBtn();
                // Stops at the first camera facing the other way. If none exists, the current
                // camera keeps running and cameraPosition is unchanged.
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo); // get camerainfo
                    if (cameraPosition == 1) {
                        // 现在是後置， 变更为前置
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // 代表摄像頭的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
                            isBack = false;
                            mCamera.stopPreview(); // 停掉原来摄像头的预览
                            mCamera.release(); // 释放资源
                            mCamera = null; // 取消原来摄像头
                            mCamera = Camera.open(i); // 打开当前选中的摄像头
                            // The front lens only gets its display rotated; initCamera is not
                            // applied to it, so its JPEG quality, preview size and flash are not
                            // set here.
                            mCamera.setDisplayOrientation(90);

                            mIvFlash.setVisibility(View.GONE);
                            try {
                                mCamera.setPreviewDisplay(holder); // 通过surfaceview显示取景画面
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mCamera.startPreview(); // 开始预览

                            cameraPosition = 0;
                            break;
                        }
                    } else {
                        // 现在是前置， 变更为后置
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { // 代表摄像頭的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置
                            isBack = true;

                            mCamera.stopPreview(); // 停掉原来摄像头的预览
                            mCamera.release(); // 释放资源
                            mCamera = null; // 取消原来摄像头
                            mCamera = Camera.open(i); // 打开当前选中的摄像头
                            // The back lens gets the full setup again, and the flash is reset to
                            // auto.
                            initCamera();
                            mIvFlash.setVisibility(View.VISIBLE);

                            mLightMode = 0;
                            setFlash(mLightMode);
                            try {
                                mCamera.setPreviewDisplay(holder); // 通过surfaceview显示取景画面
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mCamera.startPreview(); // 开始预览
                            cameraPosition = 1;
                            break;
                        }
                    }
                }


                break;
            default:
                break;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera is held only while a surface exists. A failed open, e.g. when another app holds
        // the camera or access is denied, closes the screen.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                ToastUtils.showShort(this, "打开相机失败，您可能禁用了相机");
                finish();
                return;
            }
            // Camera.open() 打开的是后置摄像头
            isBack = true;
            cameraPosition = 1;
            // In review mode the flash button stays hidden.
            if (mPreviewing) {
                mIvFlash.setVisibility(View.VISIBLE);
            }
            initCamera();

        }
    }

    /**
     * Configures the back lens and starts previewing: JPEG quality 85 of 100, a rotation of 90
     * until the orientation listener changes it, and a preview size from initPreviewSize. mCamera
     * must already be open; an IOException while attaching the preview is only logged.
     */
    private void initCamera() {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setJpegQuality(85);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON); // 设置闪光灯为打开状态
        parameters.setRotation(90);
        initPreviewSize(parameters);
        parameters.setPreviewSize(previewWidth, previewHeight);
        try {
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.autoFocus(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera so it can be opened again, by this screen or another app; a later
        // surfaceCreated reopens it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mSfv = null;
    }

    /**
     * Stores the shot and enters review mode; nothing is written until the user confirms.
     */
    Camera.PictureCallback jpegCallBack = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mData = data;
            stopPreview();
        }
    };

    /**
     * Writes mData, compresses the file in place and logs the degree read from it, then returns
     * whether the write succeeded. Any exception, such as the one from a null mUri, gives false.
     */
    private boolean saveData(byte[] data) {
        try {
            filepath = mUri.getPath();
            File file = new File(filepath);
            boolean saved = byteArrayToFile(mData, filepath);
            BitmapUtils.compressImageByPath(filepath);
            int degree = BitmapUtils.readPictureDegree(filepath);
            LogUtils.d(TAG,"the degree is "  + degree);
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "save pic fail.");
            return false;
        }
    }


    private boolean byteArrayToFile(byte[] buff, String destPath) {
        BufferedOutputStream os = null;
        try {
            File file = new File(destPath);
            // Any existing file is deleted first, so the new bytes replace it completely.
            if (file.exists()) {
                file.delete();
            }
            os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(buff);
            os.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The close always runs; an error while closing is ignored and does not change the
            // result.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns to preview mode: cancel and album labels, controls shown, and rotation updates
     * resumed.
     */
    private void startPreview() {
        mPreviewing = true;
        mTvCancle.setText("取消");
        mTvPick.setText("相册");
        showBtn();
        if (mCamera != null) {
            mCamera.startPreview();
        }
        mOrientationListener.enable();

    }

    /**
     * Enters review mode: retake and confirm labels, controls hidden, and rotation updates paused.
     */
    private void stopPreview() {
        mPreviewing = false;
        mTvCancle.setText("重拍");
        mTvPick.setText("确定");
        hiddenBtn();
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mOrientationListener.disable();
    }

    private void hiddenBtn() {
        mIvShutter.setVisibility(View.GONE);
        mIvFlash.setVisibility(View.GONE);
        mIvChange.setVisibility(View.GONE);
    }

    private void showBtn() {
        mIvShutter.setVisibility(View.VISIBLE);
        mIvFlash.setVisibility(View.VISIBLE);
        mIvChange.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result, whatever its request code, is passed to the caller with its data
        // and the screen closes; a cancelled pick returns to preview.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else {
            startPreview();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops sensor callbacks in case the screen closes while previewing.
        mOrientationListener.disable();
        mOrientationListener = null;
    }
}
