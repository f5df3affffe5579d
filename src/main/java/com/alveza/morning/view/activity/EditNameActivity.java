/*
 * Lets the user type a name and hands it back through EventBus rather than through an activity
 * result. Tapping finish rejects empty or blank input with a toast. Otherwise it posts an
 * EditEvent with state DataEvent.SUCC and the text, then closes. The back icon closes without
 * posting anything.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.EditEvent;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class EditNameActivity extends BaseActivity implements View.OnClickListener{
    private EditText editText;
    private ImageView ivBack;
    private TextView tvFinish;

    @Override public void initIntentData() {

    }

    @Override public int getContentViewId() {
        return R.layout.activity_edit_name;
    }

    @Override public void initUI() {
        editText= (EditText)findViewById(R.id.edit_text);
        ivBack= (ImageView)findViewById(R.id.iv_goback);
        tvFinish= (TextView)findViewById(R.id.tv_finish);
    }

    @Override public void initListener() {
        ivBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
    }

    @Override public void initData() {

    }

    /**
     * 打开编辑名称页面
     */
    public static void launch(Context context) {
        Intent intent=new Intent(context,EditNameActivity.class);
        context.startActivity(intent);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_goback:
                onBackPressed();
                break;
            case R.id.tv_finish:
                String input= editText.getText().toString();
                // Input made only of whitespace counts as empty and keeps the screen open.
                if (input==null||input.trim().length()==0){
                    ToastUtils.showShort(this,"请输入录音名称");
                    return;
                }
                EditEvent eventBusEvent=new EditEvent();
                eventBusEvent.state=DataEvent.SUCC;
                // The text is posted exactly as typed, untrimmed.
                eventBusEvent.input=input;
                // The event is posted before the screen closes, so subscribers get the name while
                // this screen is still open.
                EventBus.getDefault().post(eventBusEvent);
                onBackPressed();
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
