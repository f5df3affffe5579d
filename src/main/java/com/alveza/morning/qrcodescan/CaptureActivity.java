/*
 * Scans QR codes from the camera preview. Frames are requested one at a time with a one-shot
 * callback, decoded with ZXing on a HandlerThread, and the result is posted back to the main
 * thread. A frame without a code leads to a request for the next one. onPause closes the camera
 * and quits the decode thread, and onResume makes a new thread and reopens the camera if the
 * surface exists. A short digit string opens that user, an http(s) link opens the browser, the own
 * uuid opens the own homepage, and other text is searched.
 */
package com.alveza.morning.qrcodescan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Contact;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.SearchUserEvent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.fragment.UserHomepageFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 扫描二维码：用户二维码内容为其 uuid（见 UserScanCodeFragment），扫到后打开该用户主页
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The decode thread posts each result here.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only on the decode thread and reset after every attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * The surface can be created after onResume or still exist when resuming, so both paths check
     * it before opening the camera.
     */
    private boolean mHasSurface = false;
    /**
     * Once set, no more frames are requested and any later result is ignored.
     */
    private boolean mDone = false;
    /**
     * Holds -1 until a search starts, then only the SearchUserEvent carrying this id is handled.
     */
    private int mSearchTaskId = -1;

    public static void launch(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // A non-Activity context needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initUI() {
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_capture);
        mHolder = ((SurfaceView) findViewById(R.id.sv_capture)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDecodeThread = new HandlerThread("qrcode-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera closes before the thread quits. Quitting drops decode tasks that have not run
        // yet.
        closeCamera();
        mDecodeThread.quit();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void openCamera() {
        try {
            mCamera = Camera.open();
            // Rotates only the on-screen preview for portrait, not the frame bytes given to the
            // decoder.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when listed, because an unsupported focus mode is
            // rejected.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            ToastUtils.showShort(this, "无法打开相机");
            finish();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared first so that no frame arrives after release.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * One-shot callbacks keep one frame in flight, which paces capture to decode speed.
     */
    private void requestFrame() {
        if (mCamera != null && !mDone) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read now, while the camera is still open, rather than on the decode thread.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // The whole frame is the crop. The first width×height bytes of the default NV21
            // preview are its luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Reset runs in finally so that state from a failed frame does not carry into the
            // next.
            mReader.reset();
        }
        final String result = text;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // requestFrame does nothing once the camera is closed or a result is taken.
                if (TextUtils.isEmpty(result)) {
                    requestFrame();
                } else {
                    handleResult(result.trim());
                }
            }
        });
    }

    private void handleResult(String text) {
        if (mDone) {
            return;
        }
        mDone = true;
        Account account = AccountManager.getInstance().getAccount();
        // Up to 9 digits always fits an int, since 999,999,999 is below 2,147,483,647, so "12345"
        // opens user 12345 without overflow.
        if (text.matches("\\d{1,9}")) {
            openUserHomepage(Integer.parseInt(text));
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            BrowserActivity.launch(this, text, "");
            finish();
        } else if (text.equals(account.getUuid())) {
            openUserHomepage(account.getUserId());
        } else {
            // Keeps the task id so that onEventMainThread can match the reply.
            mSearchTaskId = HttpController.getSearchList(text, 1, 1);
        }
    }

    public void onEventMainThread(SearchUserEvent event) {
        if (event.id != mSearchTaskId) {
            return;
        }
        // A failed search or an empty list shows a toast and closes the scanner.
        List<Contact> users = event.state == DataEvent.SUCC && event.data != null ? event.data.getResponse() : null;
        if (users != null && !users.isEmpty()) {
            openUserHomepage(users.get(0).getUserid());
        } else {
            ToastUtils.showShort(this, "未找到该用户");
            finish();
        }
    }

    /**
     * Finishing afterwards makes Back return past the scanner.
     */
    private void openUserHomepage(int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        ActivityUtils.startFragment(this, UserHomepageFragment.class.getName(), args);
        finish();
    }
}
