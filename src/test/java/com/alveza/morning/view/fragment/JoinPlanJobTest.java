/*
 * Tests joining plans and setting their reminders, checked in the LitePal rows, in the alarms set
 * in AlarmManager and on the server. scheduled() lists the PeriodAlarm alarms as "trigger
 * second/interval" strings in sorted order, and next() builds the string expected for a weekday
 * and time, so whole schedules can be compared as lists. serverPlans() and enabledAlarms() read
 * back server and local state. Tests sign in, open plan screens, set the pickers and checkboxes,
 * then wait for the screen to finish or change fragment.
 */
package com.alveza.morning.view.fragment;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.broadcast.PeriodAlarm;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.widget.PickerView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import android.widget.LinearLayout;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.RemotePlanDetailEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinPlanJobTest extends ServerTestBase {
    /**
     * Milliseconds in a day, 86,400,000; weekly alarms use 7 * DAY as their interval.
     */
    public static final long DAY = 24 * 3600 * 1000L;

    /** The plans' alarms (PeriodAlarm, not the chat's keep-alive) set in AlarmManager, as "trigger second/interval" sorted by time. */
    public static List<String> scheduled() {
        AlarmManager am = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        List<String> list = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // filterEquals ignores extras, so every alarm whose intent targets PeriodAlarm is kept
            // and other alarms are dropped.
            if (new Intent(App.getInstance(), PeriodAlarm.class).filterEquals(shadowOf(a.operation).getSavedIntent())) {
                list.add(a.getTriggerAtMs() / 1000 + "/" + a.getIntervalMs());
            }
        }
        // A string sort matches time order while all trigger seconds have the same number of
        // digits, and the interval follows the slash.
        java.util.Collections.sort(list);
        return list;
    }

    /** The next time (from now) of the day of week at hour:min, as scheduled() shows it with the given interval. */
    static String next(int dayOfWeek, int hour, int min, long interval) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A dayOfWeek of 0 means daily. Otherwise the date moves within the current week to that
        // weekday: on a Wednesday (4), Monday (2) moves back 2 days.
        if (dayOfWeek > 0) {
            c.add(Calendar.DAY_OF_MONTH, dayOfWeek - c.get(Calendar.DAY_OF_WEEK));
        }
        // A time already past moves ahead one week for a weekday, or one day for daily, so the
        // Monday from the example becomes next Monday.
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, dayOfWeek > 0 ? 7 : 1);
        }
        return c.getTimeInMillis() / 1000 + "/" + interval;
    }

    static String serverPlans() throws Exception {
        return call("GET", "/users/me/plans", null, AccountManager.getInstance().getAccount().token);
    }

    static int enabledAlarms(long planId) {
        // Counts a plan's enabled alarm rows.
        return DataSupport.where("planid=? and enable=1", "" + planId).count(PlanAlarm.class);
    }

    @Test
    public void userJoinsMorningFromTheCatalogueThenChangesItsAlarm() throws Exception {
        signIn("13800000041");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment(main, HomeFragment.class).getView().findViewById(R.id.btn_right).performClick();
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_plan).performClick();
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView catalogue = (RecyclerView) sub.findViewById(R.id.recycler_view);
        // The catalogue lists seven plans.
        waitFor(() -> catalogue.getAdapter().getItemCount() == 7);
        assertTrue(visibleTexts(sub).containsAll(java.util.Arrays.asList("早起", "喝水", "早睡")));

        itemAt(catalogue, 0).performClick();
        waitFor(() -> visibleTexts(sub).contains("每天早起一点点"));
        assertTrue(visibleTexts(sub).contains("最近加入"));
        sub.findViewById(R.id.btn_plan_join).performClick();
        waitFor(() -> sub.getSupportFragmentManager().findFragmentById(R.id.main) instanceof MorningSettingFragment);
        View setting = sub.getSupportFragmentManager().findFragmentById(R.id.main).getView();
        assertTrue(visibleTexts(sub).contains("早起闹钟设置"));
        ((PickerView) setting.findViewById(R.id.minute_pv)).setSelected("06");
        ((PickerView) setting.findViewById(R.id.second_pv)).setSelected("30");
        // Period checkboxes 1 and 3 give Monday and Wednesday, stored as period 20 (4 + 16).
        setting.findViewById(R.id.cb_plan_period_1).performClick();
        setting.findViewById(R.id.cb_plan_period_3).performClick();
        setting.findViewById(R.id.btn_right).performClick();
        waitFor(sub::isFinishing);

        Plan plan = PlanController.getInstance().getPlanByPlanId(1);
        assertEquals("06:30 20", plan.getHour() + ":" + plan.getMin() + " " + plan.getPeriod());
        // Seven alarm rows are stored, one per weekday, and only the two chosen days are enabled.
        assertEquals(7, DataSupport.where("planid=1").count(PlanAlarm.class));
        assertEquals(2, enabledAlarms(1));
        PlanMusic music = PlanController.getInstance().getPlanMusic(1);
        // Joining without picking music stores the default tune with a 60000 ms duration.
        assertEquals("卡农 60000", music.getName() + " " + music.getDuration());
        assertEquals(java.util.Arrays.asList(next(Calendar.MONDAY, 6, 30, 7 * DAY), next(Calendar.WEDNESDAY, 6, 30, 7 * DAY)), scheduled());
        // The server response is the assertion's message, so a failure prints what the server
        // returned.
        assertTrue(serverPlans(), serverPlans().contains("\"planid\":1,\"title\":\"早起\",\"enabled\":1"));
        assertTrue(serverPlans().contains("\"period\":20"));
        waitFor(() -> visibleTexts(main).contains("06:30"));

        // the joined plan's alarm is changed from its detail screen
        RecyclerView home = (RecyclerView) fragment(main, HomeFragment.class).getView().findViewById(R.id.recycler_view);
        itemAt(home, 0).performClick();
        SubActivity detail = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(visibleTexts(detail).contains("周一 周三 06:30"));
        detail.findViewById(R.id.rl_remind).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.main) instanceof MorningSettingFragment);
        View change = detail.getSupportFragmentManager().findFragmentById(R.id.main).getView();
        ((PickerView) change.findViewById(R.id.minute_pv)).setSelected("08");
        ((PickerView) change.findViewById(R.id.second_pv)).setSelected("00");
        // Clicking checkboxes 1 and 3 again unchecks them and checkbox 5 adds Friday, so the
        // period becomes 64.
        change.findViewById(R.id.cb_plan_period_1).performClick();
        change.findViewById(R.id.cb_plan_period_3).performClick();
        change.findViewById(R.id.cb_plan_period_5).performClick();
        // The third duration option stores 180000 ms, both locally and on the server.
        change.findViewById(R.id.rb_plan_duration_3).performClick();
        change.findViewById(R.id.btn_right).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.main) instanceof MorningDetailFragment);

        plan = PlanController.getInstance().getPlanByPlanId(1);
        assertEquals("08:00 64", plan.getHour() + ":" + plan.getMin() + " " + plan.getPeriod());
        assertEquals(1, enabledAlarms(1));
        // Only the Friday alarm stays scheduled; the earlier Monday and Wednesday alarms are gone.
        assertEquals(java.util.Collections.singletonList(next(Calendar.FRIDAY, 8, 0, 7 * DAY)), scheduled());
        assertTrue(serverPlans().contains("\"period\":64"));
        assertTrue(serverPlans().contains("\"duration\":180000"));
        assertEquals(180000, PlanController.getInstance().getPlanMusic(1).getDuration());
        assertTrue(visibleTexts(detail).contains("周五 08:00"));
    }

    @Test
    public void joinOpensTheSettingScreenThePlanNeedsOrJoinsAtOnce() throws Exception {
        signIn("13800000042");
        // Each plan id is paired with the setting screen its join button must open.
        Object[][] cases = {{2L, DrinkSettingFragment.class}, {3L, SleepSettingFragment.class},
                {4L, AlarmSettingFragment.class}, {5L, NotiSettingFragment.class}, {6L, FixedNotiSettingFragment.class}};
        for (Object[] c : cases) {
            SubActivity intro = openFragment(HabitPlanIntroFragment.class, planArgs((Long) c[0]));
            waitFor(() -> intro.findViewById(R.id.tv_plan_intro_title).getVisibility() == View.VISIBLE);
            intro.findViewById(R.id.btn_plan_join).performClick();
            waitFor(() -> intro.getSupportFragmentManager().findFragmentById(R.id.main) != null
                    && !(intro.getSupportFragmentManager().findFragmentById(R.id.main) instanceof HabitPlanIntroFragment));
            // Joining these plans only opens their setting screen, which is not saved, so none of
            // them is stored; plan 6's null check below relies on this.
            assertSame(c[1], intro.getSupportFragmentManager().findFragmentById(R.id.main).getClass());
            intro.finish();
        }

        // 冥想 has no reminder (remindcat 4): joined on the spot, stored without alarms
        SubActivity intro = openFragment(HabitPlanIntroFragment.class, planArgs(7));
        waitFor(() -> intro.findViewById(R.id.tv_plan_intro_title).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.btn_plan_join).performClick();
        waitFor(intro::isFinishing);
        assertEquals("冥想", PlanController.getInstance().getPlanByPlanId(7).getPlanName());
        assertEquals(0, enabledAlarms(7));
        assertTrue(serverPlans().contains("\"planid\":7"));
        // Plan 6's setting screen was opened but never saved, so the plan was not stored.
        assertNull(PlanController.getInstance().getPlanByPlanId(6));
    }

    @Test
    public void drinkAndFixedRemindersAreSetDaily() throws Exception {
        signIn("13800000043");
        SubActivity drink = openFragment(HabitPlanIntroFragment.class, planArgs(2));
        waitFor(() -> drink.findViewById(R.id.tv_plan_intro_title).getVisibility() == View.VISIBLE);
        drink.findViewById(R.id.btn_plan_join).performClick();
        waitFor(() -> drink.getSupportFragmentManager().findFragmentById(R.id.main) instanceof DrinkSettingFragment);
        drink.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.btn_right).performClick();
        waitFor(drink::isFinishing);
        Plan plan = PlanController.getInstance().getPlanByPlanId(2);
        assertEquals(8, DataSupport.where("planid=2").count(PlanAlarm.class));
        List<String> expected = new ArrayList<>();
        // The drink plan gets eight daily alarms: 7:30, then every two hours from 9:00 to 21:00.
        int[][] slots = {{7, 30}, {9, 0}, {11, 0}, {13, 0}, {15, 0}, {17, 0}, {19, 0}, {21, 0}};
        for (int[] slot : slots) {
            expected.add(next(0, slot[0], slot[1], DAY));
        }
        // Sorted to match the order scheduled() returns.
        java.util.Collections.sort(expected);
        // 0x1fe is 510, which has bits 1 to 8 set.
        assertEquals(0x1fe, plan.getPeriod());
        assertEquals(expected, scheduled());
        assertEquals(8, enabledAlarms(2));

        SubActivity breakfast = openFragment(HabitPlanIntroFragment.class, planArgs(6));
        waitFor(() -> breakfast.findViewById(R.id.tv_plan_intro_title).getVisibility() == View.VISIBLE);
        // Waits until plan 6's reminder row has been stored locally before joining.
        waitFor(() -> DataSupport.where("planid=6").count(com.alveza.morning.store.bean.Remind.class) == 1);
        breakfast.findViewById(R.id.btn_plan_join).performClick();
        waitFor(() -> breakfast.getSupportFragmentManager().findFragmentById(R.id.main) instanceof FixedNotiSettingFragment);
        assertTrue(visibleTexts(breakfast).contains("该吃早餐啦，记得拍照签到"));
        breakfast.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.btn_right).performClick();
        waitFor(breakfast::isFinishing);
        assertEquals(1, enabledAlarms(6));
        assertTrue(scheduled().contains(next(0, 7, 40, DAY)));
        // Exactly one alarm is added for breakfast, and the drink plan's eight remain.
        assertEquals(expected.size() + 1, scheduled().size());
    }

    @Test
    public void aSecondSyncOfTheSamePlanKeepsOneSetOfAlarms() throws Exception {
        signIn("13800000044");
        // Joining the same plan twice still leaves seven scheduled alarms, not fourteen.
        joinPlans(1);
        joinPlans(1);
        assertEquals(7, scheduled().size());
    }

    @Test
    public void joinStillWorksAfterAJoinersHomepage() throws Exception {
        Profile first = register("13800000047", "先来的");
        // Another user joins plan 7 on the server, so the intro screen lists a joiner avatar to
        // tap.
        call("POST", "/users/" + first.getUserid() + "/plans/7", "", first.getToken());
        signIn("13800000048");
        SubActivity intro = openFragment(HabitPlanIntroFragment.class, planArgs(7));
        LinearLayout joiners = (LinearLayout) intro.findViewById(R.id.ll_uavatars);
        waitFor(() -> joiners.getChildCount() > 0 && intro.findViewById(R.id.tv_plan_intro_title).getVisibility() == View.VISIBLE);
        // Visiting a joiner's homepage and pressing back returns to the intro, and joining from
        // there still completes.
        joiners.getChildAt(0).performClick();
        waitFor(() -> intro.getSupportFragmentManager().findFragmentById(R.id.main) instanceof UserHomepageFragment);
        intro.onBackPressed();
        waitFor(() -> intro.getSupportFragmentManager().findFragmentById(R.id.main) instanceof HabitPlanIntroFragment);
        intro.findViewById(R.id.btn_plan_join).performClick();
        waitFor(intro::isFinishing);
        assertEquals("冥想", PlanController.getInstance().getPlanByPlanId(7).getPlanName());
    }

    @Test
    public void aPlanWhoseDetailDidNotLoadNeitherSharesNorJoins() {
        signIn("13800000049");
        // The API base URL is pointed at a closed local port, so the plan detail request fails.
        ApiConstants.setBaseUrl("http://127.0.0.1:1");
        SubActivity[] intro = new SubActivity[1];
        // The intro is built inside the callback so that the wait covers the RemotePlanDetailEvent
        // its failed load produces.
        awaitEvent(RemotePlanDetailEvent.class,
                () -> intro[0] = openFragment(HabitPlanIntroFragment.class, planArgs(7)));
        // After a failed load, share and join both leave the intro screen shown and open.
        intro[0].findViewById(R.id.btn_right).performClick();
        intro[0].findViewById(R.id.btn_plan_join).performClick();
        assertTrue(intro[0].getSupportFragmentManager().findFragmentById(R.id.main) instanceof HabitPlanIntroFragment);
        assertTrue(!intro[0].isFinishing());
    }

    /**
     * Builds the "plan_id" argument bundle the plan screens are opened with.
     */
    static Bundle planArgs(long planId) {
        Bundle args = new Bundle();
        args.putLong("plan_id", planId);
        return args;
    }
}
