/*
 * Lists a plan's audio items as rows with play and download controls and keeps them in step with
 * player and download events. The constructor adds a header that opens BookFragment, registers on
 * the default EventBus and requests sleep books, keeping the task id. The matching SleepBookEvent
 * sets each Media to UN_LOADED, flags the one the player is playing, and marks LOADED any whose
 * file name matches a stored file of source type 4. setView then inflates the rows. Each row's tag
 * holds its Media, and later play, finish, download and delete events read that object, update it
 * and redraw the row's icons.
 */
package com.alveza.morning.view.widget.plancomponent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.controller.bean.SleepBooksDto;
import com.alveza.morning.controller.event.DownLoadEvent;
import com.alveza.morning.controller.event.PlayStateChangeEvent;
import com.alveza.morning.controller.event.SleepBookEvent;
import com.alveza.morning.customview.RoundProgressBar;
import com.alveza.morning.listener.MediaListItemClickInterface;
import com.alveza.morning.listener.MediaListItemClickListener;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.adapter.MediaListAdapter.MediaStateConst;
import com.alveza.morning.view.fragment.BookFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioConponentView extends LinearLayout {

    /**
     * Passed as the second argument of the sleep-book request in the constructor.
     */
    private static final int DEF_LIMIT = 3;

    private static final String TAG = AudioConponentView.class.getName();

    private Context mContext;
    private int mTaskId;
    private long mPlanId;
    private String mTitle;
    /**
     * Created in setView and shared by every row's click handlers. It stays null until the first
     * non-empty list arrives, so the handlers check it before use.
     */
    private MediaListItemClickInterface mMediaListItemClickListener;
    /**
     * Each row view added by setView, in order, and each view's tag is its Media. The list is
     * never cleared, so the event handlers walk every row ever added.
     */
    private List<View> mAudioItemViewList = new ArrayList<View>();

    public AudioConponentView(Context context, long planId, String title) {
        super(context);
        mContext = context;
        mPlanId = planId;
        mTitle = title;


        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setDividerDrawable(mContext.getResources().getDrawable(R.drawable.shape_divider_line));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_audio_title, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_audio_title);
        textView.setText(mTitle);

        // Opens BookFragment with the plan id and title, then logs an analytics event. Unlike the
        // article header, it does no connectivity check.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("plan_id", mPlanId);
                bundle.putString("title", mTitle);
                ActivityUtils.startFragment(mContext, BookFragment.class.getName(), bundle);

                MobclickAgent.onEvent(mContext, "check_plan_musiclist");
            }
        });

        setMarginTop(view, 10);
        addView(view);

        //注册服务
        EventBus.getDefault().register(this);
        // Registering before the request means the view is already subscribed when a reply with
        // this task id is posted.
        mTaskId = HttpController.getSleepBooks(1, DEF_LIMIT, 1, mPlanId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips registration when the constructor already did it; registration is needed again
        // only after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops event delivery while detached; onAttachedToWindow registers again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only the reply to this view's own request. The playing id is read only while the
     * player is playing, and an empty id counts as null, so no row is flagged.
     */
    public void onEventMainThread(final SleepBookEvent event) {
        if (event.id != mTaskId) return;

        String playingMediaId = null;
        if (MediaPlayerManager.getInstance().isPlaying()) {
            playingMediaId = MediaPlayerManager.getInstance().getPlayingFileId();
            if (playingMediaId == null || playingMediaId.length() == 0) {
                playingMediaId = null;
            }
        }
        SleepBooksDto dto = event.data;
        if (dto == null) {
            return;
        }

        final List<Media> mediaList = dto.getResponse();

        if (mediaList == null) return;

        // Each Media starts as UN_LOADED whatever state it arrived with. getMediaid() must be
        // non-null, or the equals call throws.
        if (mediaList.size() > 0) {
            for (Media media : mediaList) {
                media.setState(MediaStateConst.UN_LOADED);
                if (playingMediaId != null && media.getMediaid().equals(playingMediaId)) {
                    media.setPlaying(true);
                }
            }
        }

        // Source type 4 matches the type passed to addFileInfo when a download finishes. If no
        // such files are stored, the list renders with every item UN_LOADED.
        List<FileInfo> list = StoreController.getInstance().getFileInfosBySrcType(4);
        if (list == null || list.isEmpty()) {
            setView(mediaList);
            return;
        }

        // mark media whose file is already stored locally as downloaded
        for (Media media : mediaList) {
            for (FileInfo info : list) {
                // Matching is by file name, not media id, and the first match is enough.
                if (info.getFileName().equals(media.getFilename())) {
                    media.setState(MediaStateConst.LOADED);
                    break;
                }
            }
        }
        setView(mediaList);
    }


    /**
     * Returns on an empty list. Otherwise it replaces the shared click listener, giving it the
     * plan id and title, and appends one row per Media.
     */
    private void setView(List<Media> mediaList) {
        if (mediaList == null || mediaList.isEmpty()) return;

        mMediaListItemClickListener = new MediaListItemClickListener(mContext);
        ((MediaListItemClickListener) mMediaListItemClickListener).setPlanId(mPlanId);
        ((MediaListItemClickListener) mMediaListItemClickListener).setPageTitle(mTitle);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final Media media : mediaList) {
            final View view = inflater.inflate(R.layout.item_media, null);
            mAudioItemViewList.add(view);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_file_name);
            TextView tv_src = (TextView) view.findViewById(R.id.tv_src_name);
            View btn = view.findViewById(R.id.btn);
            tv_title.setText(media.getFilename());
            tv_src.setText(media.getAuthor());
            setPlayIconView(view, media);


            RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.rpb_download);
            ImageView ivDownload = (ImageView) view.findViewById(R.id.btn_operate);
            // Rows built from a SleepBookEvent reach this switch only as UN_LOADED or LOADED; the
            // other cases draw states that are set elsewhere.
            switch (media.getState()) {
                case MediaStateConst.DEFAULT:
                    ivDownload.setVisibility(View.GONE);
                    progressBar.setVisibility(GONE);
                    break;

                case MediaStateConst.UN_LOADED:
                    ivDownload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(GONE);
                    ivDownload.setBackgroundResource(R.drawable.selector_download_btn);
                    break;

                case MediaStateConst.LOADING:
                    ivDownload.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(media.getProgress());
                    break;

                case MediaStateConst.LOADED:
                    ivDownload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ivDownload.setBackgroundResource(R.drawable.bg_success);
                    break;

                case MediaStateConst.DELETABLE:
                    ivDownload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ivDownload.setBackgroundResource(R.drawable.selector_delete_bg);
                    break;

            }

            // The row, the play button and the download icon all carry the same Media object, so a
            // state change made through any of them is seen by the event handlers.
            view.setTag(media);
            btn.setTag(media);

            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Media comes from the clicked view's tag. The listener decides what a
                    // play or pause means for it.
                    Media media = (Media) v.getTag();
                    if (mMediaListItemClickListener != null) {
                        mMediaListItemClickListener.onBtnClick(media);
                    }

                    MobclickAgent.onEvent(mContext, "check_plan_musiclist_dlmusic");
                }
            });

            ivDownload.setTag(media);
            // A download starts only while the tagged Media is UN_LOADED. In any other state the
            // tap only logs the analytics event. The captured media is the same object as the tag.
            ivDownload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Media currentMedia = (Media) v.getTag();
                    if(currentMedia.getState()==MediaStateConst.UN_LOADED){
                        if(mMediaListItemClickListener != null){
                            mMediaListItemClickListener.downLoad(media);
                        }
                    }
                    MobclickAgent.onEvent(mContext, "check_plan_musiclist_plmusic");
                }

            });

            addView(view);
        }
    }

    /**
     * No task-id filter applies, so events from any source reach this handler. The matching row's
     * playing flag toggles, every other row's flag clears, and every icon is redrawn. Example:
     * with A playing, an event for A stops A, while an event for B starts B and stops A.
     */
    public void onEventMainThread(PlayStateChangeEvent event) {
        if (mAudioItemViewList == null || mAudioItemViewList.size() <= 0) return;

        String fileId = event.fileId;
        for (View view : mAudioItemViewList) {
            Media media = (Media) view.getTag();
            if (media.getMediaid().equals(fileId)) {
                media.setPlaying(!media.isPlaying());
            } else {
                media.setPlaying(false);
            }
            setPlayIconView(view, media);
        }
    }

    /**
     * Clears the playing flag on every row and redraws each icon, whichever file finished.
     */
    public void onEventMainThread(MediaPlayerManager.PlayFinishEvent event) {
        if (mAudioItemViewList == null || mAudioItemViewList.size() <= 0) return;

        for (View view : mAudioItemViewList) {
            Media media = (Media) view.getTag();
            if (media.isPlaying()) {
                media.setPlaying(false);
            }
            setPlayIconView(view, media);
        }
    }


    /**
     * Updates only the first row whose media id matches, then stops the loop. A finished download
     * is recorded with source type 4, so the next SleepBookEvent marks that file LOADED. Any other
     * loadState leaves the row unchanged.
     */
    public void onEventMainThread(DownLoadEvent event) {
        if (mAudioItemViewList == null || mAudioItemViewList.size() <= 0) return;

        for (View view : mAudioItemViewList) {
            Media media = (Media) view.getTag();
            if (media.getMediaid().equals(event.fileId)) {
                RoundProgressBar mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.rpb_download);
                ImageView ivDownload = (ImageView) view.findViewById(R.id.btn_operate);
                switch (event.loadState) {
                    case DownLoadEvent.LOADING:
                        media.setState(MediaStateConst.LOADING);
                        mRoundProgressBar.setVisibility(View.VISIBLE);
                        mRoundProgressBar.setProgress(event.progress);
                        ivDownload.setVisibility(View.GONE);
                        break;
                    case DownLoadEvent.LOAD_FINISH:
                        media.setState(MediaStateConst.LOADED);
                        mRoundProgressBar.setVisibility(View.GONE);
                        ivDownload.setVisibility(View.VISIBLE);
                        ivDownload.setBackgroundResource(R.drawable.bg_success);
                        PlanController.getInstance().addFileInfo(mPlanId, media, 4);
                        break;
                    case DownLoadEvent.LOAD_FAIL:
                        media.setState(MediaStateConst.UN_LOADED);
                        mRoundProgressBar.setVisibility(View.GONE);
                        ivDownload.setVisibility(View.VISIBLE);
                        ivDownload.setBackgroundResource(R.drawable.selector_download_btn);
                        ToastUtils.showShort(mContext, "下载失败");
                        break;
                }
                break;
            }
        }
    }

    /**
     * Resets the matching row to UN_LOADED and restores the download background. Visibility is
     * left unchanged, since a LOADED row already shows the icon.
     */
    public void onEventMainThread(MediaListItemClickListener.DeleteFinishEvent event) {
        if (mAudioItemViewList == null || mAudioItemViewList.size() <= 0) return;

        for (View view : mAudioItemViewList) {
            Media media = (Media) view.getTag();
            if (media.getMediaid().equals(event.fileId)) {
                media.setState(MediaStateConst.UN_LOADED);
                ImageView ivDownload = (ImageView) view.findViewById(R.id.btn_operate);
                ivDownload.setBackgroundResource(R.drawable.selector_download_btn);
                break;
            }
        }
    }

    /**
     * While playing, the row shows the pause icon and its cover overlay; otherwise it shows the
     * play icon and hides the cover.
     */
    private void setPlayIconView(View playView, Media media) {
        ImageView ivCover = (ImageView) playView.findViewById(R.id.iv_cover);
        ImageView btn = (ImageView) playView.findViewById(R.id.btn);

        if (media.isPlaying()) {
            btn.setImageResource(R.drawable.selector_book_pause_bg);
            ivCover.setVisibility(View.VISIBLE);
        } else {
            btn.setImageResource(R.drawable.selector_book_play_bg);
            ivCover.setVisibility(View.GONE);
        }
    }

    /**
     * DENSITY is truncated before the multiply, so with a density of 1.5 a margin of 10 gives 10
     * px.
     */
    private void setMarginTop(View view, int margin) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) MainActivity.DENSITY * margin, 0, 0);
        view.setLayoutParams(layoutParams);
    }

}
