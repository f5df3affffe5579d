/*
 * Hosts the splash, login and registration screens as fragments in R.id.fl_fragment, starting with
 * StartFragment, and lets those fragments hide, show and retitle the shared toolbar. Back, from
 * the key or the toolbar button, pops the fragment back stack before closing the activity.
 */
package com.alveza.morning.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.fragment.StartFragment;

/**
 * 启动页：闪屏、登录、注册
 */
public class LoginActivity extends BaseActivity {

    /**
     * Looked up in initUI; hideToolbar, showToolbar and setTitle need that to have run.
     */
    private View mToolbar;
    private TextView mTvTitle;

    /**
     * @param mode 1: 清空任务栈后打开（退出登录、登录过期）
     */
    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Mode 1 clears the whole task so no logged-in screen stays below login; any other mode
        // starts normally, adding NEW_TASK only for non-activity contexts.
        if (mode == 1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation only; after recreation the fragment manager restores the existing
        // fragment, and replacing again would recreate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment, new StartFragment())
                    .commit();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initUI() {
        mToolbar = findViewById(R.id.toolbar_screen);
        mTvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar button through onBackPressed so it follows the same
                // back-stack rule.
                onBackPressed();
            }
        });
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Overloads Activity.setTitle(CharSequence): a String argument picks this version and writes
     * to the toolbar text.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Entries are popped one per press; with none left the activity finishes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }
}
