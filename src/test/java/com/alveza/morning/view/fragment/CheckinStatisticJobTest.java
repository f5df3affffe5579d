/*
 * Robolectric tests of a plan's check-in statistics and month calendar, built from PlanCheckIn
 * rows written straight into the local LitePal database. Helpers place check-ins at day offsets
 * from today, turn an offset into a day of the month, read the seven-day grid as strings, and pick
 * one day's item out of the calendar's month list. The tests cover plan 1, counted by single
 * check-ins, and plan 2, counted by cups. They also cover a reused grid cell for a day before
 * joining, and leaving the calendar while its load is still blocked.
 */
package com.alveza.morning.view.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.controller.bean.CheckinCalendarItem;
import com.alveza.morning.controller.bean.CheckinStatisItem;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.alveza.morning.view.fragment.JoinPlanJobTest.DAY;
import static com.alveza.morning.view.fragment.PlanDetailJobTest.text;
import static com.alveza.morning.view.fragment.PlanDetailJobTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CheckinStatisticJobTest extends ServerTestBase {

    static void checkIn(long planId, long day, int times) {
        for (int i = 0; i < times; i++) {
            // Each check-in falls one hour after the start of its offset day plus i milliseconds,
            // so several check-ins on one day get distinct times but stay on that day.
            new PlanCheckIn(planId, DateUtils.getDayTimeInMillis() + day * DAY + 3600000L + i).save();
        }
    }

    static int dayOfMonth(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtils.getDayTimeInMillis() + day * DAY);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** The seven days of the grid as the screen shows them: the day, "✓" when done, the drink count. */
    static List<String> grid(SubActivity activity) {
        GridView grid = (GridView) top(activity).getView().findViewById(R.id.grid_view);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh through the adapter with no convertView, so cells that are
            // off screen are read too.
            View v = grid.getAdapter().getView(i, null, grid);
            View check = v.findViewById(R.id.iv_checkin_statis_check);
            TextView count = (TextView) v.findViewById(R.id.tv_checkin_num);
            // There are two cell layouts: with a check view, done means the check is visible;
            // without one, done means the water view is gone. A done day 12 reads "12✓", and day 9
            // with count text 5 reads "95".
            boolean done = check != null ? check.getVisibility() == View.VISIBLE : v.findViewById(R.id.water).getVisibility() == View.GONE;
            TextView day = (TextView) v.findViewById(check != null ? R.id.tv_checkin_statis_day : R.id.tv_day);
            days.add(day.getText() + (done ? "✓" : "") + (count != null ? count.getText() : ""));
        }
        return days;
    }

    /** The calendar's item of the day (relative to today). */
    static CheckinStatisItem at(List<CheckinCalendarItem> months, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtils.getDayTimeInMillis() + day * DAY);
        for (CheckinCalendarItem month : months) {
            // Calendar.MONTH starts at 0 while the items store months from 1, hence the +1; a day
            // in no listed month gives null.
            if (month.getYear() == c.get(Calendar.YEAR) && month.getMonth() == c.get(Calendar.MONTH) + 1) {
                for (CheckinStatisItem item : month.getCheckinStatisItemList()) {
                    if (item.getDay() == c.get(Calendar.DAY_OF_MONTH)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void statisticsAndCalendarComeFromTheStoredCheckins() throws Exception {
        signIn("13800000071");
        joinPlans(1, 2);
        ContentValues joined = new ContentValues();
        joined.put("joindate", DateUtils.getYearToDayTimeStr(DateUtils.getDayTimeInMillis() - 10 * DAY));
        // Moves both plans' join date ten days back so the join count and the calendar's span are
        // known.
        DataSupport.updateAll(Plan.class, joined, "planid in (1, 2)");
        // The 3 and 5 set here are the first two values the screen is expected to show below.
        StoreController.getInstance().updatePlanCheckNum(1, 3, 5);
        // Plan 1 is checked in on days -9, -4, -2, -1 and 0. Four of these fall within days -6 to
        // 0, which gives the recent count of 4.
        for (long d : new long[]{-9, -4, -2, -1, 0}) {
            checkIn(1, d, 1);
        }
        checkIn(2, -1, 8);
        checkIn(2, -3, 5);
        checkIn(2, 0, 3);

        Bundle args = new Bundle();
        args.putLong("plan_id", 1);
        SubActivity morning = openFragment(CheckinStatisticFragment.class, args);
        // The join count of 11 covers the days from ten days ago through today, inclusive.
        assertEquals("3 5 11 4", text(morning, R.id.tv_insist) + " " + text(morning, R.id.tv_total_checkin)
                + " " + text(morning, R.id.tv_join) + " " + text(morning, R.id.tv_recently_checkin));
        List<String> expected = new ArrayList<>();
        // The grid runs from day -6 at index 0 to today at index 6.
        for (int d = -6; d <= 0; d++) {
            expected.add(dayOfMonth(d) + (d == -4 || d >= -2 ? "✓" : ""));
        }
        assertEquals(expected, grid(morning));

        morning.findViewById(R.id.tv_month_statis).performClick();
        waitFor(() -> top(morning) instanceof CheckinCalendarFragment
                && ((ListView) top(morning).getView().findViewById(R.id.list_view)).getAdapter().getCount() > 1);
        @SuppressWarnings("unchecked")
        List<CheckinCalendarItem> months = ((com.alveza.morning.view.base.MyBaseAdapter<CheckinCalendarItem>)
                ((android.widget.HeaderViewListAdapter) ((ListView) top(morning).getView().findViewById(R.id.list_view))
                        .getAdapter()).getWrappedAdapter()).getItems();
        Calendar now = Calendar.getInstance();
        Calendar join = Calendar.getInstance();
        join.setTimeInMillis(DateUtils.getDayTimeInMillis() - 10 * DAY);
        // There is one item per month from the join month through this one: joining in the
        // previous month gives 2, including across a year boundary.
        assertEquals((now.get(Calendar.YEAR) - join.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - join.get(Calendar.MONTH) + 1, months.size());
        assertEquals(join.get(Calendar.MONTH) + 1, months.get(0).getMonth());
        assertTrue(visibleTexts(morning).contains(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"));
        assertTrue(at(months, 0).isCheckSucceed() && at(months, -9).isCheckSucceed());
        assertTrue(!at(months, -3).isCheckSucceed() && !at(months, -3).isFuture() && !at(months, -10).isFuture());
        // Tomorrow and the day before joining must be absent or marked future, while the join day
        // (-10) itself is not future.
        assertTrue(at(months, 1) == null || at(months, 1).isFuture());
        assertTrue(at(months, -11) == null || at(months, -11).isFuture());

        // drinking counts a day once its eight cups are in
        args.putLong("plan_id", 2);
        SubActivity drink = openFragment(CheckinStatisticFragment.class, args);
        // Only day -1 reached eight cups, so plan 2 has one recent check-in; days -3 and 0 show
        // their counts, 5 and 3, at grid indexes 3 and 6.
        assertEquals("1", text(drink, R.id.tv_recently_checkin));
        assertEquals("11", text(drink, R.id.tv_join));
        List<String> cups = grid(drink);
        assertEquals(Arrays.asList(dayOfMonth(-3) + "5", dayOfMonth(-1) + "✓", dayOfMonth(0) + "3"),
                Arrays.asList(cups.get(3), cups.get(5), cups.get(6)));
    }

    @Test
    public void aDrinkDayBeforeJoiningShowsNoWaterInAReusedCell() throws Exception {
        signIn("13800000072");
        joinPlans(2);
        ContentValues joined = new ContentValues();
        joined.put("joindate", DateUtils.getYearToDayTimeStr(DateUtils.getDayTimeInMillis() - 3 * DAY));
        DataSupport.updateAll(Plan.class, joined, "planid = 2");
        checkIn(2, -3, 5);
        Bundle args = new Bundle();
        args.putLong("plan_id", 2);
        GridView grid = (GridView) top(openFragment(CheckinStatisticFragment.class, args)).getView().findViewById(R.id.grid_view);
        // the grid reuses the cell of the day with five cups for the first day, before joining
        View cell = grid.getAdapter().getView(0, grid.getAdapter().getView(3, null, grid), grid);
        assertEquals(dayOfMonth(-6) + "", ((TextView) cell.findViewById(R.id.tv_day)).getText().toString());
        View water = cell.findViewById(R.id.water);
        assertTrue(water.getVisibility() != View.VISIBLE || water.getLayoutParams().height == 0);
    }

    @Test
    public void leavingTheCalendarBeforeItHasLoadedIsNoCrash() throws Exception {
        signIn("13800000073");
        joinPlans(1);
        // Uncaught exceptions from any thread are stored in crash, and the previous handler is put
        // back in finally.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            Bundle args = new Bundle();
            args.putLong("plan_id", 1);
            // the calendar's load waits for the database (busy here) while the user leaves
            SQLiteDatabase db = Connector.getDatabase();
            // The transaction is held from before the activity is created until after it is
            // destroyed.
            db.beginTransaction();
            ActivityController<SubActivity> calendar = Robolectric.buildActivity(SubActivity.class,
                    new Intent().putExtra("clazz", CheckinCalendarFragment.class.getName()).putExtra("args", args)).setup();
            android.support.v4.app.Fragment months = top(calendar.get());
            calendar.pause().stop().destroy();
            db.endTransaction();
            // The wait ends once the load sets the fragment's mListAdapter, or earlier on a crash,
            // which then fails the assertion.
            waitFor(() -> crash[0] != null || ReflectionHelpers.getField(months, "mListAdapter") != null);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
