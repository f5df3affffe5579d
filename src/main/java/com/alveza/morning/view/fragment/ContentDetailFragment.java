/*
 * Shows one feed item with its comments and likes, and lets the user comment, reply, like, share
 * and delete their own comments. The arguments hold either a Contents object or only a feed id;
 * startLoader either requests the content or renders it straight away, and both paths then request
 * the comments. Each HttpController request returns a task id kept in mTaskId, and results arrive
 * as EventBus events on the main thread. The content, comment-list and like handlers drop any
 * event whose id differs from the latest request. Opening the input bar hides the bottom buttons,
 * and sending or hiding the input brings them back.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.Account;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Comment;
import com.alveza.morning.controller.event.CommentListEvent;
import com.alveza.morning.controller.event.ContentEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.DeleteCommentEvent;
import com.alveza.morning.controller.event.DeleteContentEvent;
import com.alveza.morning.controller.event.LikeEvent;
import com.alveza.morning.controller.event.ReleaseCommentEvent;
import com.alveza.morning.utils.EmoticonsUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.ContentDetailAdapter;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.bean.Contents;
import com.alveza.morning.view.widget.keyboard.XhsEmoticonsKeyBoardBar;
import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;
import com.alveza.morning.view.widget.keyboard.view.EmoticonsToolBarView;
import com.alveza.morning.view.widget.keyboard.view.i.IView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContentDetailFragment extends BaseFragment implements View.OnClickListener,
        XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener, TextView.OnEditorActionListener {

    private static String TAG = ContentDetailFragment.class.getName();

    private ContentDetailAdapter contentDetailAdapter;

    private RecyclerView recyclerView;

    private View bottomView;
    private View commet;
    private View like;
    private ImageView likeBg;
    private View share;

    /**
     * Null when the fragment is opened with only a feed id, until the ContentEvent handler fills
     * it in.
     */
    private Contents contents;
    /**
     * List position of this item, passed to the adapter and to the like, comment and delete
     * requests.
     */
    private int position;
    /**
     * Mirrors the like state of contents; it is sent with each like request and flipped only after
     * the server confirms.
     */
    private boolean isLike = false;

    /**
     * Id of the latest request; each new request overwrites it, so a late response to an older
     * request is ignored.
     */
    private int mTaskId;
    private long feedId = 0;

    private XhsEmoticonsKeyBoardBar kv_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contents = getArguments().getParcelable("content");
        position = getArguments().getInt("position");
        feedId = getArguments().getLong("feed_id");
        // The isRegistered check keeps the same subscriber from being registered twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up only while mView is null; later calls return the same view, so the
        // adapter and its loaded data survive.
        if (mView == null) {
            super.onCreateView(inflater, container, savedInstanceState);

            bottomView = mView.findViewById(R.id.ll_buttom_bar);
            recyclerView = (RecyclerView) mView.findViewById(R.id.rv_content_detail);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter starts empty; the header and the comments are added later by startLoader
            // or by the event handlers.
            contentDetailAdapter = new ContentDetailAdapter(getActivity(), new ArrayList<>());
            recyclerView.setAdapter(contentDetailAdapter);

            commet = mView.findViewById(R.id.btn_comment_content);
            like = mView.findViewById(R.id.btn_like_content);
            likeBg = (ImageView) mView.findViewById(R.id.iv_like_content);
            share = mView.findViewById(R.id.btn_share_content);

            initInputBarView();
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_content_detail));
        mBtnRight.setVisibility(View.GONE);
    }


    @Override
    protected void startLoader() {
        // With no Contents but a positive feed id, the content is fetched first, and its
        // ContentEvent handler renders the header and requests the comments; otherwise feedId is
        // taken from the passed contents.
        if (contents == null && feedId > 0) {
            mTaskId = HttpController.getContent(feedId);
        } else {
            feedId = contents.getFeedid();
            isLike = contents.islike();
            contentDetailAdapter.setContentPosition(position);
            contentDetailAdapter.addHeader(contents);
            likeBg.setImageResource(contents.islike() ? R.drawable.selector_liked_bg : R.drawable.selector_unliked_bg);
            mTaskId = HttpController.getComments(feedId);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_content_detail;
    }

    private void initInputBarView() {
        kv_bar = (XhsEmoticonsKeyBoardBar) mView.findViewById(R.id.kv_bar);
        kv_bar.setOnKeyBoardBarViewListener(this);
        kv_bar.setBuilder(EmoticonsUtils.getBuilder(getActivity()));
        // The input bar starts hidden, and only the bottom buttons or a tap on a comment open it.
        kv_bar.hideInputBar();
        kv_bar.getEmoticonsToolBarView().addOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
            @Override
            public void onToolBarItemClick(int position) {
            }
        });
        kv_bar.getEmoticonsPageView().addIViewListener(new IView() {
            @Override
            public void onItemClick(EmoticonBean bean) {
            }

            @Override
            public void onItemDisplayError(EmoticonBean bean) {
            }

            @Override
            public void onPageChangeTo(int position) {
            }
        });

        //editview 回车监听事件
        kv_bar.getEtContent().setOnEditorActionListener(this);

    }

    /**
     * The tag on kv_bar holds the comment being replied to, or null for a top-level comment;
     * OnSendBtnClick reads it.
     */
    private void addCommentView(Comment commentProfile, int height) {
        if (commentProfile != null) {
            kv_bar.setEditHint("@ " + commentProfile.getNickname());
            kv_bar.setTag(commentProfile);
        } else {
            kv_bar.setEditHint("评论 ");
            kv_bar.setTag(null);
        }
        bottomView.setVisibility(View.GONE);
        kv_bar.showInputBar();
    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {

    }

    @Override
    public void OnSendBtnClick() {
        // 0 is sent as the referenced comment id when the text replies to no comment.
        int refCommentId = 0;
        if (kv_bar.getTag() != null) {
            Comment comment = (Comment) kv_bar.getTag();
            refCommentId = comment.getCommentid();
        }
        String text = kv_bar.getEtContent().getText().toString().trim();
        // Text that is empty after trimming only clears the field and keeps the bar open; more
        // than 140 characters shows a toast and keeps the text, so 141 is refused and 140 is sent.
        if (TextUtils.isEmpty(text)) {
            kv_bar.getEtContent().getText().clear();
        } else if (text.length() > 140) {
            ToastUtils.showShort(getActivity(), "评论不可超过140字");
        } else {
            Account account = AccountManager.getInstance().getAccount();
            // The outcome arrives later as a ReleaseCommentEvent, while the input is cleared and
            // closed at once.
            HttpController.releaseComment(text, feedId, refCommentId, account.getUserId(), position);
            kv_bar.getEtContent().getText().clear();
            kv_bar.hideInputBar();
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnHideKeyBoard() {
        kv_bar.hideInputBar();
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the IME send action that comes with an Enter key event sends; a null event leaves
        // it unhandled.
        if (actionId == EditorInfo.IME_ACTION_SEND && event != null) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER)//回车
            {
                OnSendBtnClick();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void initListener() {
        commet.setOnClickListener(this);
        like.setOnClickListener(this);
        share.setOnClickListener(this);

        contentDetailAdapter.setOnItemClickLitener(new ContentDetailAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, Comment comment, int pos) {
                if (comment != null) {
                    // A tap on one's own comment asks to confirm deletion; a tap on anyone else's
                    // comment opens the input as a reply to it.
                    if (comment.getUserid() == AccountManager.getInstance().getAccount().getUserId()) { //showAlertDialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getActivity().getString(R.string.dialog_title_delete_comment));
                        builder.setNegativeButton(getString(R.string.dialog_button_cancle), null);
                        builder.setPositiveButton(getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HttpController.deleteComment(feedId, comment.getCommentid(), position);
                            }
                        });
                        builder.show();
                    } else {
                        addCommentView(comment, view.getHeight());
                    }
                }
            }

            @Override
            public void onCommentSelected() {
                // Switching to the comments tab re-requests them, and replacing mTaskId drops any
                // pending likes response.
                mTaskId = HttpController.getComments(feedId);
            }

            @Override
            public void onLikeListSelected() {
                // Likes come back as a LikeEvent whose response is non-null, which the like
                // handler tells apart from a toggle.
                mTaskId = HttpController.getLikes(feedId);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment_content:
                addCommentView(null, 0);
                break;

            case R.id.btn_like_content:
                if (contents != null) {
                    // The current isLike is sent; the local state flips only in the LikeEvent
                    // handler after success.
                    mTaskId = HttpController.likes(contents.getFeedid(), isLike, position);
                }
                break;

            case R.id.btn_share_content:
                if (contents != null) {
                    ShareUtils.shareContent(getActivity(), contents.getFeedid(), contents.getContent(), null);
                }
                break;
        }
    }

    /**
     * This handler is used when the fragment opens with only a feed id; it renders the fetched
     * first item and then chains the comments request.
     */
    public void onEventMainThread(ContentEvent event) {
        if (mTaskId == event.id) {
            switch (event.state) {
                case DataEvent.SUCC:
                    List<Contents> resp = event.data.getResponse();
                    if (resp != null && !resp.isEmpty()) {
                        contents = resp.get(0);
                        isLike = contents.islike();
                        // -1 is passed as the content position here, unlike startLoader, which
                        // passes the argument position.
                        contentDetailAdapter.setContentPosition(-1);
                        contentDetailAdapter.addHeader(contents);
                        likeBg.setImageResource(contents.islike() ? R.drawable.selector_liked_bg : R.drawable.selector_unliked_bg);
                        mTaskId = HttpController.getComments(feedId);
                    }
                    break;
                case DataEvent.FAIL:
                    LogUtils.d(TAG, "get content fail.");
                    break;
            }
        }
    }


    public void onEventMainThread(final CommentListEvent event) {
        if (mTaskId == event.id) {
            switch (event.state) {
                case DataEvent.SUCC:
                    contentDetailAdapter.addComments(event.data.getResponse());
                    break;
                case DataEvent.FAIL:
                    ToastUtils.showShort(getActivity(), "加载评论失败");
                    break;
            }
        }
    }

    public void onEventMainThread(LikeEvent event) {
        if (mTaskId == event.id) {
            switch (event.state) {
                case DataEvent.SUCC:
                    LogUtils.d(TAG, "like event");
                    // A non-null response is the like list from getLikes; a null response confirms
                    // a like toggle.
                    if (event.data.getResponse() != null) {
                        contentDetailAdapter.addLikes(event.data.getResponse());
                    } else {
                        contentDetailAdapter.updateLikeList();
                        // After a toggle the flag and the icon flip, and the like count is taken
                        // from the server's value.
                        isLike = !isLike;
                        contents.setIslike(isLike);
                        likeBg.setImageResource(isLike ? R.drawable.selector_liked_bg : R.drawable.selector_unliked_bg);
                        int likeNum = contents.getLikes();
                        if (isLike) {
                            likeNum++;
                        } else {
                            likeNum--;
                        }
                        contents.setLikes(event.data.getLikes());
                        contentDetailAdapter.updateHeader();
                    }
                    break;
                case DataEvent.FAIL:
                    ToastUtils.showShort(getActivity(), "网络出错，请稍后再点");
                    break;
            }
        }
    }

    public void onEventMainThread(DeleteContentEvent event) {
        // No task id check is made here, so any successful content deletion closes this screen
        // through a back press.
        switch (event.state) {
            case DataEvent.SUCC:
                getActivity().onBackPressed();
                break;
            case DataEvent.FAIL:
                break;
        }
    }

    public void onEventMainThread(DeleteCommentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                contentDetailAdapter.deleteComment(event.commentId);
                if (contents != null) {
                    // The count drops with a floor of zero: 3 becomes 2, and 0 stays 0.
                    contents.setComments(contents.getComments() > 0 ? contents.getComments() - 1 : 0);
                }
                contentDetailAdapter.updateHeader();
                ToastUtils.showShort(getActivity(), "删除成功");
                break;
            case DataEvent.FAIL:
                break;
        }
    }

    public void onEventMainThread(ReleaseCommentEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                if (contents == null) {
                    break;
                }
                // A successful post adds one to the comment count, and the adapter refreshes its
                // header and comment list.
                contents.setComments(contents.getComments() + 1);
                contentDetailAdapter.updateHeader();
                contentDetailAdapter.updateCommentList();
                break;
            case DataEvent.FAIL:
                break;
        }
    }

    @Override
    protected boolean isHackKeyboardEvent() {
        return true;
    }

    /**
     * The emoji button shows one icon while the soft keyboard is up and the other while it is
     * hidden.
     */
    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        kv_bar.getBtnEmoji().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.sticker_emoji_btn));
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        kv_bar.getBtnEmoji().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.sticker_keyboard_btn));
    }
}
