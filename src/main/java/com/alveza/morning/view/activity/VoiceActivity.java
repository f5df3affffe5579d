/*
 * Hosts VoiceFragment for choosing the alarm sound of plan 1, starting from the given music name,
 * with a toolbar back button and a confirm button. Neither button acts here: back posts a
 * BackEvent and confirm a SecondEvent on the default EventBus, leaving their subscribers to save
 * or close.
 */
package com.alveza.morning.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.event.BackEvent;
import com.alveza.morning.controller.event.SecondEvent;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.fragment.VoiceFragment;

import de.greenrobot.event.EventBus;

/**
 * 选择闹铃声音（早起计划的铃声），承载 VoiceFragment
 */
public class VoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared by launch and initIntentData.
     */
    private static final String EXTRA_MUSIC_NAME = "musicName";
    /**
     * The plan id handed to VoiceFragment; this screen always edits plan 1.
     */
    private static final long PLAN_ID_MORNING = 1;

    private String mMusicName;

    public static void launch(Context context, String musicName) {
        Intent intent = new Intent(context, VoiceActivity.class);
        intent.putExtra(EXTRA_MUSIC_NAME, musicName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMusicName must already be read from the intent here, since the fragment takes it as its
        // starting selection; skipped after recreation so the restored fragment is not replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_voice, VoiceFragment.launch(PLAN_ID_MORNING, mMusicName))
                    .commit();
        }
    }

    @Override
    public void initIntentData() {
        mMusicName = getIntent().getStringExtra(EXTRA_MUSIC_NAME);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_voice;
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_voice_setting);
        Button confirm = (Button) findViewById(R.id.btn_toolbar_right);
        confirm.setText(R.string.screen_confirm);
        // Made visible because the right-hand toolbar button serves as the confirm button here.
        confirm.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                // The toolbar back button posts an event instead of calling onBackPressed.
                EventBus.getDefault().post(new BackEvent());
                break;
            case R.id.btn_toolbar_right:
                // Confirming only posts the event; this activity neither saves nor finishes
                // itself.
                EventBus.getDefault().post(new SecondEvent());
                break;
        }
    }
}
