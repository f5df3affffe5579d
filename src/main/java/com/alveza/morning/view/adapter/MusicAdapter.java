/*
 * Drives a RecyclerView of voice entries. Each Voice's type field chooses between a title row and
 * a normal playable row, and its music type groups entries into sections. Title rows offer an add
 * button that opens either the recording screen or the friend recording screen for the stored plan
 * id. Normal rows forward taps and long taps to an optional listener. The list passed to the
 * constructor is used directly and changed in place by the insert, select and remove methods, each
 * of which sends the matching fine-grained notify call so the RecyclerView can animate the change.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Voice;
import com.alveza.morning.view.activity.FriendRecordActivity;
import com.alveza.morning.view.activity.RecordActivity;
import com.alveza.morning.view.adapter.viewholder.MusicHolder;
import com.alveza.morning.view.adapter.viewholder.VoiceTitleHolder;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Voice> mItemList;

    /**
     * View-type constants are compared against Voice.getType(), while the music-type constants
     * below are compared against Voice.getMusicType(); the two sets share numeric values but apply
     * to different fields.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_NORMAL = 1;// 普通条目
    private static final int TYPE_MUSIC = 0;// 音频
    private static final int TYPE_MINE = 1;
    private static final int TYPE_FRIEND = 2;//朋友的录音

    private Context mContext;

    private long mPlanId;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position,int type,String name);
        void onItemLongClick(View view, int position,int type,String name);
    }

    private MusicAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(MusicAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public MusicAdapter(Context context, List<Voice> voices, long planId) {
        super();
        this.mItemList = voices;
        this.mContext = context;
        this.mPlanId = planId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        final Context context = parent.getContext();
        switch (viewType) {
            case TYPE_TITLE:
                holder = VoiceTitleHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_title_voice, parent, false));
                break;
            case TYPE_NORMAL:
                holder = MusicHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.item_voice, parent, false));
                break;
            default:
                throw new RuntimeException("There is no type that matches the type " +
                        viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                VoiceTitleHolder voiceTitleHolder = (VoiceTitleHolder) viewHolder;
                voiceTitleHolder.setItemContent(mItemList.get(position));
                // A new click listener replaces the old one on each bind; it reads the holder's
                // position at click time, so it stays correct after rows above are inserted or
                // removed.
                voiceTitleHolder.getAddable().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A title of the mine section opens RecordActivity, and one of the friend
                        // section opens FriendRecordActivity with the plan id; other music types
                        // do nothing.
                        switch (mItemList.get(viewHolder.getPosition()).getMusicType()) {
                            case TYPE_MINE:
                                RecordActivity.launch(mContext);
                                break;
                            case TYPE_FRIEND:
                                FriendRecordActivity.launch(mContext,mPlanId);
                                break;
                        }
                    }
                });
                break;
            case TYPE_NORMAL:
                MusicHolder musicHolder = (MusicHolder) viewHolder;
                musicHolder.setItemContent(mItemList.get(position));
                break;
        }

        // Listeners are attached only if a callback was set before this bind; rows bound earlier
        // keep what they had.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = viewHolder.getPosition();
                    // Taps on title rows are ignored; only normal rows report position, music type
                    // and name.
                    if (viewHolder.getItemViewType() == TYPE_NORMAL) {
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, pos,mItemList.get(pos).getMusicType(),mItemList.get(pos).getName());
                    }
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getPosition();
                    if (viewHolder.getItemViewType() == TYPE_NORMAL) {
                        mOnItemClickLitener.onItemLongClick(viewHolder.itemView, pos,mItemList.get(pos).getMusicType(),mItemList.get(pos).getName());
                        return true;
                    }
                    // Returning false on title rows leaves the long press unconsumed so it can be
                    // handled elsewhere.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the data item itself and must be TYPE_TITLE or TYPE_NORMAL.
        return mItemList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Each voice is inserted at the first index, scanned in order, whose entry has a music type
     * one lower: a voice of music type 2 takes the place of the first type-1 entry and pushes it
     * down. A TYPE_MUSIC voice is appended at the end, because the scan stops at index 0 unless
     * that entry has music type -1. Any other voice with no such entry is not added, and nothing
     * is added to an empty list since the inner loop never runs.
     */
    public void addDatas(List<Voice> voices) {
        if(voices!=null) {

            for (Voice voice : voices) {
                // Re-read for each voice so that earlier insertions are counted.
                int size = mItemList.size();
                for (int i = 0; i < size; i++) {
                    if (mItemList.get(i).getMusicType() == voice.getMusicType() - 1) {
                        mItemList.add(i, voice);
                        notifyItemInserted(i);
                        break;
                    } else if (voice.getMusicType() == TYPE_MUSIC) {
                        mItemList.add(voice);
                        notifyItemInserted(size);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears every selected entry, then selects the entry at pos and returns it; pos must be a
     * valid index. Each changed row is notified separately.
     */
    public Voice changeDate(int pos) {
        int size = mItemList.size();
        for (int i = 0; i < size; i++) {
            if (mItemList.get(i).isSelected()) {
                mItemList.get(i).setIsSelected(false);
                notifyItemChanged(i);
            }
        }
        mItemList.get(pos).setIsSelected(true);
        notifyItemChanged(pos);
        return mItemList.get(pos);
    }

    /**
     * Selects the first entry whose file name equals the given name and returns it, or null if
     * none matches; other selected entries are cleared along the way. Entries without a file name
     * are neither cleared nor selected.
     */
    public Voice changeDate(String mMusicName) {
        Voice selected = null;
        int size = mItemList.size();
        for (int i = 0; i < size; i++) {
            Voice item = mItemList.get(i);
            if (item.getFileName() != null) {
                if (item.isSelected()) {
                    item.setIsSelected(false);
                    notifyItemChanged(i);
                }
                if (selected == null && item.getFileName().equals(mMusicName)) {
                    item.setIsSelected(true);
                    notifyItemChanged(i);
                    selected = item;
                }
            }
        }
        return selected;
    }

    public void removeData(int position) {
        mItemList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes only the first title row of the given music type; a null list or no match leaves the
     * list unchanged. Returning right after the removal stops the loop from reading indices that
     * have shifted.
     */
    public void removeTitle(int musicType) {
        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                Voice  voice = mItemList.get(i);
                if (voice.getType() == TYPE_TITLE && voice.getMusicType() == musicType) {
                    mItemList.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }
    }
}
