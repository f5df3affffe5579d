/*
 * A dialog whose only button closes it, logs the current account out through AccountManager and
 * opens LoginActivity.
 */
package com.alveza.morning.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.view.activity.LoginActivity;

public class TokenLoseDialog extends Dialog implements View.OnClickListener {

    private View ok;
    private Context context;

    public TokenLoseDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // The layout must be set before initView runs, otherwise findViewById returns null and
        // initListener fails.
        setContentView(R.layout.dialog_token_lose);
        initView();
        initListener();

    }

    private void initListener() {
        ok.setOnClickListener(this);
    }

    private void initView() {
        ok = findViewById(R.id.dialog_token_lose_ok);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The steps run in order: dismiss first, then log out, then launch LoginActivity from the
        // context stored at construction.
        case R.id.dialog_token_lose_ok:
            dismiss();
            AccountManager.getInstance().logout();
            LoginActivity.launch(context, 1);
            break;
        }
    }
}
