/*
 * Lets the user pick a voice clip for a plan. It lists clips from app assets, the user's own
 * recordings, friends' recordings and recordings tied to this plan in a MusicAdapter. It previews
 * the tapped clip through one shared MediaPlayer and reports the chosen Voice back over EventBus.
 * initUI builds the adapter, initData fills it and creates the asset manager and player, and
 * initListener wires taps that depend on both. Server records arrive later as a RecordMusicEvent,
 * and any that are not already on disk are downloaded into the friend folder and appended.
 * BackEvent and SecondEvent both post the current selection as a VoiceEvent before going back.
 */
package com.alveza.morning.view.fragment;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rey.material.app.Dialog;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.MusicController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Record;
import com.alveza.morning.controller.bean.RecordMusicDto;
import com.alveza.morning.controller.bean.Voice;
import com.alveza.morning.controller.event.BackEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.FinishEvent;
import com.alveza.morning.controller.event.RecordEvent;
import com.alveza.morning.controller.event.RecordMusicEvent;
import com.alveza.morning.controller.event.SecondEvent;
import com.alveza.morning.controller.event.VoiceEvent;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.MusicAdapter;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link VoiceFragment#launch(long planId)} factory method to
 * create an instance of this fragment.
 */
public class VoiceFragment extends BaseFragment {

    private static final String TAG = VoiceFragment.class.getSimpleName();

    /**
     * Static, so it is shared by all instances: whichever launch overload ran last sets it, and
     * initUI and initData read it to decide whether a preselected music name is applied.
     */
    private static boolean isAdd = false;

    /**
     * Read from the arguments in initUI; it filters plan recordings in initData and is sent with
     * the server request.
     */
    private long planId;
    private String mMusicName;

    // 录音列表
    private List<Voice> friendRecords;
    /**
     * Type 3 recordings found on external storage; only those whose stored FileInfo has the same
     * plan id are shown.
     */
    private List<Voice> activityRecords;

    // 音乐
    private AssetManager assetManager;
    /**
     * One player is reused for every preview, so it must be reset before each new data source,
     * since setDataSource needs an idle player.
     */
    private MediaPlayer mediaPlayer;
    // 正在播放为true，未播放为false
    private boolean isPlaying;

    // RecycleView
    private RecyclerView musicRCV;
    private MusicAdapter musicAdapter;

    /**
     * Current selection returned to the caller; null until a tap or a preselection sets it.
     */
    private Voice mVoice;

    /**
     * Stores only the plan id and clears isAdd, so no entry is preselected.
     */
    public static VoiceFragment launch(long planId) {
        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        args.putLong("planId", planId);
        fragment.setArguments(args);
        isAdd = false;
        return fragment;
    }

    /**
     * Also stores musicName and sets isAdd, so initData preselects that entry through changeDate.
     */
    public static VoiceFragment launch(long planId, String musicName) {
        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        args.putLong("planId", planId);
        args.putString("musicName", musicName);
        fragment.setArguments(args);
        isAdd = true;
        return fragment;
    }

    @Override
    public int getResourceId() {
        // Registering here keeps the onEventMainThread handlers live from layout inflation until
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return R.layout.fragment_voice;
    }

    @Override
    public void initUI() {
        planId = getArguments().getLong("planId");
        if (isAdd) mMusicName = getArguments().getString("musicName");

        // The RecyclerView is looked up through the activity rather than the fragment view, so the
        // layout must already be in the activity's hierarchy at this point.
        musicRCV = (RecyclerView) getActivity().findViewById(R.id.rv_music_voice);
        musicRCV.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with section titles only; the clip lists are added in initData.
        musicAdapter = new MusicAdapter(getActivity(), PlanController.getVoiceTitleList(), planId);
        musicRCV.setAdapter(musicAdapter);
    }

    @Override
    public void initListener() {
        musicAdapter.setOnItemClickLitener(new MusicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, int type, String musicName) {
                // Stops a preview in progress; reset returns the player to idle so the next
                // setDataSource is allowed.
                if (isPlaying) {
                    mediaPlayer.reset();
                    isPlaying = false;
                }
                // The random entry plays nothing and only changes the selection.
                if (musicName.equals(getString(R.string.tag_random))) {
                    mVoice = musicAdapter.changeDate(position);
                } else {
                    boolean prepared = true;
                    // type picks the source folder: 0 assets, 1 user recordings, 2 friend
                    // recordings, 3 plan recordings.
                    switch (type) {
                        case 0:
                            try {
                                // A name with no dot, or whose only dot is at index 0, gets ".mp3"
                                // appended; for example "rain" opens "music/rain.mp3", while
                                // "rain.ogg" is opened unchanged.
                                if (musicName.indexOf(".") <= 0) {
                                    musicName += ".mp3";
                                }
                                // The asset lives inside the APK, so the descriptor's start offset
                                // and length must be passed along with it.
                                AssetFileDescriptor assetFileDescriptor = assetManager.openFd("music/" + musicName);
                                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                prepared = false;
                            }
                            break;
                        // 如果是用户录制的将filePath提前
                        case 1:
                            try {
                                mediaPlayer.setDataSource(FileDir.getMineDir() + musicName);
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                prepared = false;
                            }
                            break;
                        case 2:
                            try {
                                mediaPlayer.setDataSource(FileDir.getFriendFileDir() + musicName);
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                prepared = false;
                            }
                            break;
                        case 3:
                            try {
                                mediaPlayer.setDataSource(FileDir.getActivityFileDir() + musicName);
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                prepared = false;
                            }
                            break;
                    }
                    // On failure the player is reset so the next tap starts from idle; in both
                    // cases the selection moves to the tapped row.
                    if (prepared) {
                        mediaPlayer.start();
                        isPlaying = true;
                    } else {
                        mediaPlayer.reset();//载入失败，不播放
                    }
                    mVoice = musicAdapter.changeDate(position);
                }
            }

            // 删除用户添加的音乐
            @Override
            public void onItemLongClick(View view, final int position, int type, final String musicName) {
                // Only type 1 entries (user recordings) react to a long press; every other type
                // ignores it.
                switch (type) {
                    case 1:
                        // Long presses on the entry with this fixed name are ignored.
                        if (musicName.equals("\u968f\u673a")) {
                            return;
                        }
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.applyStyle(R.style.dialog)
                                .cancelable(true)
                                .positiveAction("OK")
                                .setContentView(R.layout.dialog_plan_edit);
                        dialog.positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Deletes musicName plus ".mp3" under morning/record on external
                                // storage, then removes the row at the position captured when the
                                // dialog opened.
                                new File(Environment.getExternalStorageDirectory() + "/morning/record", musicName + ".mp3").delete();
                                musicAdapter.removeData(position);
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Appends sections in this order: assets, user recordings, friend recordings, then plan
     * recordings. The type numbers passed to getSDMusics match the cases in the click handler.
     */
    @Override
    public void initData() {
        // 好友录制的录音
        friendRecords = MusicController.getSDMusics(2, 2);
        // 用户计划录制的录音
        activityRecords = MusicController.getSDMusics(3, 3);

        // 设置asset下的音乐
        musicAdapter.addDatas(MusicController.getAssetMusics(getActivity()));
        // 设置用户录制音乐
        List<Voice> recordVoice = MusicController.getSDMusics(1, 1);
        musicAdapter.addDatas(recordVoice);
        // 设置好友录制音乐，如果有
        if (friendRecords != null) musicAdapter.addDatas(friendRecords);
        // 设置和计划匹配录制音乐，如果有
        List<Voice> planVoices = null;
        // Each voice name is used as a file id in the store; the voice is kept only if a FileInfo
        // exists and its plan id equals this plan.
        if (activityRecords != null && activityRecords.size() > 0) {
            planVoices = new ArrayList<>();
            for (Voice voice : activityRecords) {
                FileInfo fileInfo = StoreController.getInstance().getFileInfoByFileId(voice.getName());
                if (fileInfo != null && fileInfo.getPlanId() == planId) planVoices.add(voice);
            }
        }
        // When no plan recording matches, the type 3 title is removed so that no empty section
        // appears.
        if (planVoices != null && planVoices.size() > 0) musicAdapter.addDatas(planVoices);
        // 如果没有就移除与计划有关的类型的title
        else musicAdapter.removeTitle(3);

        // Runs after all local lists are added, so the preselected name can be found among them.
        if (isAdd) {
            mVoice = musicAdapter.changeDate(mMusicName);
        }

        // 获取服务器端录音
        HttpController.getRecordMusics(AccountManager.getInstance().getAccount().getUserId(), planId);

        // The click handler uses these two objects, so taps are handled correctly only after
        // initData has finished.
        assetManager = getActivity().getAssets();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Sends the current selection to listeners and then navigates back.
     */
    public void onEventMainThread(BackEvent event) {
        VoiceEvent voiceEvent = new VoiceEvent();
        voiceEvent.voice = mVoice;
        EventBus.getDefault().post(voiceEvent);
        getActivity().onBackPressed();
    }

    /**
     * Same as the BackEvent handler, but also posts a FinishEvent before going back.
     */
    public void onEventMainThread(SecondEvent event) {
        VoiceEvent voiceEvent = new VoiceEvent();
        voiceEvent.voice = mVoice;
        EventBus.getDefault().post(voiceEvent);

        EventBus.getDefault().post(new FinishEvent());
        getActivity().onBackPressed();
    }

    /**
     * A fresh recording is appended as type 1, so it plays from the user recording folder and can
     * be deleted with a long press.
     */
    public void onEventMainThread(RecordEvent event) {
        Voice v = event.voice;
        v.setType(1);
        List<Voice> voices = new ArrayList<>();
        voices.add(v);
        musicAdapter.addDatas(voices);
    }

    /**
     * Only the success state is handled; other states are ignored.
     */
    public void onEventMainThread(RecordMusicEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                RecordMusicDto recordMusicDto = event.data;
                List<Record> records = recordMusicDto.getResponse();
                if (records.size() > 0) {
                    for (Record record : records) {
                        // A server record is new unless its filename equals the name of a friend
                        // recording loaded in initData. For example, with local "a1" and server
                        // records "a1" and "b2", only "b2" is downloaded.
                        boolean isNew = true;
                        if (friendRecords != null) for (Voice r : friendRecords) {
                            if (record.getFilename().equals(r.getName())) {
                                isNew = false;
                            }
                        }
                        if (isNew) {
                            downLoadFiles(record);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Saves the record as its filename plus ".amr" in morning/friend on external storage.
     */
    private void downLoadFiles(final Record record) {
        HttpUtils http = new HttpUtils();
        String friendDirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/morning/friend/";
        String downLoadPath = friendDirPath + record.getFilename() + ".amr";
        try {
            // Both paths are resolved canonically, and any target not strictly inside the friend
            // folder is logged and skipped. For example, a filename of "../x" resolves to
            // morning/x.amr and is never downloaded.
            String friendDirCanonical = new File(friendDirPath).getCanonicalPath();
            String targetCanonical = new File(downLoadPath).getCanonicalPath();
            if (!targetCanonical.startsWith(friendDirCanonical + File.separator)) {
                LogUtils.e(TAG, "invalid file name: " + record.getFilename());
                return;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e + ":" + record.getFilename());
            return;
        }
        http.download(record.getFileurl(), downLoadPath, true, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The row added to the adapter shows the play name and has type 1; the record is
                // then stored through PlanController with type 2.
                Voice voice = new Voice(record.getFilename(), 2);
                voice.setName(record.getPlayname());
                voice.setType(1);
                List<Voice> voices = new ArrayList<Voice>();
                voices.add(voice);
                musicAdapter.addDatas(voices);
                //存数据库
                PlanController.getInstance().addFileInfo(record, 2);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // This exact message is only logged; any other failure is logged and also shows a
                // short toast.
                if (s.equals("maybe the file has downloaded completely")) {
                    LogUtils.e(TAG, "maybe the file has downloaded completely");
                } else {
                    LogUtils.e(TAG, e + ":" + s);
                    ToastUtils.showShort(App.getContext(), "\u4e0b\u8f7d\u5931\u8d25");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtils.d(TAG, "\u5f00\u59cb\u4e0b\u8f7d");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the player and unregisters from EventBus, which ends this instance's event
        // handlers.
        mediaPlayer.release();
        mediaPlayer = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
