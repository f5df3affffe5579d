/*
 * A compose screen for posting a text-and-image record or a reply comment, with a weighted count
 * of characters left. onCreate reads the release type and its arguments from the Bundle, and the
 * view callbacks then set the title, load any image and show the remaining count. The right button
 * runs handleReleaseEvent. Records go out as a multipart POST through xUtils HttpUtils, while
 * comments go through HttpController and come back as a ReleaseCommentEvent on EventBus. The
 * isPublishing flag blocks repeat taps until a failure or a result resets it.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.alveza.morning.utils.ImageUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class RecordPublishFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Limit on the weighted length computed by calculateLength, not on the raw char count. It caps
     * input in the text watcher and is the base of the remaining-count label.
     */
    private final static int    MAX_COUNT             = 140;

    public final static int RELEASE_TYPE_CONTENT = 0;
    public final static int RELEASE_TYPE_COMMENT = 1;
    public final static int RELEASE_TYPE_RECORD  = 2;

    private static String TAG = RecordPublishFragment.class.getName();

    /**
     * These flags are static, so every instance shares them, and each launch call overwrites them.
     * For the release types it handles, onCreate resets mIsComment from the arguments.
     */
    private static boolean mIsComment;
    private static boolean mIsRecord;
    private static boolean showImage = false;

    private String mFilePath;

    private ImageView mImageView;
    private EditText etText;
    private TextView tvTextNum;

    private String commentContent;
    private int feedId;
    private int referCommentId;
    private int position;
    private long planId;

    private int mReleaseType = RELEASE_TYPE_CONTENT;

    private int mFeedCat = 0;

    private boolean isPublishing = false;//防止重复点击发布

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so arguments without "release_type" are
        // treated as RELEASE_TYPE_CONTENT.
        mReleaseType = getArguments().getInt("release_type");
        System.out.println("the type is ---->"+mReleaseType);
        switch (mReleaseType){
            case RELEASE_TYPE_CONTENT:
                mFilePath = getArguments().getString("file_path");
                mFeedCat = getArguments().getInt("feed_cat",0);
                mIsComment = false;
                break;
            case RELEASE_TYPE_COMMENT:
                feedId = getArguments().getInt("feed_id");
                referCommentId = getArguments().getInt("comment_id");
                commentContent = getArguments().getString("nickname");
                mIsComment = true;
                break;
            case RELEASE_TYPE_RECORD:
                mFeedCat = getArguments().getInt("feed_cat", 0);
                // The plan id is stored as an int in the Bundle and widened to long here. It is
                // sent as "planid" in every content POST, even for non-record types, where it
                // stays 0.
                planId = getArguments().getInt("plan_id");
                mIsComment = false;
                System.out.println("the planId is ---->"+planId);
                break;
        }
        // Registration lets onEventMainThread receive comment results; it is undone in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once, through the base class; later calls return the same
        // mView.
        if (mView == null){
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLeftButton();
        showRightButton();
        switch (mReleaseType){
            case RELEASE_TYPE_CONTENT:
                setNavigationTitle(getString(R.string.title_release_content));
                break;
            case RELEASE_TYPE_COMMENT:
                setNavigationTitle(getString(R.string.title_release_comment));
                break;
            case RELEASE_TYPE_RECORD:
                setNavigationTitle(getString(R.string.title_release_record));
                break;
        }
    }

    /**
     * Builds a ReleaseFragment, not this class, with a comment or content type plus the feed id,
     * referred comment id and nickname keys that onCreate reads for comments.
     */
    public static BaseFragment launch(final boolean isComment, final int feedId, final int referCommentId, final String nikeName) {
        mIsComment = isComment;
        ReleaseFragment replyCommentFragment = new ReleaseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("release_type", isComment ? RELEASE_TYPE_COMMENT : RELEASE_TYPE_CONTENT);
        bundle.putInt("feed_id", feedId);
        bundle.putInt("comment_id", referCommentId);
        bundle.putString("nickname",nikeName);
        replyCommentFragment.setArguments(bundle);
        return replyCommentFragment;
    }

    /**
     * Puts only "file_path" into the arguments, so a reader of "release_type" gets the default 0,
     * which is the content type.
     */
    public static BaseFragment launch(String filePath){
        mIsComment = false;
        showImage = true;
        ReleaseFragment replyCommentFragment = new ReleaseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        replyCommentFragment.setArguments(bundle);
        return replyCommentFragment;
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_record_publish_layout;
    }

    @Override
    public void initUI() {
        // Views are looked up in the hosting activity's hierarchy, not in mView, so they must
        // already be attached when this runs.
        mImageView = (ImageView) getActivity().findViewById(R.id.iv_image);
        tvTextNum = (TextView) getActivity().findViewById(R.id.tv_text_num);
        etText = (EditText) getActivity().findViewById(R.id.edit_text);
    }

    @Override
    public void initListener() {
        mBtnRight.setOnClickListener(this);
        mBtnLeft.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        etText.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void initData() {
        // The "@nickname" hint appears only for comment mode when a referred comment id other than
        // -1 and a nickname are both present.
        if(mIsComment && referCommentId != -1 && commentContent != null){
            etText.setHint("@"+commentContent);
        }
        if (mFilePath != null){
            Bitmap bitmap = ImageUtils.getBitmap(mFilePath);
            mImageView.setImageBitmap(bitmap);
        }
        // Puts the cursor at the end and refreshes the remaining count; with empty text the label
        // shows 140.
        etText.setSelection(etText.length());
        setLeftCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_left:
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getActivity().onBackPressed();
                break;
            case R.id.btn_right:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                // A second tap during an upload only shows a toast; the flag is cleared on
                // validation failure, HTTP failure or a comment event.
                if (isPublishing){
                    ToastUtils.showShort(getActivity(), "正在发布");
                    break;
                }
                isPublishing = true;
                handleReleaseEvent();
                break;
            case R.id.iv_image:
                // Starts photo picking with this fragment as the target, so the chosen image comes
                // back through onActivityResult.
                PhotoUtils.pickPhoto( this, "" , false );
                break;
        }
    }

    private void handleReleaseEvent() {
        if(!mIsComment){
            releaseContent(etText.getText().toString().trim(),mFilePath);
        }else{
            String commentText = etText.getText().toString().trim();
            // Trimmed text that is empty is rejected before any request, and the flag is reset so
            // the user can retry.
            if (commentText.length() == 0){
                ToastUtils.showShort(getActivity(), "评论内容不能为空");
                isPublishing = false;
            }else if (!TextUtils.isEmpty(commentContent)){
                // The nickname from the arguments is prefixed as "@nickname " to the trimmed text,
                // e.g. nickname "Li" and text "hi" send "@Li hi".
                HttpController.releaseComment("@"+commentContent+" "+etText.getText().toString().trim(), feedId, referCommentId,AccountManager.getInstance().getAccount().getUserId(),position);
            }else{
                HttpController.releaseComment(etText.getText().toString().trim(), feedId, referCommentId,AccountManager.getInstance().getAccount().getUserId(),position);
            }
        }
    }

    public void onEventMainThread(ReleaseCommentEvent event){
        // The flag is cleared for any result state, but only DataEvent.SUCC shows the toast and
        // pops the back stack.
        isPublishing = false;
        switch (event.state){
            case DataEvent.SUCC:
                ToastUtils.showShort(getActivity(), "评论成功");
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
    private void releaseContent(String content,String filePath){
        // Content is rejected only when both the text and the image path are empty; an image with
        // no text passes.
        if((content == null || content.length() == 0) && (filePath == null || filePath.length() == 0)){
            ToastUtils.showShort(getActivity(),"内容不能为空");
            isPublishing = false;
        }else if(content != null && content.length()>200){
            ToastUtils.showShort(getActivity(),"超过字数限制");
            isPublishing = false;
        }else{
            String url = ApiConstants.getUrlReleaseContent();
            if( filePath != null && filePath.length() > 0 ){
                // The picked file is compressed, rotated by reviewPicRotate, and written back over
                // the same path before upload, so the uploaded "file" is the processed image. The
                // bitmap is recycled once it has been written.
                Bitmap bitmap = BitmapUtils.compressImageByPath( filePath );
                bitmap = BitmapUtils.reviewPicRotate( bitmap, filePath );
                BitmapUtils.writeBitmapToFile( filePath , bitmap );
                BitmapUtils.recycleBitmap( bitmap );
            }
            RequestParams params = new RequestParams();
            params.addHeader( "X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
            params.addHeader( "X-API-VERSION", "1.0.0" );
            params.addBodyParameter( "content", content );
            params.addBodyParameter( "feedcat", "" + mFeedCat );
            // The file part is added only when a path exists, so a text-only post has no "file"
            // field.
            if( filePath != null && filePath.length() > 0 )
            params.addBodyParameter( "file", new File( filePath ) );
            params.addBodyParameter("planid", String.valueOf(planId));
            params.addBodyParameter("userId",""+AccountManager.getInstance().getAccount().userId);
            HttpUtils http = new HttpUtils();
            // The callbacks run asynchronously; getActivity may be null by then if the fragment
            // has been detached, hence the null checks before each UI call.
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            LogUtils.d( TAG,"开始上传" );
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            if (isUploading) {
                                LogUtils.d( TAG,"upload: " + current + "/" + total );
                            } else {
                                LogUtils.d( TAG,"reply: " + current + "/" + total );
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.d( TAG,"reply: " + responseInfo.result );
                            if (getActivity() != null)
                                ToastUtils.showShort(getActivity(), "发布成功");
                            // ReleaseSuccEvent is posted even if the activity is gone, so other
                            // subscribers still learn of the new post.
                            EventBus.getDefault().post(new ReleaseSuccEvent());
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtils.d( TAG,error.getExceptionCode() +":"+msg );
                            if (getActivity() != null)
                                ToastUtils.showShort(getActivity(),"上传失败,请稍后再试");
                            isPublishing = false;
                        }
                    });
        }
    }
    public class SwitchEvent{}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks leave the current mFilePath and image unchanged.
        if( resultCode == Activity.RESULT_OK ){
            // A null result replaces any earlier path, so a later post goes out without an image.
            mFilePath = PhotoUtils.handlePhotoResult( this, data, requestCode, resultCode );
            System.out.println("the onActivityResult ---> filePath:  "+mFilePath);
            if(mFilePath == null){
                ToastUtils.showShort(getActivity(), "您未设置任何图片");
            }else{
                ImageLoader.getInstance().displayImage("file://" + mFilePath, mImageView, ImageOptionFactory.getDefaultImageOptions());
            }
        }
    }

    /**
     * Counts each UTF-16 char as 2 when its UTF-8 form is 3 bytes, which includes CJK characters,
     * and as 1 otherwise. For "ab中", that is 1 + 1 + 2 = 4.
     */
    private long calculateLength(String inputStr) {
        int orignLen = inputStr.length();
        int resultLen = 0;
        String s = "";
        for (int i = 0; i < orignLen; i++) {
            s = inputStr.substring(i, i + 1);
            try {
                // UTF-8 is always supported on the JVM, so the catch block does not affect the
                // count in practice.
                if (s.getBytes("utf-8").length == 3) {
                    resultLen = resultLen + 2;
                } else {
                    resultLen = resultLen + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return resultLen;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // Trims the input back under MAX_COUNT by removing chars just before the cursor, then
        // refreshes the remaining-count label.
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            editStart = etText.getSelectionStart();
            editEnd = etText.getSelectionEnd();

            // The watcher detaches itself first because the setText below would otherwise fire
            // afterTextChanged again and recurse.
            etText.removeTextChangedListener(mTextWatcher);
            // Each pass deletes one char before the cursor and moves both ends back. For example,
            // with text weighing 140, typing one CJK char makes 142, and one deletion brings it
            // back to 140.
            while (calculateLength(s.toString()) > MAX_COUNT) {

                // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            etText.setText(s);
            // The cursor is restored to its position after the trimming, not to the end of the
            // text.
            etText.setSelection(editStart);
            etText.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }
    };



    private void setLeftCount() {
        // Shows MAX_COUNT minus the weighted length; ten CJK chars weigh 20, so the label reads
        // 120.
        tvTextNum.setText(String.valueOf(MAX_COUNT - getInputCount()));
    }

    private long getInputCount() {
        return calculateLength(etText.getText().toString());
    }
}
