package com.alveza.morning.view.fragment;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.view.activity.EditPlanActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: RemindFragment stores a reminder with its alarm and sets it; deleting the reminder cancels the alarm. */
public class RemindJobTest extends ServerTestBase {
    /**
     * In milliseconds: MIN is 60,000 and DAY is 86,400,000.
     */
    private static final long MIN = 60000, DAY = 24 * 60 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void signedIn() {
        // Every test runs as stored user 7.
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void dailyReminderIsSetAndDeletingItCancelsIt() {
        // Daily at 07:45, with the date wheel left as it is.
        SubActivity screen = remind("交水费", R.id.rb_repeat_day, 0, 7, 45);
        assertTrue(screen.isFinishing());
        Plan plan = DataSupport.where("plantype=1").find(Plan.class).get(0);
        assertEquals("交水费", plan.getPlanName());
        PlanAlarm stored = DataSupport.where("planid=?", "" + plan.getPlanId()).find(PlanAlarm.class).get(0);
        // Cycle types in these tests: 0 none, 2 monthly, 3 weekly, 4 daily.
        assertEquals(4, stored.getCycleType());
        // If 07:45 has already passed today, the next alarm is tomorrow's.
        long next = next(today(7, 45), DAY);
        assertEquals(next, stored.getTime());
        assertEquals(next, alarm(plan.getPlanId()).triggerAtTime);
        assertEquals(DAY, alarm(plan.getPlanId()).interval);

        EditPlanActivity edit = Robolectric.buildActivity(EditPlanActivity.class).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.rv_edit_plan);
        // The RecyclerView has no children until it is measured and laid out; 480x800 gives the
        // first row room.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.click_remove).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(DataSupport.where("plantype=1").find(Plan.class).isEmpty());
    }

    @Test
    public void anEmptyTitleOrAPastOneOffTimeIsRefused() {
        // A title of spaces is refused like an empty one.
        SubActivity screen = remind("  ", R.id.rb_repeat_day, 0, 7, 45);
        assertEquals("请输入提醒事项名称", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        Calendar now = Calendar.getInstance();
        // A one-off at the current hour and minute counts as past.
        screen = remind("交水费", R.id.rb_no_repeat, 0, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals("所选日期已经过去，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(DataSupport.where("plantype=1").find(Plan.class).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachPeriodKindSetsItsNextAlarm() {
        // One-off two days ahead at 08:00.
        remind("体检", R.id.rb_no_repeat, 2, 8, 0);
        long oneOff = today(8, 0) + 2 * DAY;
        // weekly on today's weekday at 00:00, which has passed: next week
        remind("周会", R.id.rb_repeat_week, 0, 0, 0);
        long weekly = next(today(0, 0), 7 * DAY);
        Calendar fifteenth = Calendar.getInstance();
        // Days from today to the next 15th; 0 if today is the 15th.
        int days = 0;
        while (fifteenth.get(Calendar.DAY_OF_MONTH) != 15) {
            fifteenth.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        remind("还信用卡", R.id.rb_repeat_month, days, 8, 0);
        Calendar monthly = Calendar.getInstance();
        monthly.set(Calendar.DAY_OF_MONTH, 15);
        monthly.set(Calendar.HOUR_OF_DAY, 8);
        monthly.set(Calendar.MINUTE, 0);
        monthly.set(Calendar.SECOND, 0);
        monthly.set(Calendar.MILLISECOND, 0);
        // If the 15th at 08:00 is before this minute, the alarm is next month's.
        if (monthly.getTimeInMillis() < System.currentTimeMillis() / MIN * MIN) {
            monthly.add(Calendar.MONTH, 1);
        }

        List<Plan> plans = DataSupport.where("plantype=1").find(Plan.class);
        assertEquals(3, plans.size());
        // Plans come back in the order they were added.
        assertAlarm(plans.get(0), 0, oneOff, 0);
        assertAlarm(plans.get(1), 3, weekly, 7 * DAY);
        // A monthly alarm repeats every 30 days, whatever the month's length.
        assertAlarm(plans.get(2), 2, monthly.getTimeInMillis(), 30 * DAY);
    }

    /** opens RemindFragment as Home's menu does, fills it in (the date wheel turned by days) and confirms */
    private SubActivity remind(String title, int repeat, int days, int hour, int minute) {
        Bundle args = new Bundle();
        args.putBoolean("anim", true);
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", RemindFragment.class.getName()).putExtra("args", args);
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_planname_remind)).setText(title);
        screen.findViewById(repeat).performClick();
        for (int i = 0; i < days; i++) {
            turn((NumberPicker) screen.findViewById(R.id.np_date), 4);
        }
        turn((NumberPicker) screen.findViewById(R.id.np_hour), hour);
        turn((NumberPicker) screen.findViewById(R.id.np_minute), minute);
        screen.findViewById(R.id.btn_right).performClick();
        // Run the main looper's posted work, so what the confirm started is done before the
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * setValue does not fire the change listener, so the listener is called by hand with the old
     * and new values.
     */
    static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private void assertAlarm(Plan plan, int cycleType, long time, long interval) {
        PlanAlarm stored = DataSupport.where("planid=?", "" + plan.getPlanId()).find(PlanAlarm.class).get(0);
        assertEquals(cycleType, stored.getCycleType());
        ShadowAlarmManager.ScheduledAlarm set = alarm(plan.getPlanId());
        // to the second: the one-off time and a month's rollover keep the clock's milliseconds
        assertEquals(time, stored.getTime() / 1000 * 1000);
        assertEquals(time, set.triggerAtTime / 1000 * 1000);
        assertEquals(interval, set.interval);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(long planId) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms are told apart by their planId extra; an alarm without one reads as 0.
            if (shadowOf(a.operation).getSavedIntent().getLongExtra("planId", 0) == planId) {
                return a;
            }
        }
        throw new AssertionError("no alarm for plan " + planId);
    }

    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** the first of time, time + period, ... not before this minute */
    private static long next(long time, long period) {
        // Now is cut to the minute: 07:45:30.5 becomes 07:45:00.0, so a time in this minute still
        // counts.
        while (time < System.currentTimeMillis() / MIN * MIN) {
            time += period;
        }
        return time;
    }
}
