/*
 * A comment input bar that switches between the soft keyboard and an emoticon panel and reports
 * changes to one optional listener. The constructor inflates the layout and wires four paths: the
 * emoji button swaps the panel and the keyboard, touching the text field closes the panel, tapping
 * an emoticon in the page view inserts its text at the cursor, and tapping a toolbar group
 * switches the page. setBuilder must be called to give both the toolbar and the page view their
 * emoticon data. Whether the panel is open is read only from its container's visibility, and each
 * real open or close is reported through OnKeyBoardStateChange.
 */
package com.alveza.morning.view.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alveza.morning.R;
import com.alveza.morning.view.widget.keyboard.bean.EmoticonBean;
import com.alveza.morning.view.widget.keyboard.utils.EmoticonsKeyboardBuilder;
import com.alveza.morning.view.widget.keyboard.view.EmoticonsPageView;
import com.alveza.morning.view.widget.keyboard.view.EmoticonsToolBarView;
import com.alveza.morning.view.widget.keyboard.view.i.IEmoticonsKeyboard;
import com.alveza.morning.view.widget.keyboard.view.i.IView;

/**
 * 评论输入栏：输入框、表情按钮（切换软键盘/表情面板）、发送按钮
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout implements IEmoticonsKeyboard, View.OnClickListener {

    /** 表情面板收起 */
    public static final int KEYBOARD_STATE_NONE = 100;
    /** 表情面板展开 */
    public static final int KEYBOARD_STATE_FUNC = 101;

    private EditText mEtContent;
    private View mBtnEmoji;
    private View mBtnSend;
    /**
     * Container of the emoticon panel; its visibility is the only record of whether the panel is
     * open.
     */
    private View mLyEmoticons;
    private EmoticonsPageView mEmoticonsPageView;
    private EmoticonsToolBarView mEmoticonsToolBarView;
    /**
     * Optional; every call site checks it for null, so the bar works without a listener.
     */
    private KeyBoardBarViewListener mKeyBoardBarViewListener;

    public XhsEmoticonsKeyBoardBar(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_keyboard_bar, this, true);
        mEtContent = (EditText) findViewById(R.id.kb_et_content);
        mBtnEmoji = findViewById(R.id.kb_btn_emoji);
        mBtnSend = findViewById(R.id.kb_btn_send);
        mLyEmoticons = findViewById(R.id.kb_ly_emoticons);
        mEmoticonsPageView = (EmoticonsPageView) findViewById(R.id.kb_view_page);
        mEmoticonsToolBarView = (EmoticonsToolBarView) findViewById(R.id.kb_view_toolbar);

        mBtnEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // Touching the field while the panel is open closes the panel, so the keyboard that opens
        // on focus does not show together with it. Returning false lets the EditText still handle
        // the touch for focus and cursor placement.
        mEtContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && isEmoticonsShown()) {
                    hideEmoticons();
                }
                return false;
            }
        });
        // Only item clicks are used here; page changes and display errors are ignored.
        mEmoticonsPageView.addIViewListener(new IView() {
            @Override
            public void onItemClick(EmoticonBean bean) {
                insertEmoticon(bean);
            }

            @Override
            public void onPageChangeTo(int position) {
            }

            @Override
            public void onItemDisplayError(EmoticonBean emoticonBean) {
            }
        });
        // Keeps the page view in step with the toolbar; the toolbar highlights the tapped tab
        // itself before it calls this.
        mEmoticonsToolBarView.addOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
            @Override
            public void onToolBarItemClick(int position) {
                mEmoticonsPageView.setPageSelect(position);
            }
        });
    }

    @Override
    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        // Both views select group 0 when they get the builder, so the highlighted tab and the
        // shown page start out matching.
        mEmoticonsToolBarView.setBuilder(builder);
        mEmoticonsPageView.setBuilder(builder);
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        mKeyBoardBarViewListener = listener;
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return mEmoticonsToolBarView;
    }

    public EmoticonsPageView getEmoticonsPageView() {
        return mEmoticonsPageView;
    }

    public EditText getEtContent() {
        return mEtContent;
    }

    public View getBtnEmoji() {
        return mBtnEmoji;
    }

    public void setEditHint(String hint) {
        mEtContent.setHint(hint);
    }

    /** 显示输入栏并弹出软键盘 */
    public void showInputBar() {
        setVisibility(VISIBLE);
        hideEmoticons();
        mEtContent.requestFocus();
        // Posting the request defers it until the queued visibility change and focus request have
        // been handled, so the keyboard is asked for on a shown, focused field.
        post(new Runnable() {
            @Override
            public void run() {
                getInputMethodManager().showSoftInput(mEtContent, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /** 收起软键盘、表情面板并隐藏输入栏 */
    public void hideInputBar() {
        // The panel is hidden first so the listener gets the NONE state before the bar disappears.
        hideEmoticons();
        hideSoftKeyboard();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnEmoji) {
            // Panel open: close it and bring the keyboard back on the field. Panel closed: drop
            // the keyboard and open the panel. Either way only one of the two is left showing.
            if (isEmoticonsShown()) {
                hideEmoticons();
                mEtContent.requestFocus();
                getInputMethodManager().showSoftInput(mEtContent, InputMethodManager.SHOW_IMPLICIT);
            } else {
                hideSoftKeyboard();
                showEmoticons();
            }
        } else if (v == mBtnSend) {
            if (mKeyBoardBarViewListener != null) {
                mKeyBoardBarViewListener.OnSendBtnClick();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键先收起输入栏
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            // Acts on ACTION_UP only, but returns true for both down and up, so the Back press is
            // not passed on while the bar is visible. OnHideKeyBoard fires only on this path, not
            // when hideInputBar is called directly.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideInputBar();
                if (mKeyBoardBarViewListener != null) {
                    mKeyBoardBarViewListener.OnHideKeyBoard();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isEmoticonsShown() {
        return mLyEmoticons.getVisibility() == VISIBLE;
    }

    private void showEmoticons() {
        mLyEmoticons.setVisibility(VISIBLE);
        mBtnEmoji.setBackgroundResource(R.drawable.sticker_keyboard_btn);
        if (mKeyBoardBarViewListener != null) {
            // Reports the panel's current height, which stays 0 until the panel has been laid out
            // at least once.
            mKeyBoardBarViewListener.OnKeyBoardStateChange(KEYBOARD_STATE_FUNC, mLyEmoticons.getHeight());
        }
    }

    private void hideEmoticons() {
        // The early return makes repeated calls harmless and keeps OnKeyBoardStateChange limited
        // to real changes.
        if (!isEmoticonsShown()) {
            return;
        }
        mLyEmoticons.setVisibility(GONE);
        mBtnEmoji.setBackgroundResource(R.drawable.sticker_emoji_btn);
        if (mKeyBoardBarViewListener != null) {
            mKeyBoardBarViewListener.OnKeyBoardStateChange(KEYBOARD_STATE_NONE, 0);
        }
    }

    private void insertEmoticon(EmoticonBean bean) {
        if (bean == null || bean.getContent() == null) {
            return;
        }
        // A selection index of -1 (no selection) is clamped to 0, so the text goes at the start.
        // Min and max handle a backwards selection: start 5 and end 2 replace the range 2 to 5.
        // Equal ends simply insert at the cursor.
        int start = Math.max(mEtContent.getSelectionStart(), 0);
        int end = Math.max(mEtContent.getSelectionEnd(), 0);
        mEtContent.getText().replace(Math.min(start, end), Math.max(start, end), bean.getContent());
    }

    private void hideSoftKeyboard() {
        // Flag 0 hides the keyboard no matter how it was shown.
        getInputMethodManager().hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface KeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick();

        void OnHideKeyBoard();
    }
}
