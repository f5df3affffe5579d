/*
 * Binds one Voice entry to a list row: newInstance finds the name text and the selection marker
 * inside the row view, and setItemContent writes the file name and shows the marker only for the
 * selected voice.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Voice;

public class MusicHolder extends RecyclerView.ViewHolder {

    private final TextView mMusicName;   //音乐名称
    private final View mSelected;      //是否选中当前的音乐

    public MusicHolder(View itemView, TextView musicName,View selected) {
        super(itemView);

        mMusicName = musicName;
        mSelected = selected;

    }

    public static MusicHolder newInstance(View parent) {
        TextView text = (TextView)parent.findViewById(R.id.tv_music_voice);
        View selected = parent.findViewById(R.id.iv_selected_voice);

        return new MusicHolder(parent,text,selected);
    }

    public void setItemContent(Voice voice) {
        mMusicName.setText(voice.getFileName());


        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not they
        // are selected; both branches run because recycled rows may still carry the other state.
        if(voice.isSelected()){
            mSelected.setVisibility(View.VISIBLE);
        } else {
            mSelected.setVisibility(View.INVISIBLE);
        }
    }
}
