/*
 * Base for the app's fragments. onCreateView inflates the subclass layout once and keeps it in
 * mView, so a fragment returning from the back stack reuses the same view tree. It wires an
 * optional header (back button, title, right button) found by id. It can also watch layout passes
 * to report the soft keyboard showing or hiding. startLoader runs once per instance on the first
 * onViewCreated, while initUI, initListener and initData run on every onActivityCreated. Child
 * fragments come from the hosting BaseActivity's shared factory.
 */
package com.alveza.morning.view.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.listener.TopNavigationListener;

/**
 * Base Fragment, 提供fragment loading的基本生命周期
 * onViewCreated() 中首次调用 startLoader(), onActivityCreated() 中调用 initUI(). initListener(). initData().
 */
public abstract class BaseFragment extends Fragment implements TopNavigationListener {

    protected View mView;
    protected View mHeaderView;
    protected BaseActivity mBaseActivity;

    protected TextView mTvTitle;
    protected Button   mBtnLeft;
    protected Button   mBtnRight;

    /**
     * Cached after the first call; a host that is not a BaseActivity fails the cast here.
     */
    protected BaseActivity getBaseActivity() {
        if (mBaseActivity == null) {
            mBaseActivity = (BaseActivity) getActivity();
        }
        return mBaseActivity;
    }

    /**
     * Starts true, so a first layout pass with the keyboard up reports a show, and one with it
     * down reports nothing.
     */
    private boolean mKeyboardHidden = true;

    public int getResourceId() {
        return 0;
    }

    public String getName() {
        // Includes the hash code so log lines from two instances of one class can be told apart.
        return String.format(">>>> HashCode %d, Name %s", hashCode(), getClass().getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", getName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        Log.d("onCreateView", getName());
        // Inflation happens only on the first call; later calls reuse mView, so content set up in
        // initUI survives view recreation.
        if (mView == null) {
            mView = inflater.inflate(getResourceId(), container, false);
        }
        if (mView != null) {
            // A reused view may still be attached to its old container; it is detached first
            // because a view can have only one parent.
            ViewGroup p = (ViewGroup) mView.getParent();
            if (p != null) {
                p.removeView(mView);
            }
            // The header is optional; a layout without header_nav leaves the header fields null,
            // and the null checks make the title and icon setters do nothing.
            mHeaderView = mView.findViewById(R.id.header_nav);

            if (mHeaderView != null) {
                mHeaderView.setClickable(true);

                mHeaderView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is forced hidden before going back so it does not stay open
                        // over the previous screen.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        getActivity().onBackPressed();
                    }
                });
                mTvTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
                mBtnLeft = (Button) mHeaderView.findViewById(R.id.btn_left);
                mBtnRight = (Button) mHeaderView.findViewById(R.id.btn_right);
            }
            hackKeyboardHiddenEvent(mView);

            return mView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("onViewCreated", getName());
        super.onViewCreated(view, savedInstanceState);
        // mLoaded lives on the instance, not the view, so startLoader runs once per fragment
        // object even when the view is recreated.
        if (!mLoaded) {
            startLoader();
            mLoaded = true;
        }
    }

    private boolean mLoaded = false;

    protected void startLoader() {

    }

    protected Fragment replaceFragment(Class clazz, Bundle args, int container) {
        if (!(getActivity() instanceof BaseActivity)) {
            throw new RuntimeException("Fragment should be attach to BaseActivity");
        }
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fT = fragmentManager.beginTransaction();

        BaseActivity activity = (BaseActivity) getActivity();
        // The child manager and no back-stack entry place the fragment inside this fragment's own
        // view. Plain commit, unlike the activity's commitAllowingStateLoss, throws if state is
        // already saved. A null from the factory commits an empty transaction and returns null.
        Fragment fragment = (Fragment) activity.getFragmentFactory().getObject(clazz, false);
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }
            fT.replace(container, fragment, String.valueOf(clazz.hashCode()));
        }
        fT.commit();
        return fragment;
    }

    @Override
    public void setNavigationTitle(String title) {
        if (mHeaderView != null) {
            mTvTitle.setText(title);
        }
    }

    public void setNavigationIcon(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (mHeaderView != null) {
            mTvTitle.setCompoundDrawables(left, top, right, bottom);
        }
    }

    @Override
    public void showNavigation(boolean isShow) {
        if (mHeaderView != null) {
            if (isShow) {
                mHeaderView.setVisibility(View.VISIBLE);
            } else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setRightButton(int resId, View.OnClickListener listener) {
        // A resId of 0 leaves the button untouched, listener included.
        if (mBtnRight != null && resId != 0) {
            // Bounds are set to the minimum size because setCompoundDrawables, unlike its
            // intrinsic-bounds variant, draws nothing without bounds.
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(
                    0,
                    0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight()
            );
            mBtnRight.setCompoundDrawables(null, null, drawable, null);
            mBtnRight.setOnClickListener(listener);
        }
    }

    public void setLeftButton(int resId) {
        if (mBtnLeft != null && resId != 0) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(
                    0,
                    0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight()
            );
            mBtnLeft.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void showLeftButton() {
        mBtnLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRightButton() {
        mBtnRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRightButton() {
        mBtnRight.setVisibility(View.GONE);
    }

    public void hideLeftButton() {
        mBtnLeft.setVisibility(View.GONE);
    }

    public void initUI() {

    }

    public void initListener() {

    }

    public void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("onActivityCreated", getName());
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and onViewCreated, so these hooks can use mView and the header;
        // they run again each time the view is recreated.
        initUI();
        initListener();
        initData();
    }

    /**
     * 是否需要hack键盘隐藏事件
     */
    protected boolean isHackKeyboardEvent() {
        return false;
    }

    /**
     * 监听布局变化, 判断键盘显示或隐藏
     *
     * @param view
     */
    private void hackKeyboardHiddenEvent(final View view) {
        if (isHackKeyboardEvent()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);

                    int screenHeight = view.getRootView().getHeight();
                    // heightDiff is the part of the root not in the visible frame. Example: a
                    // 1920-pixel root with a frame from 0 to 1100 gives 820, which passes the 100
                    // threshold, so onKeyboardShown(820) runs. A frame up to 1880 gives 40 and
                    // counts as hidden.
                    int heightDiff = screenHeight - (r.bottom - r.top);
                    // keyboard hidden
                    if (heightDiff < 100) {
                        // The listener runs on every layout pass, so callbacks fire only when the
                        // state changes.
                        if (!mKeyboardHidden) {
                            onKeyboardHidden();
                        }
                    } else {
                        if (mKeyboardHidden) {
                            onKeyboardShown(heightDiff);
                        }
                    }
                }
            });
        }
    }

    /**
     * Overrides must call super so mKeyboardHidden tracks the change; otherwise the same show or
     * hide is reported on each layout pass.
     */
    protected void onKeyboardShown(int keyboardHeight) {
        mKeyboardHidden = false;
    }

    protected void onKeyboardHidden() {
        mKeyboardHidden = true;
    }

    @Override
    public void onStart() {
        Log.d("onStart", getName());
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("onAttach", getName());
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", getName());
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        Log.d("onStop", getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d("onResume", getName());
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("onPause", getName());
        super.onPause();
    }

    @Override
    public void onDetach() {
        Log.d("onDetach", getName());
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Log.d("onDestroyView", getName());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", getName());
        super.onDestroy();
    }
}
