/*
 * Lets a fragment get a photo from the gallery, the system camera or an in-app camera, can send it
 * to a crop screen, and uploads a finished image as the account avatar. Each launch method records
 * the crop choice and the target file in static fields, then starts an activity for result. The
 * fragment must pass that result to handlePhotoResult, which reads the same fields, so a launch
 * has to come before handling. handlePhotoResult either starts cropping or returns a local file
 * path, and upLoad shrinks, reorients and posts that file, then broadcasts the avatar change.
 */
package com.alveza.morning.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.alveza.data.core.http.util.GsonUtils;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.App;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Avatar;
import com.alveza.morning.controller.event.HeadPicChangEvent;
import com.alveza.morning.view.activity.CropActivity;
import com.alveza.morning.view.activity.MyCameraActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class PhotoUtils {

    private static PhotoUtils sInstance = null;
    /**
     * Creates the shared instance lazily; synchronized stops two concurrent first calls from
     * creating two. Every other member is static, so the instance holds no state of its own.
     */
    public static synchronized PhotoUtils getInstance() {
        if(sInstance == null) {
            sInstance = new PhotoUtils();
        }
        return sInstance;
    }

    private static String TAG = PhotoUtils.class.getName();
    /**
     * Items for the pickPhoto dialog; the clicked index picks the branch there, 0 for the gallery
     * and 1 for the camera.
     */
    private static final String[] RESOURCE_COMMAND_ARRAY = {"从相册中取", "直接拍照" };

    /**
     * handlePhotoResult switches on CAMERA, PHOTO and CUSTOM; REQUEST_CODE_CUT is sent only by
     * crop.
     */
    public static final int REQUEST_CODE_CAMERA = 10000;
    public static final int REQUEST_CODE_PHOTO = 10001;
    public static final int REQUEST_CODE_CUT = 10002;
    public static final int REQUEST_CODE_CUSTOM = 10003;

    /**
     * Every launch method overwrites this and handlePhotoResult reads it, so the most recent
     * launch decides whether cropping happens.
     */
    private static boolean mCropPhoto = false;
    private static boolean mFullScreenCrop = false;

    /**
     * pickPhoto and useCustomCamera create a new timestamped file on each call, while takePhoto
     * reuses whatever file is already set.
     */
    private static String fileName;
    private static File tempFile;
    /**
     * Starts as the camera's EXTRA_OUTPUT, is replaced in handlePhotoResult by the picked image's
     * uri and then by tempFile's file uri; crop gets whichever value it holds last.
     */
    private static Uri uri;

    private static int UPLOAD_TYPE = 0;

    /**
     * Creates a fresh tempFile before the chooser opens, so takePhoto, which makes no file of its
     * own, has a target if the camera option is chosen. The method returns at once, and the
     * dialog's click listener acts on the choice.
     */
    public static void pickPhoto(final Fragment fragment, String title,
                                 final boolean cropPhoto) {
        mCropPhoto = cropPhoto;
        mFullScreenCrop = false;
        fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        tempFile = new File(Environment.getExternalStorageDirectory(), fileName);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(title);
        builder.setItems(RESOURCE_COMMAND_ARRAY, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        PhotoUtils.getPhotoFromContent(fragment,
                                REQUEST_CODE_PHOTO, cropPhoto);
                        MobclickAgent.onEvent(fragment.getActivity(),"discover_sharephoto_pick");
                        break;
                    case 1:
                        PhotoUtils.takePhoto(fragment, REQUEST_CODE_CAMERA,
                                cropPhoto);
                        MobclickAgent.onEvent(fragment.getActivity(),"discover_sharephoto_photo");
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Starts the system camera writing to tempFile, which pickPhoto or useCustomCamera must
     * already have set. The path is also saved under pref_temp_photo_path, and handlePhotoResult
     * reads it back there when no crop is wanted.
     */
    public static void takePhoto(Fragment fragment, int requestCode, boolean cropPhoto) {
        mCropPhoto = cropPhoto;
        LogUtils.d(TAG, "fileName: " + fileName);
        if(uri != null) {
            LogUtils.d(TAG,"uri was" + uri.toString());
        }
        if(tempFile != null) {
            LogUtils.d(TAG,"tempFile was:" + tempFile.getAbsolutePath());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // check sd card
        if (FileUtil.checkSaveLocationExists()) {
            // Runs only when FileUtil reports a save location; otherwise no activity starts and no
            // result comes back.
            SharePrefHelper.write(fragment.getActivity(), tempFile.getAbsolutePath(),"pref_temp_photo_path");
            uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Works like takePhoto but launches MyCameraActivity under REQUEST_CODE_CUSTOM and creates its
     * own tempFile, so it does not depend on pickPhoto having run.
     */
    public static void useCustomCamera(final Fragment fragment, boolean cropPhoto) {
        mCropPhoto = cropPhoto;
        Intent intent = new Intent(fragment.getActivity(), MyCameraActivity.class);
        if(FileUtil.checkSaveLocationExists()) {
            fileName = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
            tempFile = new File(Environment.getExternalStorageDirectory(),fileName);
            SharePrefHelper.write(fragment.getActivity(),tempFile.getAbsolutePath(),"pref_temp_photo_path");
            uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(intent,REQUEST_CODE_CUSTOM);
        }
    }

    /**
     * The chosen image comes back as data.getData(). This method does not set tempFile, so the
     * PHOTO branch writes into the file left by an earlier pickPhoto or useCustomCamera call.
     */
    public static void getPhotoFromContent(Fragment fragment, int requestCode, boolean cropPhoto) {
        mCropPhoto = cropPhoto;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null in several cases: when cropping was started, when gallery data is null, when
     * decoding or writing fails, and for REQUEST_CODE_CUT or any other code. The caller must
     * therefore handle the crop result itself. Paths read from preferences are an empty string if
     * none was stored.
     */
    public static String handlePhotoResult(Fragment fragment, Intent data, int requestCode, int resultCode) {

        String path = null;

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (mCropPhoto) {
                    crop(fragment, uri);
                } else {
                    path = SharePrefHelper.read(fragment.getActivity(),"pref_temp_photo_path");
                }
                break;

            case REQUEST_CODE_PHOTO:
                if (data != null) {
                    uri = data.getData();
                    Bitmap b = null;
                    try {
                        // If the resolver-based decode gives null, the image is decoded again from
                        // uri.getPath(), scaled and rotated by the angle ImageUtils reads for that
                        // path.
                        b = ImageUtils.getBitmap(App.getInstance(),uri);
                        if(b == null) {
                            b = ImageUtils.getScaleImage(uri.getPath(), ImageUtils.readPictureDegree(uri.getPath()));
                        }
                        // Re-encodes the image as JPEG at quality 100 into tempFile, so cropping
                        // and the returned path always use a local file, not the gallery uri.
                        FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        uri = Uri.fromFile(tempFile);

                    } catch (Exception e) {
                        // Any failure ends here and returns null, including a null bitmap from
                        // both decoders, which fails at compress. The finally block still recycles
                        // the bitmap first.
                        LogUtils.e(TAG, "e.printStackTrace()" + e.getMessage());
                        return null;
                    } finally {
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }

                    if (mCropPhoto) {
                        crop(fragment, uri);
                    } else {
                        path = uri.getPath();
                    }
                }
                break;

            case REQUEST_CODE_CUSTOM:
                // When the custom camera returns data, this branch repeats the gallery steps but
                // returns tempFile's absolute path.
                if(data != null) {
                    uri = data.getData();
                    if(uri != null) {
                        Bitmap b = null;
                        try {
                            b = ImageUtils.getBitmap(App.getInstance(),uri);
                            if(b == null) {
                                b = ImageUtils.getScaleImage(uri.getPath(),ImageUtils.readPictureDegree(uri.getPath()));
                            }
                            FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            uri = Uri.fromFile(tempFile);

                        } catch (Exception e) {
                            LogUtils.e(TAG,"e.printStackTrace()" + e.getMessage());
                            return null;
                        } finally {
                            if(b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                        }

                        if(mCropPhoto) {
                            crop(fragment,uri);
                        } else {
                            path = tempFile.getAbsolutePath();
                        }
                    }
                } else {
                    // Without data, the image is assumed to be in the tempFile that
                    // useCustomCamera passed as EXTRA_OUTPUT. Cropping uses the static uri;
                    // otherwise the path is read back from preferences.
                    if(FileUtil.checkSaveLocationExists()) {
                        if(mCropPhoto) {
                            crop(fragment,uri);
                        } else {
                            path = SharePrefHelper.read(fragment.getActivity(),"pref_temp_photo_path");
                        }
                    } else {
                        ToastUtils.showShort(App.getInstance(), "未找到存储卡，无法存储照片！");
                    }
                }
                break;

            default:
                break;
        }
        return path;
    }

    /**
     * Passes the uri as a string extra named uri. The result returns under REQUEST_CODE_CUT, which
     * handlePhotoResult does not process.
     */
    private static void crop(Fragment fragment, Uri uri) {
        Intent intent = new Intent(fragment.getActivity(), CropActivity.class);
        intent.putExtra("uri",uri.toString());
        fragment.startActivityForResult(intent, REQUEST_CODE_CUT);
    }


    /**
     * Rewrites the image in place, then posts it as a multipart file field to the user's upload
     * URL, with the account token as a header. The request runs asynchronously, so the method
     * returns before any response; a toast is shown on success and on failure.
     */
    public static void upLoad(final Context context,final String filePath) {
        //上交之前，判断照片的方向问题
        Bitmap bmp = BitmapUtils.compressImageByPath(filePath,180,180);
        // Decoding uses the bounds 180 and 180 before this step, so the file written back, and
        // then uploaded, is the reduced image, not the source.
        bmp = BitmapUtils.reviewPicRotate(bmp,filePath);
        //存储到文件原来的地方
        BitmapUtils.writeBitmapToFile(filePath,bmp);

        // The bitmap can be freed before sending because the request body is the file on disk.
        BitmapUtils.recycleBitmap(bmp);

        RequestParams params = new RequestParams();
        // getAccount() must return an account here, since both the token header and the upload URL
        // come from it.
        params.addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
        params.addBodyParameter("file", new File(filePath));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                ApiConstants.getUploadUrl(AccountManager.getInstance().getAccount().getUserId()),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.d(TAG, "开始上传");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            LogUtils.d(TAG,"upload: " + current + "/" + total);
                        } else {
                            LogUtils.d(TAG,"reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(TAG,"reply: " + responseInfo.result);
                        ToastUtils.showShort(context, "上传成功");
                        // The response body is parsed as an Avatar, whose URL becomes the
                        // account's avatar; HeadPicChangEvent is then posted on the default
                        // EventBus for subscribers to refresh.
                        Avatar avatar = GsonUtils.fromJson(responseInfo.result, Avatar.class);
                        AccountManager.getInstance().updateAccount(AccountManager.NameKey.AVATAR, avatar.getUrl());
                        HeadPicChangEvent headPicChangEvent = new HeadPicChangEvent();
                        EventBus.getDefault().post(headPicChangEvent);

                        // The file is deleted only after a successful upload; on failure it stays
                        // at filePath.
                        try {
                            File tempfile = new File(filePath);
                            tempfile.delete();
                            LogUtils.d(TAG,"tempfile delete success！");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d(TAG,"tempfile delete fail！");
                        }
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d(TAG,error.getExceptionCode() + ":" + msg);
                        ToastUtils.showShort(context, "上传失败,请稍后再试");
                    }
                });

    }

}
