/*
 * Shows a paged list of sleep-book media for one plan and lets a radio group switch between two
 * server-fed lists (modes 2 and 3) and a list of already-downloaded files (mode 4). Server
 * requests go out through HttpController.getSleepBooks and come back as a SleepBookEvent, and only
 * the reply whose id matches mTaskId is applied. Play, finish, delete and download events arrive
 * on the main thread through EventBus. Each one updates the Media flags or row state, using the
 * MediaPlayerManager singleton as the source of what is playing, and then refreshes the adapter.
 * Event delivery starts with registration in onCreate and stops with unregistration in onDestroy.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.controller.event.DownLoadEvent;
import com.alveza.morning.controller.event.PlayStateChangeEvent;
import com.alveza.morning.controller.event.SleepBookEvent;
import com.alveza.morning.listener.MediaListItemClickInterface;
import com.alveza.morning.listener.MediaListItemClickListener;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.FileHelper;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.MediaListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.widget.MediaPlayView;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BookFragment extends BaseListFragment<Media> implements
		RadioGroup.OnCheckedChangeListener, MediaPlayView.MediaActionCallback {
	private static final String TAG = BookFragment.class.getName();
	/**
	 * Current list source, set by onCheckedChanged; it starts at 2, the same value the rb_hot
	 * choice sets.
	 */
	private int mode = 2;
	/**
	 * Next page number to request; it goes back to 1 on refresh or tab change and is incremented
	 * after each applied reply.
	 */
	private int page = 1;
	private RadioGroup mRadioGroup;
	private MediaPlayView mMediaPlayView;

	private long mPlanId = 0;
	private String mTitle;
	private MediaListItemClickInterface mediaListItemClickInterface;
	/**
	 * Id of the latest server request; SleepBookEvent replies with any other id are ignored, and
	 * switching to the local list sets it to 0.
	 */
	private int mTaskId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d(TAG, "playing fileName: " + MediaPlayerManager.getInstance().getFileName());
		LogUtils.d(TAG, "playing fileId: " + MediaPlayerManager.getInstance().getPlayingFileId());

		if (getArguments() != null) {
			mPlanId = getArguments().getLong("plan_id");
			mTitle = getArguments().getString("title");
		}

		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView survives view recreation, so inflation and listener wiring happen only once;
		// getListView reads mView, so it must run after the inflate.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_books_layout, null);
			mRadioGroup = (RadioGroup) mView
					.findViewById(R.id.rg_content_discovery);
			mMediaPlayView = (MediaPlayView) mView.findViewById(R.id.play_view);
			mRadioGroup.setOnCheckedChangeListener(this);

			getListView().setAdapter(getListAdapter());

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBtnRight.setVisibility(View.GONE);
		setNavigationTitle(mTitle);
		if (null != mMediaPlayView) {
			mMediaPlayView.setMediaActionCallback(this);
		}
	}

	@Override
	protected void startItemLoader() {
		//不是本地模式时，直接请求网络
		if (mode != 4) {
			super.startItemLoader();

			mTaskId = HttpController.getSleepBooks(mode, getPageSize(), 1, mPlanId);
		}
	}

	@Override
	public void onRefresh() {
		// Resetting page first makes the reply count as page 1, so the old items are cleared and
		// setPlayView runs.
		page = 1;

		super.onRefresh();
	}
	
	/**
	 * Marks only the row whose media id equals the player's file id as playing, and only while the
	 * player is playing. That row also fills and shows the play view with the played length, and
	 * every other row is set to not playing.
	 */
	private void setPlayView(){
		//从列表中取出正在播放的条目
		String fileId = MediaPlayerManager.getInstance().getPlayingFileId();

		List<Media> mediaList = getListAdapter().getItems();
		if (null != mediaList){
			for (Media media : mediaList){
				if (fileId != null && fileId.equals(media.getMediaid()) ){
					mMediaPlayView.setView(media);
					mMediaPlayView.setVisibility(View.VISIBLE);
					mMediaPlayView.setPlayedLen(MediaPlayerManager.getInstance()
							.getPlayedLen());
					if (MediaPlayerManager.getInstance().isPlaying()){
						media.setPlaying(true);
						mMediaPlayView.setStartPlayState();

						LogUtils.d(TAG, "set playing fileName: " + media.getFilename());
						LogUtils.d(TAG, "set playing fileId: " + media.getMediaid());
					} else {
						media.setPlaying(false);
					}
				} else {
					media.setPlaying(false);
				}
			}
		}
		
		getListAdapter().notifyDataSetChanged();
	}

	@Override
	protected ListView getListView() {
		// Created lazily; pull-to-load stays off until a reply returns a full page, while
		// pull-to-refresh is always on.
		if (mListView == null){
			mListView = (ListView) mView.findViewById(R.id.list_view);
			mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			((XListView)mListView).setPullLoadEnable(false);
			((XListView)mListView).setPullRefreshEnable(true);
			((XListView)mListView).setXListViewListener(this);
		}

		return mListView;
	}

	@Override
	protected MediaListAdapter getListAdapter() {
		// Built once; the click listener gets the play view, plan id and title so that row clicks
		// can drive playback for this plan.
		if (mListAdapter == null){
			mListAdapter = new MediaListAdapter(getActivity());

			mediaListItemClickInterface = new MediaListItemClickListener(getActivity());
			((MediaListItemClickListener)mediaListItemClickInterface).setMediaPlayView(mMediaPlayView);
			((MediaListItemClickListener)mediaListItemClickInterface).setPlanId(mPlanId);
			((MediaListItemClickListener)mediaListItemClickInterface).setPageTitle(mTitle);
			((MediaListAdapter)mListAdapter).setMediaListItemClickInterface(mediaListItemClickInterface);
		}

		return (MediaListAdapter) mListAdapter;
	}

	@Override
	public void onPlayIconClick(boolean isPlaying) {
		// The toggle itself happens in the PlayStateChangeEvent handler, which flips the playing
		// flag of the row with this file id.
		String fileId = MediaPlayerManager.getInstance().getPlayingFileId();
		EventBus.getDefault().post(new PlayStateChangeEvent(fileId));
	}
	
	@Override
	protected void nextPage() {
		super.nextPage();

		// After the first reply page is already 2, so this requests the page following the items
		// already shown.
		mTaskId = HttpController.getSleepBooks(mode, getPageSize(), page, mPlanId);
	}

	public void onEventMainThread(SleepBookEvent event) {
		// Drops replies from earlier requests, for example a hot-list reply that arrives after the
		// user switched to newest.
		if (event.id != mTaskId) return;
		((XListView)getListView()).setPullLoadEnable(false);
		setLoadMore(false);

		// The first page replaces the list; later pages append to it.
		if (page == 1){
			getListAdapter().clearItems();
			getListAdapter().notifyDataSetChanged();
		}

		if (null != event.data) {
			List<Media> mediaList = event.data.getResponse();
			if (null != mediaList) {
				// Server items start as not loaded. Any item whose file name matches a stored file
				// of source type 4 is then upgraded to loaded.
				if (mode != 4)
				{
					for (Media media : mediaList){
						media.setState(MediaListAdapter.MediaStateConst.UN_LOADED);
					}
				}
				List<FileInfo> fileInfos = StoreController.getInstance().getFileInfosBySrcType(4);
				if (fileInfos != null && !fileInfos.isEmpty()) {
					for (Media media : mediaList) {
						for (FileInfo fileInfo: fileInfos) {
							if (fileInfo.getFileName().equals(media.getFilename())) {
								media.setState(MediaListAdapter.MediaStateConst.LOADED);
								break;
							}
						}
					}
				}
				getListAdapter().addItems(mediaList);
				// setPlayView already calls notifyDataSetChanged, so only later pages need the
				// explicit refresh.
				if (page == 1){
					setPlayView();
				} else {
					getListAdapter().notifyDataSetChanged();
				}

				page++;
				// With a page size of 10, a reply of 10 items turns load-more back on, while a
				// reply of 7 leaves it off, since the list is then assumed complete.
				if (mediaList.size() == getPageSize()) {
					((XListView)getListView()).setPullLoadEnable(true);
					setLoadMore(true);
				}
			}
		}
	}

	public void onEventMainThread(PlayStateChangeEvent event) {
		//更改UI相应的状态
		String fileId = event.fileId;
		List<Media> mediaList = getListAdapter().getItems();
		if (null != mediaList && !mediaList.isEmpty()){
			for (Media media : mediaList){
				// The matching row's playing flag is flipped and every other row is cleared, so at
				// most one row shows as playing.
				if (media.getMediaid().equals(fileId)){
					media.setPlaying(!media.isPlaying());
				} else {
					media.setPlaying(false);
				}
			}
		}
		getListAdapter().notifyDataSetChanged();
	}

	public void onEventMainThread(MediaPlayerManager.PlayFinishEvent event){
		//停止
		Media media = getListAdapter().getItemByFileId(MediaPlayerManager.getInstance().getPlayingFileId());
		if (null != media){
			media.setPlaying(false);
			getListAdapter().notifyDataSetChanged();
		}
	}

	public void onEventMainThread(MediaListItemClickListener.DeleteFinishEvent event){
		ToastUtils.showShort(getActivity(), "删除成功");
		//删除条目
		getListAdapter().removeItem(event.fileId);
		getListAdapter().notifyDataSetChanged();
		//从本地数据库中删除
		StoreController.getInstance().deleteFileInfoByFileId(event.fileId);
	}

	public void onEventMainThread(DownLoadEvent event){
		switch (event.loadState){
			case DownLoadEvent.LOAD_START:
				ToastUtils.showShort(getActivity(), "开始下载");
				//正在下载UI
				getListAdapter().setViewLoading(mListView, event.fileId, event.progress);
				break;
			case DownLoadEvent.LOADING:
				getListAdapter().setViewLoading(mListView, event.fileId, event.progress);
				break;
			case DownLoadEvent.LOAD_FINISH:
				ToastUtils.showShort(getActivity(), "下载成功");
				//下载成功UI
				getListAdapter().setViewLoadFinish(mListView, event.fileId);

				//添加到本地(数据库)
				Media media = getListAdapter().getItemByFileId(event.fileId);
				if (null != media){
					PlanController.getInstance().addFileInfo(mPlanId,media,4);
				}

				
				break;

			case DownLoadEvent.LOAD_FAIL:
				ToastUtils.showShort(getActivity(), "下载失败");
				//删除文件，下载失败
				FileHelper.deleteMusic(event.fileId);
				//同时修改UI为原始
				getListAdapter().setViewUnLoad(mListView, event.fileId);
				break;

			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
		case R.id.rb_hot:
			// Resetting page to 1 makes the reply replace the current items rather than append to
			// them.
			page = 1;
			mode = 2;
			//加载数据
			mTaskId = HttpController.getSleepBooks(mode, getPageSize(), 1, mPlanId);
			break;
		case R.id.rb_newest:
			page = 1;
			mode = 3;
			mTaskId = HttpController.getSleepBooks(mode, getPageSize(), 1, mPlanId);
			break;
		case R.id.rb_local:
			// The local list is filled synchronously from stored files. Setting mTaskId to 0 makes
			// a pending server reply with a different id get discarded.
			getListAdapter().clearItems();
			mTaskId = 0;

			mode = 4;
			List<Media> mediaList = PlanController.getInstance().getLoadedMusic(mPlanId);
			if (null != mediaList && mediaList.size() > 0){
				//重新设置playing
				for (Media media : mediaList){
					// Only the first row matching the playing file is marked; setPlayView is not
					// used here, so the play view is not updated.
					if (MediaPlayerManager.getInstance().isPlaying() &&
							media.getMediaid().equals(MediaPlayerManager.getInstance().getPlayingFileId())){
						media.setPlaying(true);
						break;
					}
				}

				getListAdapter().addItems(mediaList);
			}

			getListAdapter().notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The player is stopped only when it is not playing, for example while paused; playback
		// that is running continues after the view is gone.
		if (!MediaPlayerManager.getInstance().isPlaying()){
			MediaPlayerManager.getInstance().stopPlay();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if (null != mMediaPlayView){
			mMediaPlayView.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the same analytics page name that onPause ends, so each visit is timed as a pair.
		MobclickAgent.onPageStart("check_plan_musiclist");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("check_plan_musiclist");
	}
}
