/*
 * Carries out media list actions using the shared MediaPlayerManager singleton, file helpers and
 * the default EventBus. A button tap either pauses or resumes the file already selected, or stops
 * it and starts another, from local storage or from its URL. It then posts a PlayStateChangeEvent
 * with the file id. Plan id, page title and the optional play view are set through setters before
 * taps and handed to the manager on each tap. Delete removes the local file and posts a
 * DeleteFinishEvent, and download needs a network connection.
 */
package com.alveza.morning.listener;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.controller.event.PlayStateChangeEvent;
import com.alveza.morning.utils.FileDownLoader;
import com.alveza.morning.utils.FileHelper;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.MediaListAdapter;
import com.alveza.morning.view.widget.MediaPlayView;

import de.greenrobot.event.EventBus;

public class MediaListItemClickListener implements MediaListItemClickInterface {
	private static final String TAG = MediaListItemClickListener.class.getName();
	private Context mContext;
	private MediaPlayView mediaPlayView;
	private long mPlanId;
	private String mPageTitle;

	public MediaListItemClickListener(Context context) {
		mContext = context;
	}

	public void setMediaPlayView(MediaPlayView mediaPlayView) {
		this.mediaPlayView = mediaPlayView;
	}

	public void setPlanId(long planId) {
		mPlanId = planId;
	}
	
	public void setPageTitle(String pageTitle) {
		mPageTitle = pageTitle;
	}

	@Override
	public void onBtnClick(Media media) {
		boolean isPlaying = media.isPlaying();
		String fileId = media.getMediaid();
		// Read before setPlayingFileId below overwrites it, so the comparison that follows is
		// against the previously selected file.
		String currFileId = MediaPlayerManager.getInstance().getPlayingFileId();
		int state = media.getState();
		// 状态3、4表示本地已有文件，无需网络
		if (state != MediaListAdapter.MediaStateConst.DELETABLE
				&& state != MediaListAdapter.MediaStateConst.LOADED
				&& !isPlaying 
				&& !NetUtils.isConnected(App.getContext())) {
			// Reached only for a file that is neither LOADED nor DELETABLE and is not playing,
			// with no connection; pausing or playing a local file still works offline.
			ToastUtils.showShort(App.getContext(), App.getContext().getString(R.string.tips_check_net_setting));
			return;
		}
		
		if (mediaPlayView != null && isPlaying) {
			// Tapping a playing item resets the play view to its stopped look before pausing.
			mediaPlayView.setStopPlayState();
		}
		
		MediaPlayerManager.getInstance().setFileName(media.getFilename());
		MediaPlayerManager.getInstance().setPageTitle(mPageTitle);
		MediaPlayerManager.getInstance().setPlanId(mPlanId);
		MediaPlayerManager.getInstance().setPlayingFileId(fileId);
		
		// For the same file as before, a playing item is paused and otherwise startPlay resumes
		// it. A different file first stops the old one, if any id was set, before the new one
		// starts.
		if (currFileId != null && currFileId.equals(fileId)) {
			if (isPlaying) {
				MediaPlayerManager.getInstance().pausePlay();
			} else {
				MediaPlayerManager.getInstance().startPlay();
			}
		} else {
			// 停止当前播放
			if (currFileId != null && currFileId.length() > 0) {
				MediaPlayerManager.getInstance().stopPlay();
			}
			
			LogUtils.d(TAG, "now should play the music: " + media.getFilename());
			if (mediaPlayView != null) {
				mediaPlayView.setView(media);
			}
			
			// LOADED or DELETABLE files are played locally by media id, and any other state
			// streams from the media URL, each recording its own analytics event.
			if (state == MediaListAdapter.MediaStateConst.LOADED || state == MediaListAdapter.MediaStateConst.DELETABLE) {
				LogUtils.d(TAG, "play local music");
				MediaPlayerManager.getInstance().playLocalMusic(media.getMediaid());
				
				MobclickAgent.onEvent(mContext, "sleep_listen_local");
			} else {
				LogUtils.d(TAG, "play web music");
				// 播放远程音乐
				MediaPlayerManager.getInstance().playWebAudio(media.getMediaurl(), fileId);
				
				MobclickAgent.onEvent(mContext, "sleep_listen_web");
			}
		}
		
		// Posted on every path past the network check, whether the file was paused, resumed or
		// newly started.
		EventBus.getDefault().post(new PlayStateChangeEvent(fileId));
	}

	public static class DeleteFinishEvent {
		/**
		 * Id of the media whose file was just deleted.
		 */
		public String fileId;
		public DeleteFinishEvent(String fileId) {
			this.fileId = fileId;
		}
	}
	
	@Override
	public void delete(Media media) {
		FileHelper.deleteMusic(media.getMediaid());
		EventBus.getDefault().post(new DeleteFinishEvent(media.getMediaid()));
	}

	@Override
	public void downLoad(Media media) {
		if (!NetUtils.isConnected(App.getContext())) {
			ToastUtils.showShort(App.getContext(), App.getContext().getString(R.string.tips_check_net_setting));
			return;
		}
		
		FileDownLoader.downLoadMusic(media.getMediaurl(), media.getMediaid());
	}

}
