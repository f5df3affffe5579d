/*
 * Shows a web page in a WebView under a toolbar with a title and share button, and exposes an
 * MJavascriptInterface to page scripts as "morning". The activity implements MJsWorkerInterface
 * and is handed to that object as its worker, giving it access to showShareBtn, hideShareBtn,
 * share and goToUserHomePage. initUI reads the title that initIntentData stores, and initData
 * loads the url into the WebView that initUI set up.
 */
package com.alveza.morning.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.fragment.UserHomepageFragment;
import com.alveza.morning.view.util.MJavascriptInterface;
import com.alveza.morning.view.util.MJsWorkerInterface;

/**
 * 内置浏览器，网页可通过 window.morning 调用 MJavascriptInterface
 */
public class BrowserActivity extends BaseActivity implements MJsWorkerInterface, View.OnClickListener {

    /**
     * Extra keys shared by launch and initIntentData.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView mWebView;
    private TextView mTvTitle;
    private Button mBtnShare;
    /**
     * Either may be null when the caller passed none; an empty title lets the page's own title
     * fill the toolbar.
     */
    private String mUrl;
    private String mTitle;

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // A non-activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public void initIntentData() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_browser;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initUI() {
        mTvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mBtnShare = (Button) findViewById(R.id.btn_toolbar_right);
        mBtnShare.setText(R.string.screen_share);
        mTvTitle.setText(mTitle);

        mWebView = (WebView) findViewById(R.id.wv_browser);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // This activity is passed both as the context and as the worker that receives the page's
        // calls.
        mWebView.addJavascriptInterface(new MJavascriptInterface(this, this), "morning");
        // Setting a plain WebViewClient makes link navigation load inside this WebView rather than
        // in an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title only fills an empty toolbar title, so a title given by the caller
                // is never overwritten.
                if (TextUtils.isEmpty(mTitle)) {
                    mTvTitle.setText(title);
                }
            }
        });
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A null or empty url loads nothing and leaves the page blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                onBackPressed();
                break;
            case R.id.btn_toolbar_right:
                // Prefers the caller's title, else the current page title; the same text is sent
                // as both share title and content.
                String title = TextUtils.isEmpty(mTitle) ? mWebView.getTitle() : mTitle;
                share(mWebView.getUrl(), AccountManager.getInstance().getAccount().getAppImgUrl(), title, title);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when there is none left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void showShareBtn() {
        mBtnShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideShareBtn() {
        mBtnShare.setVisibility(View.GONE);
    }

    @Override
    public void share(String shareUrl, String imgUrl, String title, String content) {
        // ShareUtils takes title and content before the image url, unlike this method's own
        // parameter order.
        ShareUtils.share(this, shareUrl, title, content, imgUrl, 0);
    }

    @Override
    public void goToUserHomePage(int uid) {
        Bundle args = new Bundle();
        args.putInt("user_id", uid);
        // The uid is passed to UserHomepageFragment under the "user_id" key.
        ActivityUtils.startFragment(this, UserHomepageFragment.class.getName(), args);
    }
}
