/*
 * Robolectric tests that fill in the countdown screen and then check what LitePal stored and what
 * the home list shows. Each test builds a SubActivity for the countdown fragment and fills it
 * through countDown(), which sets the name, the repeat option and the year, month and day pickers,
 * presses save and drains the main looper. Stored rows are read back by querying plans of type 2
 * and their PlanAlarm rows by plan id. daysLeft() lays out the home RecyclerView so that its rows
 * exist before their countdown text is read.
 */
package com.alveza.morning.view.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import static com.alveza.morning.view.fragment.RemindJobTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: CountDownFragment stores a countdown to a date, and the home list shows its days left. */
public class CountDownJobTest extends ServerTestBase {
    /**
     * The application object, used to reach the latest popup window and to build the intents that
     * open the countdown screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countdownFromHomeShowsItsDaysLeft() {
        signUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's "+" button opens a popup, and its countdown entry starts an activity
        // whose intent names the fragment to show in the "clazz" extra.
        home(main).getView().findViewById(R.id.btn_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_countdown).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CountDownFragment.class.getName(), next.getStringExtra("clazz"));

        // Ten days ahead, so the home list is expected to show exactly "10".
        LocalDate exam = LocalDate.now().plusDays(10);
        SubActivity screen = countDown(next, "考试", R.id.rb_countdown_1, exam);
        // A valid save closes the screen, which is how the test knows the input was accepted.
        assertTrue(screen.isFinishing());
        Plan plan = DataSupport.where("plantype=2").find(Plan.class).get(0);
        assertEquals("考试", plan.getPlanName());
        PlanAlarm date = DataSupport.where("planid=?", "" + plan.getPlanId()).find(PlanAlarm.class).get(0);
        // The first repeat option is stored as cycle type 0, and the countdown's date row is
        // stored disabled.
        assertEquals(0, date.getCycleType());
        assertFalse(date.isEnable());
        // The stored time is the chosen day at 12:00 local time, in epoch milliseconds.
        assertEquals(exam.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), date.getTime());
        assertEquals("10", daysLeft(main, "考试"));
    }

    @Test
    public void yearlyAndMonthlyCountdownsCountToTheNextDate() {
        Bundle args = new Bundle();
        args.putBoolean("anim", true);
        // One intent, carrying an "args" bundle with "anim" set to true, is reused to open a new
        // countdown screen for every attempt below.
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", CountDownFragment.class.getName()).putExtra("args", args);
        LocalDate today = LocalDate.now();
        // A name that is a single space is refused with a toast and the screen stays open, so a
        // name of only whitespace counts as empty.
        SubActivity screen = countDown(intent, " ", R.id.rb_countdown_1, today.plusDays(3));
        assertEquals("请输入倒计时名称", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A date of today is refused as past, so a one-off countdown must be strictly after today.
        screen = countDown(intent, "开学", R.id.rb_countdown_1, today);
        assertEquals("所选日期已经过去，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The yearly option gets June 1st and the monthly option gets the 15th, both accepted even
        // when that date has already passed this year or month.
        countDown(intent, "生日", R.id.rb_countdown_2, today.withMonth(6).withDayOfMonth(1));
        countDown(intent, "发工资", R.id.rb_countdown_3, today.withDayOfMonth(15));
        // Only two countdown plans exist, so the two refused attempts above stored nothing.
        assertEquals(2, DataSupport.where("plantype=2").find(Plan.class).size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalDate birthday = today.withMonth(6).withDayOfMonth(1);
        // A yearly countdown counts to the next June 1st: on August 10th it is next year's June
        // 1st, and on June 1st itself it is also next year's.
        if (!birthday.isAfter(today)) {
            birthday = birthday.plusYears(1);
        }
        assertEquals("" + ChronoUnit.DAYS.between(today, birthday), daysLeft(main, "生日"));
        LocalDate payday = today.withDayOfMonth(15);
        // A monthly countdown rolls over on or after the 15th: on the 20th of a 30-day month, the
        // next date is the 15th of the following month, 25 days away.
        if (!payday.isAfter(today)) {
            payday = payday.plusMonths(1);
        }
        assertEquals("" + ChronoUnit.DAYS.between(today, payday), daysLeft(main, "发工资"));
    }

    @Test
    public void theDayFollowsTheMonthsEnd() {
        Intent intent = new Intent(app, SubActivity.class).putExtra("clazz", CountDownFragment.class.getName()).putExtra("args", new Bundle());
        // Next year, so the chosen date is always in the future and is not refused as past.
        int year = LocalDate.now().getYear() + 1;
        // January 31st, then April: the 30th is shown and stored
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_planname_countdown)).setText("月底");
        turn((NumberPicker) screen.findViewById(R.id.np_year_countdown), year);
        turn((NumberPicker) screen.findViewById(R.id.np_month_countdown), 1);
        turn((NumberPicker) screen.findViewById(R.id.np_day_countdown), 31);
        // The day is first set to the 31st in January, and then the month is changed to April,
        // which has only 30 days.
        turn((NumberPicker) screen.findViewById(R.id.np_month_countdown), 4);
        assertEquals(30, ((NumberPicker) screen.findViewById(R.id.np_day_countdown)).getValue());
        screen.findViewById(R.id.btn_right).performClick();
        // Takes the first alarm row with a positive plan id, which here is the one the save just
        // stored.
        PlanAlarm date = DataSupport.where("planid>0").find(PlanAlarm.class).get(0);
        assertEquals(LocalDate.of(year, 4, 30).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), date.getTime());
    }

    /**
     * The year and month are set before the day, because the day picker's range follows the month;
     * setting the 31st while April is shown would be clamped.
     */
    private static SubActivity countDown(Intent intent, String title, int repeat, LocalDate date) {
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_planname_countdown)).setText(title);
        // The repeat radio button is given by its id, so callers choose between the one-off,
        // yearly and monthly options.
        screen.findViewById(repeat).performClick();
        turn((NumberPicker) screen.findViewById(R.id.np_year_countdown), date.getYear());
        turn((NumberPicker) screen.findViewById(R.id.np_month_countdown), date.getMonthValue());
        turn((NumberPicker) screen.findViewById(R.id.np_day_countdown), date.getDayOfMonth());
        screen.findViewById(R.id.btn_right).performClick();
        // Drains the main looper so that a toast or finish posted by the save has happened before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Fragment home(MainActivity main) {
        // Searches the activity's current fragments for the home page and fails the test with an
        // AssertionError if it is not there.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f;
            }
        }
        throw new AssertionError("no home page");
    }

    /** the days the home list shows for the countdown of that name */
    private static String daysLeft(MainActivity main, String name) {
        // Runs pending main-thread work so that the list reflects the latest stored plans.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) home(main).getView().findViewById(R.id.recycler_view);
        // The width is fixed at 480 px and the height spec is unspecified. The layout then gives
        // the list 4000 px of height so that it binds enough rows; a row below that would not be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView title = (TextView) item.findViewById(R.id.tv_plan_name);
            // Rows without a plan-name view are skipped by the null check, so only plan rows are
            // compared by name.
            if (title != null && name.equals(title.getText().toString())) {
                return ((TextView) item.findViewById(R.id.tv_countdown)).getText().toString();
            }
        }
        throw new AssertionError(name + " is not on the home list");
    }
}
