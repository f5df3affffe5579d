/*
 * Screen for writing a comment on a feed item, optionally as a reply to another comment whose
 * author's nickname is prefilled as "@name ". Text length is counted with a weighted rule:
 * characters that take three bytes in UTF-8 count as 2, all others as 1. Input beyond 140 is
 * trimmed as it is typed, and a live counter shows how much is left. Pressing the right button
 * sends the text through HttpController.releaseComment, and the result comes back as a
 * ReleaseCommentEvent on EventBus. isPublishing blocks a second send until that event arrives.
 * initUI must run before initListener, because initListener uses the views that initUI looks up.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.ReleaseCommentEvent;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.EmoticonsUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.keyboard.XhsEmoticonsKeyBoardBar;
import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;
import com.alveza.morning.view.widget.keyboard.view.EmoticonsToolBarView;
import com.alveza.morning.view.widget.keyboard.view.i.IView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

public class CommentFragment extends BaseFragment implements View.OnClickListener, XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener, TextView.OnEditorActionListener {

    private EditText editText;
    private ImageView mImageView;
    private XhsEmoticonsKeyBoardBar kv_bar;
    /**
     * Limit in weighted units from calculateLength, not in characters: 70 characters that each
     * take three bytes in UTF-8 already reach it.
     */
    private static final int MAXLENGTH=140;
    private int feedId;
    private int referCommentId;
    private String nikeName;
    private int position;
    private TextView tvNum;
    /**
     * True from a send until its ReleaseCommentEvent arrives, or until validation rejects the
     * text.
     */
    private boolean isPublishing=false;

    private static String TAG=CommentFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedId=getArguments().getInt("feed_id");
        referCommentId=getArguments().getInt("comment_id");
        nikeName=getArguments().getString("nickname");
        position=getArguments().getInt("position");
        // Registering here is what lets onEventMainThread receive the send result.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("发布");
        setNavigationTitle(getString(R.string.title_release_comment));

        mBtnRight.setOnClickListener(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_comment_layout;
    }

    @Override
    public void initUI() {
        // The views are looked up through the activity rather than the fragment's own view.
        mImageView=(ImageView)getActivity().findViewById(R.id.iv_image);
        editText=(EditText)getActivity().findViewById(R.id.edit_text);
        editText.setHint("请输入要回复的内容！");
        editText.setSelection(editText.length());
        tvNum=(TextView)getActivity().findViewById(R.id.tv_text_num);
        setLeftCount();
        initInputBarView();
    }

    private void initInputBarView(){
        kv_bar = (XhsEmoticonsKeyBoardBar) getActivity().findViewById(R.id.kv_bar);
        kv_bar.setOnKeyBoardBarViewListener(this);
        kv_bar.setBuilder(EmoticonsUtils.getBuilder(getActivity()));
        // The emoticon input bar stays hidden until the image button is tapped (see onClick).
        kv_bar.hideInputBar();
        kv_bar.getEmoticonsToolBarView().addOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
            @Override
            public void onToolBarItemClick(int i) {
            }
        });
        kv_bar.getEmoticonsPageView().addIViewListener(new IView() {
            @Override
            public void onItemClick(EmoticonBean emoticonBean) {
            }

            @Override
            public void onItemDisplayError(EmoticonBean emoticonBean) {
            }

            @Override
            public void onPageChangeTo(int page) {
            }
        });

        kv_bar.getEtContent().setOnEditorActionListener(this);



    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {

    }

    @Override
    public void OnSendBtnClick() {

    }

    @Override
    public void OnHideKeyBoard() {

    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void initListener() {
        mImageView.setOnClickListener(this);
        editText.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void initData() {
        // Only a reply carries a nickname; the "@nickname " prefix goes in before the
        // listener-driven counter is otherwise updated, so the text watcher recounts it.
        if(nikeName!=null&&referCommentId!=-1){
            editText.setText("@"+nikeName+" ");
            editText.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                AndroidUtils.hideSoftKeyBoard(getActivity().getWindow());
                // Prevents a double submit while a previous request is still waiting for its
                // event.
                if(isPublishing){
                    ToastUtils.showShort(getActivity(),"正在发布");
                }else{
                    isPublishing=true;
                    handleReleaseEvent();
                }
                break;
            case R.id.iv_image:
                kv_bar.showInputBar();
                break;
        }
    }

    private void handleReleaseEvent(){
        String commentText=editText.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected.
        if(commentText==null||commentText.length()==0){
            isPublishing=false;
            ToastUtils.showShort(getActivity(), "评论内容不能为空");
        }else if(commentText!=null&&commentText.length()>200){
            isPublishing=false;
            ToastUtils.showShort(getActivity(), "超过字数限制");
        }else{
            if(!TextUtils.isEmpty(nikeName)){
                HttpController.releaseComment(editText.getText().toString().trim(),feedId,referCommentId, AccountManager.getInstance().getAccount().getUserId(),position);
            }else {
                HttpController.releaseComment(editText.getText().toString().trim(),feedId,referCommentId, AccountManager.getInstance().getAccount().getUserId(),position);
            }
        }
    }

    public void onEventMainThread(ReleaseCommentEvent event) {
        // Cleared before the result is handled, so after a failure the user can press the button
        // again.
        isPublishing=false;
        switch (event.state) {
            case DataEvent.SUCC:
                ToastUtils.showShort(getActivity(),"评论成功");
                // On success the screen closes by popping the back stack; an event with the
                // "review" error closes it too.
                getFragmentManager().popBackStack();
                break;
            case DataEvent.FAIL:
                // 194: 内容正在审核
                if(event.error== DataEvent.DefErrorCode.NO_AUTHO){
                    ToastUtils.showShort(getActivity(),"您提交的内容正在审核中...");
                    getFragmentManager().popBackStack();
                }else{
                    ToastUtils.showShort(getActivity(),"评论失败,请稍后再试");
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**时时统计字数*/
    private TextWatcher mTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            editText.removeTextChangedListener(mTextWatcher);
            while (calculateLength(s.toString()) > MAXLENGTH) { // 当输入字符个数超过限制的大小时，进行截断操作
                System.out.println("此时输入的个数........"+calculateLength(s.toString()));
                // Each pass removes the character before the cursor (from editStart-1 to editEnd)
                // and moves both positions back by one. For example, typing one three-byte
                // character at weighted length 139 gives 141, so one pass removes it and the
                // length returns to 139.
                s.delete(editStart-1, editEnd);
                editStart--;
                editEnd--;
            }
            // Writes the trimmed text back and puts the cursor where the deletion ended.
            editText.setText(s);
            editText.setSelection(editStart);

            // 恢复监听器
            editText.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }
    };

    /**
     * 计算分享内容的长度
     */
    private long calculateLength(String inputStr) {
        int orignLen = inputStr.length();
        int resultLen = 0;
        String s = "";
        // Takes one UTF-16 unit at a time: "ab中" counts 1 + 1 + 2 = 4. If the encoding is
        // unsupported, that character adds nothing.
        for (int i = 0; i < orignLen; i++) {
            s = inputStr.substring(i, i + 1);

            try {
                if (s.getBytes("utf-8").length == 3) {
                    resultLen += 2; // 汉字为两个字符
                } else {
                    resultLen += 1; // 英文或数字几种符号为1个字符
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultLen;
    }

    /**设置还剩多少字符可输入*/
    private void setLeftCount(){
        // The value can go below zero only if the text exceeds the limit, which the watcher
        // prevents for typed input.
        tvNum.setText(String.valueOf((MAXLENGTH-getInputCount())));
    }
    /**获得当前已经输入的字符长度*/
    private long getInputCount(){
        return calculateLength(editText.getText().toString());
    }
}
