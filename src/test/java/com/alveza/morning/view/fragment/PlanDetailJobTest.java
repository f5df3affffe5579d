/*
 * Robolectric tests of plan detail screens against ServerTestBase's server. They cover the morning
 * plan's detail reached from the home list, with check-in, ranking, components and statistics, and
 * the drink, sleep and timed plans' detail fragments hosted directly with their plan as a parcel.
 * A third test checks that views these screens register on the default EventBus are unregistered
 * once their activity is destroyed. The static helpers read whichever fragment is on top of
 * R.id.main and a TextView inside it, so assertions follow navigation. Check-in counts are
 * compared on screen, through HomeJobTest's checkins and serverCheckins, and in PlanController's
 * cached plan.
 */
package com.alveza.morning.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.alveza.morning.view.fragment.HomeJobTest.checkins;
import static com.alveza.morning.view.fragment.HomeJobTest.serverCheckins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlanDetailJobTest extends ServerTestBase {

    /**
     * The fragment now in R.id.main changes on each replace or back press, and the tests wait on
     * its type to follow navigation.
     */
    static Fragment top(SubActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    static String text(SubActivity activity, int id) {
        // Searches only the top fragment's view tree, so the same id in a fragment below it is not
        // read.
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void morningDetailChecksInAndOpensRankingStatisticsAndComponents() throws Exception {
        long uid = signIn("13800000051");
        joinPlans(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = (RecyclerView) fragment(main, HomeFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> home.getAdapter().getItemCount() == 9);
        itemAt(home, 0).performClick();
        // The click only records a started intent; the detail activity is built and set up from it
        // by hand.
        SubActivity detail = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> visibleTexts(detail).contains("早起的五个小技巧") && visibleTexts(detail).contains("我的排名：第0名"));
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1: on 5 March MONTH is 2 and the label reads
        // 3月5日冠军.
        String champion = (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日冠军";
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("早起", "点击签到", "每天 07:00", "早起圈", "早起文章", champion)));
        // Streak and total check-ins are joined by a space, and both are 0 before the first
        // check-in.
        assertEquals("0 0", text(detail, R.id.tv_keep_checkin) + " " + text(detail, R.id.tv_total_checkin));

        detail.findViewById(R.id.btn_checkin).performClick();
        waitFor(() -> visibleTexts(detail).contains("今日已签到"));
        assertEquals("1 1", text(detail, R.id.tv_keep_checkin) + " " + text(detail, R.id.tv_total_checkin));
        // One check-in must show in the local count, the server count and PlanController's cached
        // plan alike.
        assertEquals(1, checkins(1));
        assertEquals(1, serverCheckins(1));
        assertEquals(1, PlanController.getInstance().getPlanByPlanId(1).getTotalCheckin());
        // A second click on the same day only shows a toast; the server count read after waitFor
        // must stay 1.
        detail.findViewById(R.id.btn_checkin).performClick();
        assertEquals("您已经签到了", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(1, serverCheckins(1));

        detail.findViewById(R.id.rl_ranking).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith("/h5/ranking?uid=" + uid + "&pid=1"));

        ViewGroup components = (ViewGroup) detail.findViewById(R.id.ll_components);
        components.getChildAt(0).performClick();
        waitFor(() -> top(detail) instanceof DiscoveryFragment);
        // The first component opens the discovery list filtered to feed_cat 1.
        assertEquals(1, top(detail).getArguments().getLong("feed_cat"));
        detail.onBackPressed();
        waitFor(() -> top(detail) instanceof MorningDetailFragment);
        ((ViewGroup) components.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> top(detail) instanceof ArticleListFragment);
        detail.onBackPressed();
        waitFor(() -> top(detail) instanceof MorningDetailFragment);

        detail.findViewById(R.id.rl_insist).performClick();
        waitFor(() -> top(detail) instanceof CheckinStatisticFragment);
        assertEquals("1", text(detail, R.id.tv_insist));
        assertEquals("1", text(detail, R.id.tv_recently_checkin));
    }

    @Test
    public void drinkSleepAndTimedPlanDetails() throws Exception {
        signIn("13800000052");
        joinPlans(2, 3, 4);
        Bundle args = new Bundle();
        args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(2));
        SubActivity drink = openFragment(DrinkDetailFragment.class, args);
        waitFor(() -> visibleTexts(drink).contains("喝水知识"));
        drink.findViewById(R.id.btn_checkin).performClick();
        waitFor(() -> visibleTexts(drink).contains("第1杯，美好的一天开始了！"));
        drink.findViewById(R.id.btn_checkin).performClick();
        assertEquals("签到过于频繁", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(1, checkins(2));
        // The drink check-in is counted in checkins(2), while the screen's streak and total stay
        // at 0.
        assertEquals("0 0", text(drink, R.id.tv_keep_checkin) + " " + text(drink, R.id.tv_total_checkin));

        args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(3));
        SubActivity sleep = openFragment(SleepDetailFragment.class, args);
        waitFor(() -> visibleTexts(sleep).containsAll(Arrays.asList("睡前听书", "小王子", "早睡圈")));
        ((ViewGroup) ((ViewGroup) sleep.findViewById(R.id.ll_components)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> top(sleep) instanceof BookFragment);
        assertEquals(3, top(sleep).getArguments().getLong("plan_id"));

        args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(4));
        SubActivity run = openFragment(CommonPlanDetailFragment.class, args);
        waitFor(() -> visibleTexts(run).containsAll(Arrays.asList("晨跑圈", "秒表")));
        ((ViewGroup) run.findViewById(R.id.ll_toolbar)).getChildAt(0).performClick();
        waitFor(() -> top(run) instanceof SecondsCounterFragment);
    }

    @Test
    public void drinkAndSleepDetailViewsLeaveTheEventBusWithTheirScreens() throws Exception {
        signIn("13800000053");
        joinPlans(2, 3);
        List<View> views = new ArrayList<>();
        for (Class<?> screen : Arrays.asList(DrinkDetailFragment.class, SleepDetailFragment.class)) {
            Bundle args = new Bundle();
            args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(screen == DrinkDetailFragment.class ? 2 : 3));
            // SubActivity takes the fragment class name under clazz and its arguments under args;
            // the controller is kept so the activity can be destroyed.
            ActivityController<SubActivity> detail = Robolectric.buildActivity(SubActivity.class, new Intent(Intent.ACTION_VIEW)
                    .putExtra("clazz", screen.getName()).putExtra("args", args)).setup();
            ViewGroup components = (ViewGroup) detail.get().findViewById(R.id.ll_components);
            // The components are collected only after both are present.
            waitFor(() -> components.getChildCount() == 2);
            views.add(components.getChildAt(0));
            views.add(components.getChildAt(1));
            views.add(((ViewGroup) detail.get().findViewById(R.id.ll_main)).getChildAt(0));
            // The view under ll_main must be registered while its screen lives, or the later check
            // would pass trivially.
            assertTrue(EventBus.getDefault().isRegistered(views.get(views.size() - 1)));
            detail.pause().stop().destroy();
        }
        // After destroy, none of the six views (three per screen, two screens) may remain
        // registered; the message names the failing view's class.
        for (View v : views) {
            assertFalse(v.getClass().getSimpleName(), EventBus.getDefault().isRegistered(v));
        }
    }
}
