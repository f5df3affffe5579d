/*
 * Robolectric tests of the message tab and its per-type message lists, run against the server that
 * SocialTestBase sets up. The first test seeds one comment and one like on a post over HTTP, logs
 * the author in, and follows the tab's unread marker through the comment list, the post detail and
 * the like list, expecting the marker to clear once both lists were opened. The second seeds
 * twenty-one comments, hosts MsgProfileListFragment directly with a msg_type argument, and checks
 * loading the next page and the empty-list hint.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.bean.Contents;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageJobTest extends SocialTestBase {

    @Test
    public void commentsAndLikesOnMyPostShowInTheMessageTabAndOpenThePost() {
        Profile a = register("13900020001", "阿消");
        Profile b = register("13900020002", "小息");
        int feed = post(a, "我的早餐", false);
        call("POST", "/feeds/" + feed + "/comments", "content=真棒", b.getToken());
        call("POST", "/feeds/" + feed + "/likes", "", b.getToken());
        ActivityController<MainActivity> controller = login(a);
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.iv_chat_message).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tab_chat).performClick();
        // Each counter reads 1 because the second account posted exactly one comment and one like.
        waitFor(() -> "1".contentEquals(((TextView) main.findViewById(R.id.tv_msg_comment_count)).getText()));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_like_count)).getText().toString());

        main.findViewById(R.id.rl_msg_comment).performClick();
        // The comment counter is hidden by the click itself, before the list page is built.
        assertEquals(View.GONE, main.findViewById(R.id.tv_msg_comment_count).getVisibility());
        SubActivity comments = next(main);
        waitFor(() -> visibleTexts(comments).contains("真棒"));
        assertTrue(visibleTexts(comments).containsAll(java.util.Arrays.asList("小息", "我的早餐")));
        ListView list = (ListView) comments.findViewById(R.id.list_view);
        View item = row(list, "真棒");
        // A click on the comment's row opens the commented post in the same activity, where the
        // title, the comment and the post text must all show.
        list.performItemClick(item, list.getPositionForView(item), 0);
        waitFor(() -> visibleTexts(comments).contains("详情") && visibleTexts(comments).contains("真棒"));
        assertTrue(visibleTexts(comments).contains("我的早餐"));

        // Pausing and resuming main makes the tab check again; the like is still unread, so the
        // marker must reappear.
        controller.pause().resume();
        waitFor(() -> main.findViewById(R.id.iv_chat_message).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_msg_like).performClick();
        SubActivity likes = next(main);
        waitFor(() -> visibleTexts(likes).contains("小息"));
        controller.pause().resume();
        // Once both lists were opened, the marker becomes INVISIBLE, not GONE.
        waitFor(() -> main.findViewById(R.id.iv_chat_message).getVisibility() == View.INVISIBLE);

        ListView feedList = (ListView) main.findViewById(R.id.list_view);
        // After these resumes, the feed list must still hold the post exactly once, matched by
        // feed id.
        int shown = 0;
        for (int i = 0; i < feedList.getAdapter().getCount(); i++) {
            Object o = feedList.getAdapter().getItem(i);
            if (o instanceof Contents && ((Contents) o).getFeedid() == feed) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void messageListPagesByTheLastCommentAndSaysWhenEmpty() {
        Profile a = register("13900020003", "阿页消");
        Profile b = register("13900020004", "小页消");
        int feed = post(a, "很多评论", false);
        for (int i = 1; i <= 21; i++) call("POST", "/feeds/" + feed + "/comments", "content=评论" + i, b.getToken());
        signIn(a);
        Bundle args = new Bundle();
        // msg_type 2 gives the comment list and 1, further down, the like list, as the texts
        // checked show.
        args.putInt("msg_type", 2);
        SubActivity comments = screen(MsgProfileListFragment.class, args);
        ListView list = (ListView) comments.findViewById(R.id.list_view);
        // The adapter's last row is the one clicked to load the next page; the click adds one row,
        // and the comment posted first is the one it brings.
        waitFor(() -> list.getAdapter().getCount() == 22);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 23);
        assertEquals("评论1", ((com.alveza.morning.controller.bean.MsgProfile) list.getAdapter().getItem(21)).getContent());

        args.putInt("msg_type", 1);
        SubActivity likes = screen(MsgProfileListFragment.class, args);
        // The post has no likes, so the like list shows tv_empty with its hint.
        waitFor(() -> likes.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(likes).contains("目前没有赞,下拉刷新看看"));
    }
}
