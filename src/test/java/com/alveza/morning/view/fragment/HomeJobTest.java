/*
 * Tests of the home screen against the server: the list of joined plans, recommendations and
 * banners, the weather header, once-a-day check-in, what item taps open, the "+" popup, choosing
 * the weather city, and where the popup is placed. checkins() counts local LitePal check-in rows,
 * and serverCheckins() counts the check-ins the server returns for the same plan. Each test signs
 * in, joins plans through the base class, builds MainActivity and polls the adapter until the
 * asynchronous loads settle.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.adapter.PlanRecyclerAdapter;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobTest extends ServerTestBase {

    static int checkins(long planId) {
        // Counts local check-in rows for one plan id.
        return DataSupport.where("planid=?", "" + planId).count(PlanCheckIn.class);
    }

    static int serverCheckins(long planId) throws Exception {
        AccountManager am = AccountManager.getInstance();
        String list = call("GET", "/users/" + am.getAccount().userId + "/checkins?planId=" + planId, null, am.getAccount().token);
        // Counts occurrences of the "checkinAt" key in the raw response: one check-in splits the
        // text into two parts, giving 1.
        return list.split("checkinAt").length - 1;
    }

    @Test
    public void homeListsTodaysPlansRecommendationsBannersWeatherAndChecksInOncePerDay() throws Exception {
        signIn("13800000031");
        joinPlans(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recycler_view);
        PlanRecyclerAdapter adapter = (PlanRecyclerAdapter) rv.getAdapter();
        // Nine items are expected: the joined plan, six recommended plans and two banners, with
        // the weather city loaded.
        waitFor(() -> adapter.getItemCount() == 9 && "广州".equals(((TextView) home.findViewById(R.id.tv_city_weather)).getText().toString()));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item becomes its view type followed by its plan name. Only the first seven
            // items are plans, so items 7 and 8 give just their type.
            items.add(adapter.getItemViewType(i) + (i < 7 ? adapter.getItem(i).getPlanName() : ""));
        }
        // Type 0 is the joined plan, type 3 a recommendation and type 4 a banner.
        assertEquals(Arrays.asList("0早起", "3喝水", "3早睡", "3晨跑", "3读书", "3吃早餐", "3冥想", "4", "4"), items);
        // The second banner's link ends with an invite path that carries the signed-in user's id.
        assertTrue(adapter.getItem(8).getHomeBanner().getUrl().endsWith("/h5/sleepInviteJoin?uid=" + AccountManager.getInstance().getAccount().userId));
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("07:00", "小雨", "18°", "出门记得带伞")));
        // The lunar date is an optional leap mark, a month name and a day in the lunar calendar's
        // counting words.
        assertTrue(((TextView) home.findViewById(R.id.tv_lunar_weather)).getText().toString().matches("闰?[正二三四五六七八九十冬腊]月[初十廿三][一二三四五六七八九十]"));

        View checkin = itemAt(rv, 0).findViewById(R.id.btn_plan_checkin);
        checkin.performClick();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> checkins(1) == 1);
        assertEquals(1, serverCheckins(1));
        // A second check-in on the same day is refused with a toast, and both the local and the
        // server counts stay at 1.
        itemAt(rv, 0).findViewById(R.id.btn_plan_checkin).performClick();
        assertEquals("您已经签到了", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(1, checkins(1));
        assertEquals(1, serverCheckins(1));

        // item taps open the plan's detail, a recommended plan's intro and a banner's page
        itemAt(rv, 0).performClick();
        assertEquals(MorningDetailFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("clazz"));
        itemAt(rv, 1).performClick();
        assertEquals(HabitPlanIntroFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("clazz"));
        itemAt(rv, 7).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("BrowserActivity"));

        // the "+" popup opens the catalogue, a reminder and a countdown
        String[] opened = {HabitPlanListFragment.class.getName(), RemindFragment.class.getName(), CountDownFragment.class.getName()};
        int[] entries = {R.id.ll_plan, R.id.ll_notification, R.id.ll_countdown};
        // The popup is reopened for each entry, and entries[i] must open opened[i].
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.btn_right).performClick();
            shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(entries[i]).performClick();
            assertEquals(opened[i], shadowOf(main).getNextStartedActivity().getStringExtra("clazz"));
        }
    }

    @Test
    public void drinkQuickCheckinWaitsFiveSecondsAndWeatherFollowsThePickedCity() throws Exception {
        signIn("13800000032");
        joinPlans(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 9);
        // Plan 2 is checked in with the quick check-in view. A second tap right after it is
        // refused as too frequent, and the cup count shows one of eight.
        itemAt(rv, 0).findViewById(R.id.tv_checkin).performClick();
        waitFor(() -> checkins(2) == 1);
        itemAt(rv, 0).findViewById(R.id.tv_checkin).performClick();
        assertEquals("签到过于频繁", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(1, checkins(2));
        assertEquals(1, serverCheckins(2));
        assertTrue(visibleTexts(main).contains("1/8杯"));

        home.findViewById(R.id.tv_city_weather).performClick();
        // The city picker is a chain of activities started for result: province, then city.
        ShadowActivity.IntentForResult pickProvince = shadowOf(main).getNextStartedActivityForResult();
        SubActivity provinces = Robolectric.buildActivity(SubActivity.class, pickProvince.intent).setup().get();
        RecyclerView provinceList = (RecyclerView) provinces.findViewById(R.id.rv_area);
        waitFor(() -> provinceList.getAdapter().getItemCount() == 5);
        // Taps the province at position 3, whose city list is expected to include the city picked
        // next.
        itemAt(provinceList, 3).findViewById(R.id.area_province).performClick();
        Intent pickCity = shadowOf(provinces).getNextStartedActivityForResult().intent;
        SubActivity cities = Robolectric.buildActivity(SubActivity.class, pickCity).setup().get();
        RecyclerView cityList = (RecyclerView) cities.findViewById(R.id.rv_area);
        waitFor(() -> cityList.getAdapter().getItemCount() > 0);
        assertTrue(visibleTexts(cities).contains("杭州"));
        itemAt(cityList, 0).findViewById(R.id.area_city).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Results are handed back by hand with receiveResult, because each activity here was built
        // on its own. The province screen finishes once it has the city.
        shadowOf(provinces).receiveResult(pickCity, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        // The province screen's result reaches the home screen, whose weather header then shows
        // the picked city.
        shadowOf(main).receiveResult(pickProvince.intent, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        waitFor(() -> "杭州".equals(((TextView) home.findViewById(R.id.tv_city_weather)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void thePlusPopupDropsWhereItsOffsetInPixelsPutsIt() {
        signIn("13800000033");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View plus = fragment(main, HomeFragment.class).getView().findViewById(R.id.btn_right);
        plus.performClick();
        View popup = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().getRootView();
        int[] at = new int[2];
        plus.getLocationInWindow(at);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // Expected x is the button's left in the window minus half the screen width plus half the
        // button width: a button at 600 px that is 96 px wide on a 720 px screen gives 600 - (360
        // - 48) = 288.
        assertEquals(at[0] - (width / 2 - plus.getWidth() / 2), ((WindowManager.LayoutParams) popup.getLayoutParams()).x);
    }
}
