/*
 * Lets the user post text with an optional photo, tied to the feed category and plan id passed in
 * the arguments. Typing is capped by a weighted length in which a character that takes three UTF-8
 * bytes counts as two, and the remaining allowance is shown beside the editor. The right button
 * validates the input and sends a multipart POST carrying token headers. On success it posts a
 * ReleaseSuccEvent, may also post a SetCheckRequestEvent, and closes the screen. The isPublishing
 * flag blocks a second submit until validation or the request fails, and tapping the image opens a
 * picker whose result replaces the path in onActivityResult.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.ReleaseSuccEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.BitmapUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class PublishFragment extends BaseFragment implements View.OnClickListener
{

    private ImageView mImageView;
    private EditText editText;
    private String mFilePath;
    private TextView tvNum;
    /**
     * Weighted-length cap shared by the text watcher, which trims input above it, and by
     * setLeftCount, which shows how much is left.
     */
    private static final int MAXLENGTH = 140;
    public static final int RELEASE_TYPE_CONTENT = 0;
    public static final int RELEASE_TYPE_RECORD = 2;
    private int mReleaseType = RELEASE_TYPE_CONTENT;
    private long mPlanId = 0;
    private long mFeedCat = 0;
    /**
     * Copied into SetCheckRequestEvent.src; its values follow SetCheckRequestEvent.SrcTypeConst.
     */
    private int mSrcType;   //0:首页 1：详情页

    /**
     * When true, a successful publish also posts a SetCheckRequestEvent built from mPlanId and
     * mSrcType.
     */
    private boolean needSendCheckRequest = false;

    private static String TAG = PublishFragment.class.getName();

    /**
     * Set before a request starts and cleared on a validation failure or a network failure, so
     * only one upload runs at a time.
     */
    private boolean isPublishing = false;       // 是否正在发布中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle; missing keys fall back to 0 or false, so an absent
        // release_type means RELEASE_TYPE_CONTENT.
        mReleaseType = getArguments().getInt("release_type");
        mFilePath = getArguments().getString("file_path");
        mFeedCat = getArguments().getLong("feed_cat", 0);
        mPlanId = getArguments().getLong("plan_id", 0);
        needSendCheckRequest = getArguments().getBoolean("need_send", false);
        mSrcType =getArguments().getInt("src");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in mView, so widgets and the text watcher are wired only once
        // even if the view is requested again.
        if(mView == null)
        {
            mView = inflater.inflate(R.layout.fragment_release_layout, null);
            mImageView= (ImageView) mView.findViewById(R.id.iv_image);
            editText = (EditText) mView.findViewById(R.id.edit_text);
            tvNum = (TextView) mView.findViewById(R.id.tv_text_num);
            editText.setHint("抒发生活的美！");
            editText.setHintTextColor(getResources().getColor(R.color.font_remind_gray));
            editText.setSelection(editText.length());   //把光标移到末尾
            // Called before the watcher is attached, so the counter shows the starting allowance,
            // 140 for an empty editor.
            setLeftCount();
            editText.addTextChangedListener(mTextWatcher);
            mImageView.setOnClickListener(this);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("发布");
        mBtnRight.setOnClickListener(this);

        // Any other release type leaves the navigation title unchanged.
        switch (mReleaseType)
        {
            case RELEASE_TYPE_CONTENT:
                setNavigationTitle(getString(R.string.title_release_content));
                break;
            case RELEASE_TYPE_RECORD:
                setNavigationTitle(getString(R.string.title_release_record));
                break;
        }
        if(mFilePath!=null)
            ImageLoader.getInstance().displayImage("file://"+mFilePath, mImageView, ImageOptionFactory.getDefaultImageOptions());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_right:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                if (isPublishing)
                {
                    ToastUtils.showShort(getActivity(), "正在发布");
                }
                else
                {
                    // The flag is raised before releaseContent runs, so taps while the upload is
                    // in flight only show a toast.
                    isPublishing = true;
                    releaseContent(editText.getText().toString().trim(), mFilePath);
                    MobclickAgent.onEvent(getActivity(), "discover_sharephoto_submit");
                }
                break;

            case R.id.iv_image:
                // The chosen photo comes back through onActivityResult.
                PhotoUtils.pickPhoto(this, "", false);
                break;
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 发布内容
     * @param content 文字
     * @param filePath 图片路径
     */
    private void releaseContent(final String content, final String filePath)
    {
        // Rejects the post only when both the text and the photo path are empty, so text alone or
        // a photo alone is accepted; each rejection clears isPublishing so the user can retry.
        if((content==null||content.length()==0)&&(filePath==null||filePath.length()==0))
        {
            ToastUtils.showShort(getActivity(), "内容不能为空");
            isPublishing = false;
        }else if(content!=null&&content.length()>200)
        {
            ToastUtils.showShort(getActivity(), "超过字数限制");
            isPublishing = false;
        }
        else
        {
            ToastUtils.showShort(getActivity(), "发布中...");
            String url = ApiConstants.getUrlReleaseContent();
            // The photo is compressed, passed through reviewPicRotate and written back over the
            // same path, so the uploaded file is the re-encoded one and the original at filePath
            // is replaced.
            if(filePath!=null&&filePath.length()>0){
                Bitmap bitmap = BitmapUtils.reviewPicRotate(BitmapUtils.compressImageByPath(filePath), filePath);
                BitmapUtils.writeBitmapToFile(filePath,bitmap);
                BitmapUtils.recycleBitmap(bitmap);
            }
            //用表单提交所有请求
            RequestParams params = new RequestParams();
            // Assumes a logged-in account is present; its token and userId are sent with every
            // post.
            params.addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
            params.addHeader("X-API-VERSION","1.0.0");
            params.addBodyParameter("content", content);
            // Long values go out as decimal strings, so a feed category of 0 is sent as "0".
            params.addBodyParameter("feedcat", "" + mFeedCat);
            params.addBodyParameter("userId", ""+AccountManager.getInstance().getAccount().userId);
            // The file part is added only when a photo path exists; a text-only post carries no
            // file.
            if(filePath!=null&&filePath.length()>0)
                params.addBodyParameter("file", new File(filePath));
            params.addBodyParameter("planid", String.valueOf(mPlanId));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    LogUtils.d(TAG, "开始上传");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (isUploading) {
                        LogUtils.d(TAG, "upload: " + current + "/" + total);
                    } else {
                        LogUtils.d(TAG, "reply: " + current + "/" + total);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.d(TAG, "reply: " + responseInfo.result);
                    // The reply can arrive after the fragment is detached, when getActivity() is
                    // null, so UI calls are guarded.
                    if (getActivity() != null)
                        ToastUtils.showShort(getActivity(), "发布成功");
                    EventBus.getDefault().post(new ReleaseSuccEvent());
                    // The follow-up event carries state 1 with the plan id and source type of this
                    // screen.
                    if (needSendCheckRequest)
                    {
                        SetCheckRequestEvent event = new SetCheckRequestEvent();
                        event.state = 1;  //发起晒卡请求
                        event.planId = mPlanId;
                        event.src = mSrcType;
                        EventBus.getDefault().post(event);
                        //友盟统计晒图后直接晒卡
                        MobclickAgent.onEvent(getActivity(), "home_photo_quick_finish_check");
                        LogUtils.d(TAG, "send check request");
                    }
                    // The screen closes after success without clearing isPublishing, so no second
                    // submit can start from it.
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.d(TAG, error.getExceptionCode() + ":" + msg);
                    if (getActivity() != null)
                        ToastUtils.showShort(getActivity(), "上传失败,请稍后再试");
                    // Clearing the flag here is what allows the user to press publish again after
                    // a failed upload.
                    isPublishing = false;
                }
            });
        }
    }



    /**
     * 计算分享内容的长度
     */
    private long calculateLength(String inputStr)
    {
        // Walks the string one UTF-16 char at a time: a char whose UTF-8 form takes 3 bytes adds
        // 2, any other adds 1; for example "ab你" gives 1 + 1 + 2 = 4.
        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        for (int i = 0; i < orignLen; i++)
        {
            temp = inputStr.substring(i, i + 1);
            try
            {
                if (temp.getBytes("utf-8").length == 3)
                {
                    resultLen += 2;
                }
                else
                {
                    resultLen++;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is always available on the Java platform, so this branch does not add to
                // the count in practice.
                e.printStackTrace();
            }
        }
        return resultLen;
    }

    /**
     * 剩余字数
     */
    private void setLeftCount()
    {
        // Shows MAXLENGTH minus the weighted count; for 10 Chinese characters that is 140 - 20 =
        // 120.
        tvNum.setText(String.valueOf((MAXLENGTH - getInputCount())));
    }

    /**
     * 获得已输入字数
     */
    private long getInputCount()
    {
        return calculateLength(editText.getText().toString());
    }

    /**
     * 监听edittext的字数变化
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        // Selection bounds recorded at the start of each change; the trimming loop moves them back
        // as it deletes.
        private int editStart;

        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // The watcher is detached while it edits the text, so the deletes and setText below do
            // not call afterTextChanged again.
            editText.removeTextChangedListener(mTextWatcher);
            // Removes the char just before the cursor until the weighted length fits; with the
            // cursor at the end and 139 used, typing "你" gives 141, so that char is deleted and
            // 139 remains.
            while (calculateLength(s.toString()) > MAXLENGTH)
            {
                System.out.println("此时输入的个数........" + calculateLength(s.toString()));
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            editText.setText(s);
            // Puts the cursor back where trimming left it rather than at the start, where setText
            // would move it.
            editText.setSelection(editStart);
            editText.addTextChangedListener(mTextWatcher);
            // Refreshed after every change, so the counter tracks the trimmed text.
            setLeftCount();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the previous path and image.
        if (resultCode == Activity.RESULT_OK) {
            mFilePath = PhotoUtils.handlePhotoResult(this, data, requestCode, resultCode);
            if(mFilePath == null)
            {
                ToastUtils.showShort(getActivity(), "您未设置任何图片");
            }else
            ImageLoader.getInstance().displayImage("file://"+mFilePath, mImageView, ImageOptionFactory.getDefaultImageOptions());
        }

    }

    /**
     * Posted on EventBus after a successful publish when need_send is set; state comes from
     * DataEvent, while planId and src identify the plan and the screen it came from.
     */
    public class SetCheckRequestEvent extends DataEvent
    {
        public long planId;
        public int src;

        /**
         * Values for src: HOME is 0 and DETAIL is 1.
         */
        public class SrcTypeConst
        {
            public static final int HOME = 0;
            public static final int DETAIL = 1;
        }
    }

}
