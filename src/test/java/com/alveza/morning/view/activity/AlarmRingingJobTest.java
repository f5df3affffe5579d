/*
 * Drives the alarm flow under Robolectric. Each test stores a plan through PlanController, then
 * either fires the alarm from the shadow AlarmManager or builds AlarmActivity directly with the
 * planId, time and optional desc extras. It then reads the shadow MediaPlayer, Vibrator,
 * NotificationManager and the activity's Ringtone to see how the alarm rang. Every created
 * MediaPlayer is recorded, and each source a test expects is registered with media info first, so
 * playing() can find the started player and compare its source.
 */
package com.alveza.morning.view.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.fragment.CommonPlanDetailFragment;
import com.alveza.morning.view.fragment.MorningDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: a plan's alarm fires and AlarmActivity rings, with Robolectric's AlarmManager, MediaPlayer and Vibrator as the device. */
public class AlarmRingingJobTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in device(), in creation order, so the last entry is the
     * player made for the most recent alarm.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * JUnit runs this after the base class's before steps, so it writes to the freshly renewed
     * AccountManager.
     */
    @Before
    public void device() {
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // an asset's descriptor is the apk's: its offset tells the assets apart
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    @Test
    public void morningAlarmRingsWithTheUsersRecordingAndCheckInOpensThePlan() throws Exception {
        FileInfo recording = new FileInfo();
        recording.setSrcType(1);
        recording.setFileId("1700000000000.mp3");
        recording.setFileName("我的起床录音");
        recording.save();
        join(1, "早起", 1, music("我的起床录音", 1));
        DataSource sound = file(FileDir.getMineDir() + "1700000000000.mp3");

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Storing this one plan must leave seven alarms scheduled.
        assertEquals(7, alarms.getScheduledAlarms().size());
        // Fires the earliest scheduled alarm; idling the looper then lets it start AlarmActivity.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(1, ring.getLongExtra("planId", 0));
        // The fire time carried in the intent must be within 5 s of now.
        assertTrue(System.currentTimeMillis() - ring.getLongExtra("time", 0) < 5000);
        // Pushed forward before building, so a slow build cannot make the activity treat the fire
        // as stale.
        ring.putExtra("time", justFired());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();

        assertTrue(visibleTexts(alarm).contains("早起"));
        String copy = ((TextView) alarm.findViewById(R.id.tv_desc)).getText().toString();
        // With no desc extra the activity still shows a description other than this fixed text,
        // and the notification carries the same text.
        assertNotEquals("尽情享受轻松一刻！", copy);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(copy, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(sound, shadowOf(playing()).getDataSource());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        alarm.findViewById(R.id.btn_share).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        alarm.findViewById(R.id.btn_checkin).performClick();
        Intent main = shadowOf(alarm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idling lets the steps after check-in run: the alarm finishes, vibration stops, and the
        // last player reaches END, the state after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(alarm.isFinishing());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        // The home screen then opens the plan's detail as a fragment named in the clazz extra.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MorningDetailFragment.class.getName(), detail.getStringExtra("clazz"));
    }

    @Test
    public void staleAlarmOnlyOpensMain() {
        join(1, "早起", 1, null);
        // 6 s old is past the 5 s limit, so the activity only opens MainActivity and finishes,
        // without sound or vibration.
        AlarmActivity alarm = ring(1, null, System.currentTimeMillis() - 6000);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alarm.isFinishing());
        assertNull(playing());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void eachPlanPlaysItsSound() throws Exception {
        join(2, "喝水", 2, null);
        // Registered before ringing so the player finds media info when it sets this source.
        DataSource drink = asset("bell/drink.mp3");
        AlarmActivity alarm = ring(2, "喝杯水吧", System.currentTimeMillis());
        assertEquals("喝杯水吧", ((TextView) alarm.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(drink, shadowOf(playing()).getDataSource());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // Closing the alarm stops its player, so in the next ring only the new player is STARTED.
        know(alarm);

        join(3, "早睡", 2, null);
        assertEquals(asset("bell/sleep.mp3"), shadowOf(playing(ring(3, null))).getDataSource());
        join(5, "读书", 2, null);
        assertEquals(asset("bell/sj.mp3"), shadowOf(playing(ring(5, null))).getDataSource());

        // a bundled sound by its name, a friend's recording, the random choice
        join(4, "晨跑", 1, music("天空之城", 0));
        // Type 0 with the name of a bundled sound plays that asset from the music folder.
        assertEquals(asset("music/tkzc.mp3"), shadowOf(playing(ring(4, null))).getDataSource());
        FileInfo friend = new FileInfo();
        friend.setSrcType(2);
        friend.setFileId("起床号.amr");
        friend.setFileName("起床号");
        friend.save();
        join(8, "跳绳", 1, music("起床号", 2));
        // Type 2 with a FileInfo of source type 2 plays the file from FileDir.getFriendFileDir().
        assertEquals(file(FileDir.getFriendFileDir() + "起床号.amr"), shadowOf(playing(ring(8, null))).getDataSource());
        // The random choice cannot be predicted, so every music asset is registered and the test
        // checks only that the played source is one of them.
        List<DataSource> bundled = new ArrayList<>();
        for (String name : app.getAssets().list("music")) {
            bundled.add(asset("music/" + name));
        }
        join(9, "练琴", 1, music("随机", 0));
        assertTrue(bundled.contains(shadowOf(playing(ring(9, null))).getDataSource()));
    }

    @Test
    public void withoutAMusicTheAlarmRingtonePlaysForThirtySeconds() throws Exception {
        // The default alarm URI needs media info and the ring stream a nonzero volume before this
        // alarm rings.
        known(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        join(4, "晨跑", 1, null);
        AlarmActivity alarm = ring(4, null);
        Field field = AlarmActivity.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        Ringtone ringtone = (Ringtone) field.get(alarm);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), ringtone.getUri());
        assertTrue(ringtone.isPlaying());
        // After 30 s of looper time the activity finishes on its own, and the ringtone stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(alarm.isFinishing());
        assertFalse(ringtone.isPlaying());
    }

    @Test
    public void aRecordingThatCannotBeOpenedRingsTheAlarmToneInstead() throws Exception {
        known(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        FileInfo recording = new FileInfo();
        recording.setSrcType(1);
        recording.setFileId("1700000000001.mp3");
        recording.setFileName("删掉的录音");
        recording.save();
        // Makes opening that recording throw FileNotFoundException, so the activity must fall back
        // to the alarm ringtone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileDir.getMineDir() + "1700000000001.mp3"), new FileNotFoundException());
        join(4, "晨跑", 1, music("删掉的录音", 1));
        Ringtone ringtone = ReflectionHelpers.getField(ring(4, null), "ringtone");
        assertTrue(ringtone.isPlaying());
    }

    @Test
    public void inSilentModeTheBellOnlyVibratesForThreeSeconds() {
        // In vibrate mode no player starts, and the vibration lasts only 3 s.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        join(2, "喝水", 2, null);
        ring(2, "喝杯水吧");
        assertNull(playing());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    /**
     * Stores an enabled plan for 06:30, joined today, through addPlan, which also schedules its
     * alarms; the music, when given, is tied to the same plan id.
     */
    private void join(long planId, String name, int remindType, PlanMusic music) {
        Plan plan = new Plan();
        plan.setPlanId(planId);
        plan.setPlanName(name);
        plan.setEnable(true);
        plan.setRemindType(remindType);
        plan.setHour("06");
        plan.setMin("30");
        plan.setPeriod(0x1fe);
        plan.setJoinDate(DateUtils.getDate());
        if (music != null) {
            music.setPlanId(planId);
            plan.setPlanMusic(music);
        }
        PlanController.getInstance().addPlan(app, plan);
    }

    private static PlanMusic music(String name, int type) {
        PlanMusic music = new PlanMusic();
        music.setName(name);
        music.setType(type);
        return music;
    }

    private AlarmActivity ring(long planId, String desc) {
        return ring(planId, desc, justFired());
    }

    /** AlarmActivity takes a fire older than 5 s for a stale one; building it may take that long on a loaded machine */
    private static long justFired() {
        // 60 s ahead makes now minus the fire time negative, so the fire never counts as older
        // than 5 s.
        return System.currentTimeMillis() + 60000;
    }

    /** the intent PeriodAlarm starts AlarmActivity with */
    private AlarmActivity ring(long planId, String desc, long time) {
        // The plan id goes in as a long, matching what getLongExtra reads in the first test.
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("planId", planId).putExtra("time", time);
        if (desc != null) {
            intent.putExtra("desc", desc);
        }
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    /**
     * Pressing Know must both finish the activity and stop the vibration.
     */
    private void know(AlarmActivity alarm) {
        alarm.findViewById(R.id.btn_know).performClick();
        assertTrue(alarm.isFinishing());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    /**
     * The player is looked up before Know is pressed, because Know stops it.
     */
    private MediaPlayer playing(AlarmActivity alarm) {
        MediaPlayer player = playing();
        know(alarm);
        return player;
    }

    /**
     * Returns the first STARTED player in creation order, or null when none has started.
     */
    private MediaPlayer playing() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        return null;
    }

    private DataSource asset(String path) throws IOException {
        AssetFileDescriptor fd = app.getAssets().openFd(path);
        // The key is the apk's descriptor with this asset's offset and length, which the transform
        // from device() turns into a distinct source per asset.
        return known(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()));
    }

    private static DataSource file(String path) {
        return known(DataSource.toDataSource(path));
    }

    private static DataSource known(DataSource source) {
        // Gives the shadow player a 60 s duration and no preparation delay for this source.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        return source;
    }
}
