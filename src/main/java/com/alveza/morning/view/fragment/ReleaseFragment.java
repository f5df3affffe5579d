/*
 * Lets the user write either a new post (text plus an optional image) or a reply to a feed, with
 * the mode taken from the "release_type" argument that onCreate reads. A text watcher keeps the
 * input within a weighted length budget and refreshes the remaining-count label after each edit.
 * The publish button sets isPublishing and then goes one of two ways. A post is sent as a
 * multipart POST through xUtils HttpUtils; a reply goes through HttpController.releaseComment, and
 * its result comes back as a ReleaseCommentEvent on the main thread. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroyView.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.alveza.morning.ApiConstants;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.ReleaseCommentEvent;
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

public class ReleaseFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = ReleaseFragment.class.getName();

    /**
     * Budget in the weighted units of calculateLength, not in chars; the watcher trims past it and
     * tvNum shows what is left.
     */
    private static final int MAXLENGTH = 140;

    /**
     * Values of the "release_type" argument that onCreate and onViewCreated switch on.
     */
    public static final int RELEASE_TYPE_CONTENT = 0;

    public static final int RELEASE_TYPE_COMMENT = 1;

    private EditText editText;

    private TextView tvNum;

    /**
     * Static, so every instance shares it; the launch methods set it before the fragment exists,
     * onCreate sets it again from release_type, and initData and handleReleaseEvent read it.
     */
    private static boolean mIsComment = false;
    private static boolean showImage = false;

    private int feedId;
    private int referCommentId;
    private String nikeName;
    private int position;
    private ImageView mImageView;
    private String mFilePath;

    /**
     * When true, a successful post also broadcasts a SetCheckRequestEvent carrying mPlanId.
     */
    private boolean needSendCheckRequest = false;

    /**
     * Blocks a second publish while one is running; each path that ends without a live request
     * must reset it.
     */
    private boolean isPublishing = false;

    private int mReleaseType = RELEASE_TYPE_CONTENT;

    /**
     * Sent as the "planid" and "feedcat" form fields; both stay 0 when the arguments lack them.
     */
    private long mPlanId = 0;

    private long mFeedCat = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing "release_type" reads as 0, so the
        // file-path launch, which never puts one, falls into the content branch.
        mReleaseType = getArguments().getInt("release_type");
        switch (mReleaseType) {
            case RELEASE_TYPE_CONTENT:
                mFilePath = getArguments().getString("file_path");
                mFeedCat = getArguments().getLong("feed_cat", 0);
                mPlanId = getArguments().getLong("plan_id", 0);
                mIsComment = false;
                needSendCheckRequest = getArguments().getBoolean("need_send", false);
                break;
            case RELEASE_TYPE_COMMENT:
                feedId = getArguments().getInt("feed_id");
                referCommentId = getArguments().getInt("comment_id");
                nikeName = getArguments().getString("nickname");
                position = getArguments().getInt("position");
                mIsComment = true;
                break;
        }
        // Needed for onEventMainThread to receive ReleaseCommentEvent; paired with the unregister
        // in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the reply arguments. "position" is not put, so onCreate reads 0 for it; with
     * isComment false the feed fields are written but ignored by the content branch.
     */
    public static BaseFragment launch(boolean isComment, int feedId, int referCommentId, String nikeName) {
        mIsComment = isComment;
        BaseFragment replyCommentFragment = new ReleaseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("release_type", isComment ? RELEASE_TYPE_COMMENT : RELEASE_TYPE_CONTENT);
        bundle.putInt("feed_id", feedId);
        bundle.putInt("comment_id", referCommentId);
        bundle.putString("nickname", nikeName);
        replyCommentFragment.setArguments(bundle);
        return replyCommentFragment;
    }

    /**
     * Only "file_path" is put, so onCreate reads feed_cat and plan_id as 0 and need_send as false.
     */
    public static BaseFragment launch(String filePath) {
        mIsComment = false;
        showImage = true;
        BaseFragment replyCommentFragment = new ReleaseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        replyCommentFragment.setArguments(bundle);
        return replyCommentFragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onClick treats clicks with id R.id.btn_right as publish requests.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("发布");
        mBtnRight.setOnClickListener(this);
        switch (mReleaseType) {
            case RELEASE_TYPE_CONTENT:
                setNavigationTitle(getString(R.string.title_release_content));
                break;
            case RELEASE_TYPE_COMMENT:
                setNavigationTitle(getString(R.string.title_release_comment));
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_release_layout;
    }

    @Override
    public void initUI() {
        // The image view is visible only when a path came in through the arguments.
        mImageView = (ImageView) getActivity().findViewById(R.id.iv_image);
        editText = (EditText) getActivity().findViewById(R.id.edit_text);
        if (mFilePath != null) {
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }
        if (mReleaseType == RELEASE_TYPE_COMMENT) {
            editText.setHint("请输入要回复的内容！");
        } else {
            editText.setHint("抒发生活的美！");
        }
        // Puts the cursor after any existing text.
        editText.setSelection(editText.length());
        tvNum = (TextView) getActivity().findViewById(R.id.tv_text_num);
        // Requires editText and tvNum to be bound; with empty text the label shows 140.
        setLeftCount();
    }

    @Override
    public void initListener() {
        // Tapping the image opens the photo picker; its result arrives in onActivityResult.
        mImageView.setOnClickListener(this);
        editText.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void initData() {

        if (mIsComment) {
            // Prefills "@nickname " only when a referenced comment id other than -1 and a nickname
            // are both present.
            if (referCommentId != -1 && nikeName != null) {
                editText.setText("@" + nikeName + " ");
                editText.requestFocus();
            }
        }
        if (mFilePath != null) {
            ImageLoader.getInstance().displayImage("file://" + mFilePath, mImageView, ImageOptionFactory.getDefaultImageOptions());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                // isPublishing is set before the dispatch; validation failures reset it right
                // away, requests reset it from their callbacks.
                if (isPublishing) {
                    ToastUtils.showShort(getActivity(), "正在发布");
                } else {
                    isPublishing = true;
                    handleReleaseEvent();
                }
                break;
            case R.id.iv_image:
                PhotoUtils.pickPhoto(this, "", false);
                break;
            default:
                break;
        }
    }

    private void handleReleaseEvent() {
        if (!mIsComment) {
            // Empty text is allowed for a post, unlike a reply; the length check happens inside
            // releaseContent.
            releaseContent(editText.getText().toString().trim(), mFilePath);
        } else {
            String commentText = editText.getText().toString().trim();
            if (commentText != null && commentText.length() != 0) {
                // This limit uses plain String.length, not the weighted count of calculateLength.
                if (commentText != null && commentText.length() > 200) {
                    ToastUtils.showShort(getActivity(), "超过字数限制");
                    isPublishing = false;
                    return;
                }
                if (!TextUtils.isEmpty(nikeName)) {
                    // isPublishing stays true until onEventMainThread receives a
                    // ReleaseCommentEvent.
                    HttpController.releaseComment(editText.getText().toString().trim(), feedId, referCommentId,
                            AccountManager.getInstance().getAccount().getUserId(), position);
                } else {
                    HttpController.releaseComment(editText.getText().toString().trim(), feedId, referCommentId,
                            AccountManager.getInstance().getAccount().getUserId(), position);
                }

            } else {
                ToastUtils.showShort(getActivity(), "评论内容不能为空");
                isPublishing = false;
            }
        }
    }

    /**
     * EventBus runs this on the UI thread. A NO_AUTHO failure is treated as a pending review and
     * closes the screen like success; other failures leave it open so the user can resend.
     */
    public void onEventMainThread(ReleaseCommentEvent event) {
        isPublishing = false;
        switch (event.state) {
            case DataEvent.SUCC:
                ToastUtils.showShort(getActivity(), "评论成功");
                getFragmentManager().popBackStack();
                return;
            case DataEvent.FAIL:
                if (event.error == DataEvent.DefErrorCode.NO_AUTHO) {
                    ToastUtils.showShort(getActivity(), "您提交的内容正在审核中...");
                    getFragmentManager().popBackStack();
                } else {
                    ToastUtils.showShort(getActivity(), "评论失败,请稍后再试");
                }
                return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void releaseContent(final String content, final String filePath) {
        // Counts UTF-16 chars; over 200 aborts before any image work or request.
        if (content != null && content.length() > 200) {
            ToastUtils.showShort(getActivity(), "超过字数限制");
            isPublishing = false;
            return;
        }
        String url = ApiConstants.getUrlReleaseContent();
        if (filePath != null && filePath.length() > 0) {
            // The picked image is compressed, passed through reviewPicRotate and written back over
            // the same file, which is then uploaded; the bitmap is recycled once written.
            Bitmap bitmap = BitmapUtils.compressImageByPath(filePath);
            bitmap = BitmapUtils.reviewPicRotate(bitmap, filePath);
            BitmapUtils.writeBitmapToFile(filePath, bitmap);
            BitmapUtils.recycleBitmap(bitmap);
        }
        RequestParams params = new RequestParams();
        // getAccount() must return an account; its token and user id go in the header and the
        // form.
        params.addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
        params.addHeader("X-API-VERSION", "1.0.0");
        params.addBodyParameter("content", content);
        // Numeric fields are sent as strings, so a missing category is sent as "0".
        params.addBodyParameter("feedcat", "" + mFeedCat);
        params.addBodyParameter("userId", "" + AccountManager.getInstance().getAccount().userId);
        // The file part is added only for a non-empty path, so a text-only post carries no file
        // field.
        if (filePath != null && filePath.length() > 0)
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
                // isUploading separates request-body progress from response download progress.
                if (isUploading) {
                    LogUtils.d(TAG, "upload: " + current + "/" + total);
                } else {
                    LogUtils.d(TAG, "reply: " + current + "/" + total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(TAG, "reply: " + responseInfo.result);
                // The fragment may be detached by the time the response arrives, so UI calls check
                // getActivity() first.
                if (getActivity() != null)
                    ToastUtils.showShort(getActivity(), "发布成功");
                // Broadcast so other subscribers can react to the new post.
                EventBus.getDefault().post(new ReleaseSuccEvent());
                if (needSendCheckRequest) {
                    SetCheckRequestEvent event = new SetCheckRequestEvent();
                    // state 1 is the value these subscribers receive for a completed post.
                    event.state = 1;
                    event.planId = mPlanId;
                    EventBus.getDefault().post(event);
                    LogUtils.d(TAG, "send check request");
                }
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d(TAG, error.getExceptionCode() + ":" + msg);
                if (getActivity() != null)
                    ToastUtils.showShort(getActivity(), "上传失败,请稍后再试");
                // Lets the user press publish again after a failed upload.
                isPublishing = false;
            }
        });
    }

    /**
     * 计算 String 中字符个数，UTF-8 下占 3 字节的字符按 2 个计
     */

    private long calculateLength(String inputStr) {
        // Walks each UTF-16 unit and weighs it by its UTF-8 size: 3 bytes count 2, otherwise 1.
        // For example, "ab" followed by one CJK char gives 1+1+2 = 4; a lone surrogate half
        // encodes to one replacement byte, so a supplementary character counts 2.
        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        for (int i = 0; i < orignLen; i++) {
            temp = inputStr.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {
                    resultLen = resultLen + 2;
                } else {
                    resultLen++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultLen;
    }


    /**
     * For example, ten CJK chars weigh 20, so the label shows 140 - 20 = 120.
     */
    private void setLeftCount() {
        // 将剩余字数展示
        tvNum.setText(String.valueOf(MAXLENGTH - getInputCount()));
    }


    private long getInputCount() {
        return calculateLength(editText.getText().toString());
    }

    /**
     * EditText的listener，输入个数超过上限时截断内容
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is saved before trimming because each loop pass removes the char just
            // before the cursor and shifts both ends back by one.
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            editText.removeTextChangedListener(mTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            while (calculateLength(s.toString()) > MAXLENGTH) { // 当输入字符个数超过限制的大小时，进行截断操作
                System.out.println("此时输入的个数........" + (calculateLength(s.toString())));
                // Example: 70 CJK chars weigh 140; typing "a" at the end gives 141 with cursor 71,
                // so delete(70, 71) removes it and the loop stops at 140.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // setText moves the cursor, so the saved, shifted start is restored on the next line.
            editText.setText(s);
            editText.setSelection(editStart);

            // 恢复监听器
            editText.addTextChangedListener(mTextWatcher);
            // Refreshes the remaining count after every edit, including trimmed ones.
            setLeftCount();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous mFilePath in place.
        if (resultCode == Activity.RESULT_OK) {
            // A null result clears mFilePath, so the next post carries no image.
            mFilePath = PhotoUtils.handlePhotoResult(this, data, requestCode, resultCode);
            if (mFilePath == null) {
                ToastUtils.showShort(getActivity(), "您未设置任何图片");
            } else {
                ImageLoader.getInstance().displayImage("file://" + mFilePath,
                        mImageView, ImageOptionFactory.getDefaultImageOptions());
            }
        }
    }

    /**
     * Inner event class; planId tells subscribers which plan the completed post belongs to, and
     * state comes from DataEvent.
     */
    public class SetCheckRequestEvent extends DataEvent {
        public long planId;
    }

}
