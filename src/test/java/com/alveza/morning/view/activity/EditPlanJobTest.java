/*
 * Checks editing the plan list. The home list and EditPlanActivity are driven with Robolectric to
 * delete a reminder, reorder entries with a synthetic long-press drag and quit a joined plan.
 * names reads row titles from the adapter when it is a PlanRecyclerAdapter and from the row views
 * otherwise, so it serves both lists. The drag helpers dispatch raw MotionEvents and advance the
 * main looper's clock so the long press takes effect. Results are checked in the home list, the
 * LitePal tables, the scheduled alarms and the server's plan list.
 */
package com.alveza.morning.view.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.view.adapter.PlanRecyclerAdapter;
import com.alveza.morning.view.fragment.HomeFragment;
import com.alveza.morning.view.viewmodel.CountDownModel;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.alveza.morning.view.fragment.JoinPlanJobTest.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditPlanJobTest extends ServerTestBase {

    static List<String> names(RecyclerView rv, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(rv.getAdapter() instanceof PlanRecyclerAdapter
                    ? ((PlanRecyclerAdapter) rv.getAdapter()).getItem(i).getPlanName()
                    : ((android.widget.TextView) itemAt(rv, i).findViewById(R.id.tv_plan_name)).getText().toString());
        }
        return names;
    }

    static void touch(RecyclerView rv, int action, float y) {
        // Down time and event time are both now. x is fixed at 100, so only y moves the finger.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        rv.dispatchTouchEvent(e);
        // recycle returns the event to the pool once it has been dispatched.
        e.recycle();
    }

    /** Long-presses the first item and drags it below the second, as a finger would. */
    static void dragFirstBelowSecond(RecyclerView rv) {
        View first = itemAt(rv, 0);
        // The drag starts at the vertical centre of the first row: with a top of 0 and a height of
        // 100, y is 50.
        float y = first.getTop() + first.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, y);
        // Idling one second of looper time lets the long-press timeout pass while the finger is
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        itemAt(rv, 0);
        // The finger moves in half-row steps, to 100, 150 and 200 in the example, then lifts at y
        // + 1.5 rows = 200, the bottom edge of the second row.
        for (int step = 1; step <= 3; step++) {
            touch(rv, MotionEvent.ACTION_MOVE, y + first.getHeight() * step / 2f);
        }
        touch(rv, MotionEvent.ACTION_UP, y + first.getHeight() * 1.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void userReordersDeletesAReminderAndQuitsAPlan() throws Exception {
        signIn("13800000061");
        joinPlans(1);
        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis();
        // Calendar.MONTH is zero-based, hence the + 1: in March get returns 2, and 3 is passed.
        // The reminder gets sequence number now + 1 and the countdown now + 2, and both lists show
        // the countdown first.
        long remindId = PlanController.getInstance().addRemind(App.getInstance(), "买菜", 4, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 18, 0, -1, now + 1);
        CountDownModel countDown = new CountDownModel("生日", 1, c.get(Calendar.YEAR) + 1, 1, 1, 0, 0);
        countDown.setSeqNo(now + 2);
        PlanController.getInstance().addCountDown(App.getInstance(), countDown, -1);
        // Joining plan 1 and adding the reminder gives 8 scheduled alarms. The later counts of 7
        // and then 0 show that the reminder held one, the plan the other seven and the countdown
        // none.
        assertEquals(8, scheduled().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment homeFragment = fragment(main, HomeFragment.class);
        RecyclerView home = (RecyclerView) homeFragment.getView().findViewById(R.id.recycler_view);
        waitFor(() -> home.getAdapter().getItemCount() == 11);
        assertEquals(Arrays.asList("生日", "买菜", "早起"), names(home, 3));

        homeFragment.getView().findViewById(R.id.btn_left).performClick();
        EditPlanActivity edit = Robolectric.buildActivity(EditPlanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.rv_edit_plan);
        assertEquals(Arrays.asList("生日", "买菜", "早起"), names(list, 3));
        // Removing the reminder takes effect at once: its row, its stored plan and its scheduled
        // alarm are gone before the edit is saved.
        itemAt(list, 1).findViewById(R.id.click_remove).performClick();
        assertEquals(Arrays.asList("生日", "早起"), names(list, 2));
        assertNull(PlanController.getInstance().getPlanByPlanId(remindId));
        assertEquals(7, scheduled().size());
        dragFirstBelowSecond(list);
        assertEquals(Arrays.asList("早起", "生日"), names(list, 2));
        // The toolbar's right button saves the new order and closes the screen, after which
        // getAllPlans returns the joined plan first.
        edit.findViewById(R.id.btn_toolbar_right).performClick();
        assertTrue(edit.isFinishing());
        // Home has one row fewer than before the reminder was deleted, and its order matches the
        // saved edit.
        waitFor(() -> home.getAdapter().getItemCount() == 10 && names(home, 2).equals(Arrays.asList("早起", "生日")));
        assertEquals("早起", PlanController.getInstance().getAllPlans().get(0).getPlanName());

        // quitting a joined plan: alarms cancelled, rows deleted, the server told; home recommends it again
        homeFragment.getView().findViewById(R.id.btn_left).performClick();
        EditPlanActivity again = Robolectric.buildActivity(EditPlanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.rv_edit_plan);
        // Quitting a joined plan completes asynchronously. Afterwards its plan, alarm and music
        // rows, its scheduled alarms and its entry on the server are all gone.
        itemAt(list2, 0).findViewById(R.id.click_remove).performClick();
        waitFor(() -> list2.getAdapter().getItemCount() == 1);
        assertNull(PlanController.getInstance().getPlanByPlanId(1));
        assertEquals(0, DataSupport.where("planid=1").count(PlanAlarm.class));
        assertEquals(0, DataSupport.where("planid=1").count(PlanMusic.class));
        assertEquals(0, scheduled().size());
        assertFalse(call("GET", "/users/me/plans", null, AccountManager.getInstance().getAccount().token).contains("\"planid\":1"));
        // After back, home still has 10 rows. Position 1 now has view type 3 and carries the quit
        // plan's name, which is the recommendation the comment above mentions.
        again.onBackPressed();
        waitFor(() -> home.getAdapter().getItemCount() == 10 && home.getAdapter().getItemViewType(1) == 3);
        assertEquals(Arrays.asList("生日", "早起"), names(home, 2));
    }
}
