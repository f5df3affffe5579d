/*
 * Exercises the count-down timer, the stopwatch, the history list and the statistics of a plan
 * under Robolectric. Finished runs are saved to the local LitePal table and to the stub server,
 * and both stores are checked. The timers are driven without waiting on the looper: their private
 * handler is read by reflection and sent message 1 directly, once per tick. The stopwatch tests
 * also move ShadowSystemClock, so the displayed time comes from the clock, not from the tick
 * count. Each fragment is opened in a SubActivity built from a clazz and args intent, and the
 * fragment on top of R.id.main is inspected after each navigation.
 */
package com.alveza.morning.view.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.HistoricSecRecordItem;
import com.alveza.morning.controller.bean.TimingItemDto;
import com.alveza.morning.controller.event.AddSecondsRecordEvent;
import com.alveza.morning.controller.event.JoinPlanEvent;
import com.alveza.morning.controller.event.LoadPlansEvent;
import com.alveza.morning.controller.event.TimingListEvent;
import com.alveza.morning.store.bean.PlanTimingRecord;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.widget.PickerView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the timers of a plan detail's tool bar store their records locally and on the server; history and statistics show them. */
public class TimerJobTest extends ServerTestBase {
    /**
     * The Robolectric application; it supplies system services, the bell asset and the package for
     * the intents built below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countTimerRecordShowsInHistoryAndStatistics() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, so the last entry is the one that rings the
        // bell.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Maps a descriptor to asset@offset, so the DataSource built here equals the one the app
        // builds from the same asset. ShadowMediaPlayer needs media info registered for a source
        // before a player can prepare it (3000 ms long, no preparation delay).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor bell = app.getAssets().openFd("bell/sj.mp3");
        DataSource sound = DataSource.toDataSource(bell.getFileDescriptor(), bell.getStartOffset(), bell.getLength());
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(3000, 0));

        long uid = joined(7);
        SubActivity screen = detail(7);
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.ll_toolbar);
        // The plan detail fills its tool bar asynchronously; clicking before any child exists
        // would throw.
        waitFor(() -> toolbar.getChildCount() > 0);
        toolbar.getChildAt(0).performClick();
        // Runs the pending fragment transaction so top returns the timer rather than the detail.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment timer = top(screen);
        assertTrue(timer instanceof CountTimerFragment);

        TextView start = (TextView) timer.getView().findViewById(R.id.tv_start);
        start.performClick();
        timer.getView().findViewById(R.id.tv_reset).performClick();
        // After start, the reset button reads 继续.
        assertEquals("继续", ((TextView) timer.getView().findViewById(R.id.tv_reset)).getText().toString());
        // the timer's seconds, 60 for the preset minute
        Handler clock = handler(timer);
        // Ticks until start reads 保存, the finished state. The preset minute needs 60 ticks; the
        // 100 cap ends the loop if the timer never finishes, and the assertion after it then
        // fails.
        for (int i = 0; i < 100 && !"保存".contentEquals(start.getText()); i++) {
            clock.dispatchMessage(Message.obtain(clock, 1));
        }
        assertEquals("保存", start.getText().toString());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // The finish plays the bell from the registered asset: the newest player's source must
        // equal the DataSource built above.
        assertEquals(sound, shadowOf(players.get(players.size() - 1)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the finish dialog stops the vibration, and the display settles on 1:00 for
        // the 60 counted seconds.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals("1:00", ((TextView) timer.getView().findViewById(R.id.tv_time_display)).getText().toString());

        // In the finished state the start button saves the run; the toast arrives only after the
        // server call returns.
        start.performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The local record holds 60000 ms, the 60 ticked seconds, with type 0; the server list
        // reports the same length and category.
        PlanTimingRecord record = DataSupport.where("planid=7").find(PlanTimingRecord.class).get(0);
        assertEquals(60000, record.getMillis());
        assertEquals(0, record.getType());
        TimingListEvent remote = awaitEvent(TimingListEvent.class, () -> HttpController.getTimingList(uid, 7, 0, 0));
        assertEquals(60000, remote.data.get(0).getTiming());
        assertEquals(0, remote.data.get(0).getTimingCat());

        ((View) timer.getView().findViewById(R.id.btn_right)).performClick();
        // Idles 100 ms of looper time so the history page's transaction and any short delay it
        // posts run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Fragment history = top(screen);
        ListView list = (ListView) history.getView().findViewById(R.id.list_view);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: in March the header reads the year, 年, 3, 月.
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        // Position 0 is the pull-to-refresh header, so the month header is 1 and the saved record
        // 2.
        assertEquals(month, ((TextView) item(list, 1).findViewById(R.id.tv_datetime)).getText().toString());
        assertEquals("00:01:00", ((TextView) item(list, 2).findViewById(R.id.tv_duration)).getText().toString());
        list.performItemClick(item(list, 2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = top(screen);
        assertTrue(visibleTexts(screen).contains("冥想持续时间"));
        // The detail shows the 60-second record as 1.
        assertEquals("1", ((TextView) detail.getView().findViewById(R.id.tv_second)).getText().toString());

        // Back pops the detail; the history fragment's view is then the one clicked for
        // statistics.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        history.getView().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View statistic = top(screen).getView();
        assertEquals("1分钟", ((TextView) statistic.findViewById(R.id.tv_total_timing)).getText().toString());
    }

    @Test
    public void aFinishDismissedWithBackRingsAgainAtTheNextFinish() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // a player that throws as a device's does when called in the wrong state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // EMULATE makes a call in the wrong state fail as on a device, so the second run
            // reaches STARTED only if the first finish left the player restartable.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor bell = app.getAssets().openFd("bell/sj.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getFileDescriptor(), bell.getStartOffset(), bell.getLength()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // No preset is picked; the screen's default duration must finish within the 100 ticks.
        SubActivity screen = screen(CountTimerFragment.class);
        TextView start = (TextView) screen.findViewById(R.id.tv_start);
        Handler clock = handler(top(screen));
        for (int run = 0; run < 2; run++) {
            start.performClick();
            for (int i = 0; i < 100 && !"保存".contentEquals(start.getText()); i++) {
                clock.dispatchMessage(Message.obtain(clock, 1));
            }
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
            // Cancelling the dialog stands in for dismissing it with back, instead of confirming
            // it.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            screen.findViewById(R.id.tv_reset).performClick();
        }
    }

    @Test
    public void aCountdownOfNoTimeCannotBePicked() throws Exception {
        SubActivity screen = screen(CountTimerFragment.class);
        PickerView hour = (PickerView) screen.findViewById(R.id.pv_hour);
        // Hour 1, minute 0, then hour back to 0 asks for no time at all.
        hour.setSelected("1");
        ((PickerView) screen.findViewById(R.id.pv_minute)).setSelected("0");
        hour.setSelected("0");
        screen.findViewById(R.id.tv_start).performClick();
        Handler clock = handler(top(screen));
        clock.dispatchMessage(Message.obtain(clock, 1));
        // One tick after start, the button still reads 取消, not the 保存 of a finished timer, so a
        // zero-length countdown did not run.
        assertEquals("取消", ((TextView) screen.findViewById(R.id.tv_start)).getText().toString());
    }

    @Test
    public void historyLoadsTheNextRecordsOnLoadMore() {
        // 25 records of 1 to 25 minutes, one second apart, all within the last hour, so they share
        // one month header.
        long first = System.currentTimeMillis() - 3600000L;
        for (int i = 0; i < 25; i++) {
            PlanController.getInstance().addPlanTimingRecord(7, (i + 1) * 60000L, first + i * 1000L, 0);
        }
        ListView list = (ListView) screen(HistoricRecordFragment.class).findViewById(R.id.list_view);
        // The last adapter row is the load-more row; a fresh view of it is built and clicked, then
        // idled so the next records are added.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Set<Long> shown = new HashSet<>();
        int records = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only type-1 items are records; headers are skipped. 25 records with 25 distinct
            // lengths mean each record is shown once, none repeated across loads.
            if (item instanceof HistoricSecRecordItem && ((HistoricSecRecordItem) item).getType() == 1) {
                records++;
                shown.add(((HistoricSecRecordItem) item).getSecondsRecord().getTiming());
            }
        }
        assertEquals(25, records);
        assertEquals(25, shown.size());
    }

    /** the timer screen of plan 7 as its tool bar opens it */
    private SubActivity screen(Class<?> fragment) {
        Bundle args = new Bundle();
        args.putLong("plan_id", 7);
        args.putInt("timingcat_type", 0);
        // clazz names the fragment and args its arguments, the two extras SubActivity reads to
        // show it.
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", fragment.getName()).putExtra("args", args);
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    @Test
    public void stopwatchStoresTheTimeItRan() throws Exception {
        long uid = joined(4);
        Bundle args = new Bundle();
        args.putLong("plan_id", 4);
        // Category 1 marks the stopwatch, as opposed to the count-down's 0.
        args.putInt("timingcat_type", 1);
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", SecondsCounterFragment.class.getName()).putExtra("args", args);
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        TextView start = (TextView) screen.findViewById(R.id.tv_start);
        start.performClick();
        // 65.43 s pass, the stopwatch ticking each hundredth of a second
        Handler clock = handler(top(screen));
        // The clock moves 65430 ms and 6543 ticks are sent, one per hundredth of a second: 65.43 s
        // shows as 01:05.43.
        ShadowSystemClock.advanceBy(Duration.ofMillis(65430));
        for (int i = 0; i < 6543; i++) {
            clock.dispatchMessage(Message.obtain(clock, 1));
        }
        // The first click stops the stopwatch and turns start into 保存; the next click saves.
        start.performClick();
        assertEquals("01:05.43", ((TextView) screen.findViewById(R.id.tv_seconds_count)).getText().toString());
        assertEquals("保存", start.getText().toString());
        start.performClick();
        PlanTimingRecord record = DataSupport.where("planid=4").find(PlanTimingRecord.class).get(0);
        // The local record is written on the save click itself; the server copy is confirmed only
        // after the toast.
        assertEquals(65430, record.getMillis());
        assertEquals(1, record.getType());
        waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        TimingItemDto remote = awaitEvent(TimingListEvent.class, () -> HttpController.getTimingList(uid, 4, 0, 0)).data.get(0);
        assertEquals(65430, remote.getTiming());
        assertEquals(1, remote.getTimingCat());

        // a second run after the save counts from zero: 1.50 s
        start.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        for (int i = 0; i < 150; i++) {
            clock.dispatchMessage(Message.obtain(clock, 1));
        }
        start.performClick();
        assertEquals("00:01.50", ((TextView) screen.findViewById(R.id.tv_seconds_count)).getText().toString());
        // The save is sent inside awaitEvent, so the local and remote reads below follow its
        // completion event.
        awaitEvent(AddSecondsRecordEvent.class, start::performClick);
        assertEquals(1500, DataSupport.where("planid=4").find(PlanTimingRecord.class).get(1).getMillis());
        List<TimingItemDto> remotes = awaitEvent(TimingListEvent.class, () -> HttpController.getTimingList(uid, 4, 0, 0)).data;
        assertEquals(2, remotes.size());
        // Only the sum is checked, since the server's order of the two records is not; 65430 +
        // 1500 = 66930.
        assertEquals(65430 + 1500, remotes.get(0).getTiming() + remotes.get(1).getTiming());
    }

    @Test
    public void stopwatchCountsRealTimeAndStartsAfreshAfterItsMaximum() throws Exception {
        Bundle args = new Bundle();
        args.putLong("plan_id", 4);
        args.putInt("timingcat_type", 1);
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", SecondsCounterFragment.class.getName()).putExtra("args", args);
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        TextView start = (TextView) screen.findViewById(R.id.tv_start);
        TextView shown = (TextView) screen.findViewById(R.id.tv_seconds_count);
        Handler clock = handler(top(screen));
        // 2.5 s pass while the busy main thread gets a single tick
        start.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        // A single tick after 2.5 s shows 00:02.50: the stopwatch reads the elapsed clock rather
        // than counting ticks.
        clock.dispatchMessage(Message.obtain(clock, 1));
        assertEquals("00:02.50", shown.getText().toString());
        // after an hour it stops at its maximum; once the dialog is confirmed, start runs afresh
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // 2.5 s plus an hour exceeds 59:59.99, so the display stops at that maximum and a dialog
        // opens.
        clock.dispatchMessage(Message.obtain(clock, 1));
        assertEquals("59:59.99", shown.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog is confirmed, start runs again; 1.5 s later the display reads 00:01.50,
        // counted from the new start, not from the maximum.
        start.performClick();
        assertEquals("停止", start.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        clock.dispatchMessage(Message.obtain(clock, 1));
        assertEquals("00:01.50", shown.getText().toString());
    }

    @Test
    public void statisticsSumTheWeekMonthAndYear() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // Clearing the time of day gives today's midnight; tomorrow is that plus 24 hours and is
        // the end of the month and year ranges.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long tomorrow = c.getTimeInMillis() + 24 * 3600000L;
        // Setting the day of week moves to this week's Sunday at midnight, the start of the week
        // range.
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        long week = c.getTimeInMillis();
        // Starting from the last millisecond of today keeps the date on today; the 1st of this
        // month then gets hour 0, while minutes and seconds stay at the end of that hour, so month
        // lies in the first hour of the 1st.
        c.setTimeInMillis(tomorrow - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        long month = c.getTimeInMillis();
        // January 1st at the same time of day gives the year's start; a record 12 hours earlier
        // falls in last year.
        c.set(Calendar.MONTH, Calendar.JANUARY);
        long year = c.getTimeInMillis();
        // one, two, four, eight and sixteen minutes: early this Sunday, just now, early on the 1st, early on January 1st, last year
        long[] times = {week + 1800000, now - 1000, month + 1800000, year + 1800000, year - 12 * 3600000L};
        for (int i = 0; i < times.length; i++) {
            // Record i lasts 1 << i minutes (1, 2, 4, 8, 16), so any set of records has its own
            // total.
            PlanController.getInstance().addPlanTimingRecord(7, (1 << i) * 60000L, times[i], 0);
        }
        Bundle args = new Bundle();
        args.putLong("plan_id", 7);
        args.putInt("timingcat_type", 0);
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", StatisticFragment.class.getName()).putExtra("args", args);
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        TextView total = (TextView) screen.findViewById(R.id.tv_total_timing);
        // The expected totals are computed, not fixed, since which ranges share a record depends
        // on today's date.
        assertEquals(minutes(times, week, week + 7 * 24 * 3600000L), total.getText().toString());
        screen.findViewById(R.id.rb_month).performClick();
        assertEquals(minutes(times, month, tomorrow), total.getText().toString());
        screen.findViewById(R.id.rb_year).performClick();
        assertEquals(minutes(times, year, tomorrow), total.getText().toString());
    }

    /** the minutes of the records from start (inclusive) to end */
    private static String minutes(long[] times, long start, long end) {
        // Sums the minutes of the records inside [start, end). Example: if this Sunday falls in
        // this month, records 0, 1 and 2 are in the month range, giving 1 + 2 + 4 = 7, so 7分钟.
        int sum = 0;
        for (int i = 0; i < times.length; i++) {
            if (times[i] >= start && times[i] < end) {
                sum += 1 << i;
            }
        }
        return sum + "分钟";
    }

    /** the list's row at the adapter position (the pull-to-refresh header comes first) */
    private static View item(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row that is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private long joined(long planId) {
        // Signs up a new user, joins the plan on the server, then stores the server's plans
        // locally, so that getPlanByPlanId in the detail helper finds the plan.
        long uid = signUp();
        awaitEvent(JoinPlanEvent.class, () -> HttpController.joinPlan(uid, planId));
        LoadPlansEvent plans = awaitEvent(LoadPlansEvent.class, HttpController::loadPlans);
        PlanController.getInstance().saveRemotePlans(app, plans.data.getResponse());
        return uid;
    }

    /** the plan's detail as the home list opens it */
    private SubActivity detail(long planId) {
        Bundle args = new Bundle();
        // The plan is passed both as a parcelable and by id, as the home list passes it.
        args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(planId));
        args.putLong("plan_id", planId);
        args.putBoolean("anim", true);
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", CommonPlanDetailFragment.class.getName()).putExtra("args", args);
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    private static Fragment top(SubActivity screen) {
        // The fragment in the R.id.main container, which after a transaction is the newest screen
        // shown.
        return screen.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private static Handler handler(Fragment timer) throws Exception {
        // getDeclaredField searches only the fragment's own class, not its superclasses, and
        // throws if no field named handler is declared there.
        Field field = timer.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        return (Handler) field.get(timer);
    }
}
