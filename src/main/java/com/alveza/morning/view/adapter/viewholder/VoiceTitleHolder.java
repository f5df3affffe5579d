/*
 * Binds one voice entry into a recycler row. newInstance finds the title text and the add control
 * in the inflated row, and setItemContent fills them from a Voice.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Voice;

public class VoiceTitleHolder extends RecyclerView.ViewHolder {

    private final TextView mMusicName;
    private final View     mAddable;

    public VoiceTitleHolder(View parent, TextView musicName, View addable) {
        super(parent);
        mMusicName = musicName;
        mAddable = addable;
    }

    public static VoiceTitleHolder newInstance(View parent) {
        TextView text = (TextView) parent.findViewById(R.id.tv_title_voice);
        View addable = parent.findViewById(R.id.btn_add_voice);
        return new VoiceTitleHolder(parent, text, addable);
    }

    public void setItemContent(Voice voice) {
        mMusicName.setText(voice.getName());
        if (voice.isAddable()) {
            mAddable.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the add control's space, so titles line up whether
            // or not a voice is addable.
            mAddable.setVisibility(View.INVISIBLE);
        }
    }

    public View getAddable() {
        return mAddable;
    }
}
