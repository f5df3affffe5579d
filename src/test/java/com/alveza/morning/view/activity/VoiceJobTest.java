/*
 * Exercises the alarm-sound chooser and the two recording screens with emulated external storage
 * and Robolectric's MediaPlayer shadow. Before each test the storage is mounted at the root
 * FileDir already uses, every MediaPlayer created is collected into players, and downloaded friend
 * clips are deleted. Tests record through RecordActivity or RecordExerciseActivity, or seed stored
 * sounds with recording(), then open VoiceActivity and find its list rows by text with row().
 * Playback is checked through the data source and state of a collected player, indexed by the list
 * size taken before the chooser opened.
 */
package com.alveza.morning.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.view.fragment.MorningSettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import com.alveza.morning.store.controller.StoreController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the alarm's sound: bundled sounds, own recordings and friends' recordings from the server. */
@Config(qualifiers = "h2000dp")
public class VoiceJobTest extends ServerTestBase {

    @Before
    public void sdCard() {
        // Mounted by default; the no-SD-card test switches it to removed after this has run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileDir fixed its root when first loaded: the app's other paths must lead there too
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileDir.getMineDir().replace("/morning/record/", "")));
        // Every data source reports a 60000 ms duration and no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each MediaPlayer the app creates is appended. A test can take players.size() before
        // opening a screen and later read that screen's first player at that index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** friends' clips are downloaded anew in each test */
    @Before
    public void noDownloadedClips() {
        // listFiles gives null when the directory does not exist yet, which the loop condition
        // guards.
        File[] clips = new File(FileDir.getFriendFileDir()).listFiles();
        for (int i = 0; clips != null && i < clips.length; i++) {
            clips[i].delete();
        }
    }

    /**
     * JUnit builds a new test instance for each test, so this list starts empty each time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void friendsExerciseClipIsDownloadedAndChosenAndOwnRecordingIsStored() throws Exception {
        // a friend records, names and uploads an exercise clip (RecordExerciseActivity, as the plan page's join() opens it)
        Profile friend = signIn(register("13770160001", "晨跑阿强"));
        // plan_id must be a long extra. The two record clicks start and stop a recording, and
        // saving opens EditNameActivity to name it.
        RecordExerciseActivity exercise = Robolectric.buildActivity(RecordExerciseActivity.class,
                new Intent().putExtra("plan_id", 1L)).setup().get();
        exercise.findViewById(R.id.btn_record).performClick();
        exercise.findViewById(R.id.btn_record).performClick();
        exercise.findViewById(R.id.btn_save_record).performClick();
        EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class,
                shadowOf(exercise).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.edit_text)).setText("晨跑口令");
        // Finishing the name uploads the clip. The success toast comes once the server has
        // answered, and by then the exercise screen is finishing.
        name.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(exercise.isFinishing());

        // the user follows the friend and opens the morning alarm's sound
        Profile me = signIn(register("13770160002", "早起的我"));
        // The follow is posted straight to the server with the second account's token, before any
        // screen opens.
        call("POST", "/users/" + me.getUserid() + "/followees", "followee=" + friend.getUserid(), me.getToken());
        // The setting fragment runs inside SubActivity, named by class and given plan 1 as a new
        // plan; its sound name is checked before any choice is made.
        Bundle args = new Bundle();
        args.putLong("plan_id", 1);
        args.putString("plan_name", "早起");
        args.putBoolean("is_new", true);
        SubActivity setting = Robolectric.buildActivity(SubActivity.class, new Intent()
                .putExtra("clazz", MorningSettingFragment.class.getName()).putExtra("args", args)).setup().get();
        TextView voiceName = (TextView) setting.findViewById(R.id.tv_voicename_plan);
        assertEquals("卡农", voiceName.getText().toString());
        setting.findViewById(R.id.btn_voice_setting).performClick();
        // Counted before the chooser opens, so players.get(player) below is the first player
        // VoiceActivity creates.
        int player = players.size();
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // Waiting on both names lets the server-backed parts of the list fill in before the order
        // is read.
        waitFor(() -> visibleTexts(voice).contains("晨跑口令") && visibleTexts(voice).contains("鸟鸣清晨"));
        List<String> texts = visibleTexts(voice);
        // The asserted order puts the friends' header before 起床号, and the friend's clip above the
        // own-recordings header, which sits above 卡农. On failure the message shows the whole list.
        assertTrue(texts.toString(), texts.indexOf("朋友的录音") < texts.indexOf("起床号")
                && texts.indexOf("晨跑口令") < texts.indexOf("我的录音") && texts.indexOf("我的录音") < texts.indexOf("卡农"));
        // Listing the clip also downloaded it into the friends' directory, named after the clip
        // with an .amr ending.
        assertTrue(new File(FileDir.getFriendFileDir() + "晨跑口令.amr").length() > 0);

        // a new recording of one's own is stored and listed
        row(voice, "我的录音").findViewById(R.id.btn_add_voice).performClick();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, shadowOf(voice).getNextStartedActivity()).setup().get();
        record.findViewById(R.id.btn_record).performClick();
        record.findViewById(R.id.btn_record).performClick();
        record.findViewById(R.id.btn_save_record).performClick();
        // Source type 1 marks own recordings. This test's only one is at index 0, and its file is
        // stored under the own directory by file id.
        FileInfo mine = StoreController.getInstance().getFileInfosBySrcType(1).get(0);
        assertTrue(new File(FileDir.getMineDir() + mine.getFileId()).exists());
        // The chooser, still open underneath, lists the new recording by its name.
        waitFor(() -> visibleTexts(voice).contains(mine.getFileName()));

        // the friend's clip, just downloaded, is played, chosen and comes back to the setting screen
        row(voice, "晨跑口令").performClick();
        assertEquals(DataSource.toDataSource(FileDir.getFriendFileDir() + "晨跑口令.amr"),
                shadowOf(players.get(player)).getDataSource());
        // The toolbar's right button confirms the choice, closes the chooser and passes the clip
        // name back to the setting screen.
        voice.findViewById(R.id.btn_toolbar_right).performClick();
        waitFor(() -> voice.isFinishing());
        assertEquals("晨跑口令", voiceName.getText().toString());

        // the next visit lists the stored recordings before the server answers, the choice marked
        setting.findViewById(R.id.btn_voice_setting).performClick();
        // Checked without waiting, so the stored choice and stored sounds must show before any
        // server answer.
        VoiceActivity again = Robolectric.buildActivity(VoiceActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, row(again, "晨跑口令").findViewById(R.id.iv_selected_voice).getVisibility());
        assertTrue(visibleTexts(again).containsAll(Arrays.asList("起床号", "鸟鸣清晨", mine.getFileName())));
    }

    @Test
    public void withoutAnSdCardRecordingSaysSoAndBackCloses() {
        // Overrides the mounted state set in sdCard(), which has already run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity[] screens = {Robolectric.buildActivity(RecordActivity.class).setup().get(),
                Robolectric.buildActivity(RecordExerciseActivity.class, new Intent().putExtra("plan_id", 1L)).setup().get()};
        // Both recording screens must answer the same start-stop clicks with the SD card toast and
        // close on back.
        for (Activity screen : screens) {
            screen.findViewById(R.id.btn_record).performClick();
            screen.findViewById(R.id.btn_record).performClick();
            assertEquals("请插入您的SD卡！", ShadowToast.getTextOfLatestToast());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void addButtonAfterDownloadsAndALongPressOnOwnRecording() throws Exception {
        signIn("13770160003");
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.btn_record).performClick();
        record.findViewById(R.id.btn_record).performClick();
        record.findViewById(R.id.btn_save_record).performClick();
        String mine = StoreController.getInstance().getFileInfosBySrcType(1).get(0).getFileName();
        // As before, the index of the first player the chooser will create.
        int player = players.size();
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        waitFor(() -> visibleTexts(voice).contains("鸟鸣清晨"));

        // the clips downloaded above "我的录音": its add button still records one's own
        row(voice, "我的录音").findViewById(R.id.btn_add_voice).performClick();
        // The add button still opens RecordActivity even though downloaded rows now come before
        // its header.
        assertEquals(RecordActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());

        // a long press on one's own recording offers to delete it and doesn't also play it
        View own = row(voice, mine);
        // A touch held from 0 to 1000 ms, with a second of looper time between down and up, lasts
        // longer than the long-press timeout, so the row takes it as a long press.
        own.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        own.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser's player never got a data source, so the long press did not also start
        // playback.
        assertNull(shadowOf(players.get(player)).getDataSource());
    }

    @Test
    public void thePlansRecordingsAreListedAndOneThatFailsToLoadIsNotStarted() throws Exception {
        signIn(register("13770160004", "早起的他"));
        // Two plan recordings, for plan 1 and plan 9, and an own recording whose file the player
        // shadow will refuse.
        recording(3, 1, "act.mp3", "晨练口号");
        recording(3, 9, "other.mp3", "别的计划");
        recording(1, 0, "bad.amr", "坏的录音");
        // Setting this path as a data source will throw the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileDir.getMineDir() + "bad.amr"), new IOException("unreadable"));
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        List<String> texts = visibleTexts(voice);
        // Plan 1's recording is listed and plan 9's is not. The list is read at once, without
        // waiting on the server.
        assertTrue(texts.toString(), texts.contains("最炫早起音") && texts.contains("晨练口号") && !texts.contains("别的计划"));

        // The most recently created player. With ASSERT, any call made in a state that does not
        // allow it throws AssertionError, so the test fails if the failed load leads to such a
        // call.
        MediaPlayer player = players.get(players.size() - 1);
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        row(voice, "坏的录音").performClick();
        row(voice, "晨练口号").performClick();
        // Plan recordings are read from the activity directory. After the bad file's failure, the
        // same player took this file and reached STARTED.
        assertEquals(DataSource.toDataSource(FileDir.getActivityFileDir() + "act.mp3"), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /** a stored sound of that source type (1 own, 3 a plan's), its file and its record */
    private static void recording(int srcType, long planId, String fileId, String name) throws Exception {
        // Source type 1 goes to the own directory and any other type to the plan directory.
        File file = new File(srcType == 1 ? FileDir.getMineDir() : FileDir.getActivityFileDir(), fileId);
        // The directory may not exist yet on the emulated storage, so it is created before
        // writing.
        file.getParentFile().mkdirs();
        // A one-byte file is enough for the file to exist.
        Files.write(file.toPath(), new byte[]{1});
        FileInfo info = new FileInfo();
        info.setSrcType(srcType);
        info.setPlanId(planId);
        info.setFileId(fileId);
        info.setFileName(name);
        // Persists the record next to the file, so the chooser can list it from storage.
        info.save();
    }

    private static View row(VoiceActivity voice, String text) {
        // Only rows the RecyclerView has attached are searched. The class's tall-screen qualifier
        // lets more rows be attached at once.
        RecyclerView list = (RecyclerView) voice.findViewById(R.id.rv_music_voice);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = (TextView) child.findViewById(R.id.tv_music_voice);
            TextView title = (TextView) child.findViewById(R.id.tv_title_voice);
            // A row has either a name view or a title view; whichever exists is compared with the
            // text.
            if (text.equals((name != null ? name : title).getText().toString())) {
                return child;
            }
        }
        // No attached row showed the text, so the test fails with that text as its message.
        throw new AssertionError(text);
    }
}
