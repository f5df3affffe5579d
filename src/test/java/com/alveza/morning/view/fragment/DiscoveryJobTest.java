/*
 * End-to-end tests of the discovery feed against the server: opening a post, likes, comments,
 * image saving, paging, pull-to-refresh, the friend tab, deleting, shielding, reporting and
 * replies. Each test registers users and seeds posts through the inherited helpers, drives the
 * screens, and polls with waitFor until the asynchronous loads show in the UI. The server's state
 * is then checked with direct HTTP calls. pull() imitates a finger drag on the list, and feed()
 * reads the content items that lie between the list's header and footer views.
 */
package com.alveza.morning.view.fragment;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.event.ContentEvent;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.adapter.ImagePagerAdapter;
import com.alveza.morning.view.bean.Contents;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonObject;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoveryJobTest extends SocialTestBase {

    @Test
    public void userOpensAPostLikesCommentsAndSavesItsImage() {
        // External storage is reported as mounted so that saving the image at the end of the test
        // can succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Profile a = register("13900010001", "阿明");
        Profile b = register("13900010002", "小北");
        // The post's id is kept so that its comments and likes can be read straight from the
        // server.
        int feed = post(b, "北京的早晨", true);
        call("POST", "/feeds/" + feed + "/comments", "content=欢迎评论", b.getToken());
        MainActivity main = login(a).get();
        main.findViewById(R.id.tab_discover).performClick();
        // The feed loads asynchronously, so the test polls until the post's text is visible before
        // it taps its row.
        waitFor(() -> visibleTexts(main).contains("北京的早晨"));
        row(main.findViewById(R.id.list_view), "北京的早晨").performClick();

        SubActivity detail = next(main);
        waitFor(() -> visibleTexts(detail).contains("欢迎评论"));
        assertTrue(visibleTexts(detail).contains("评论 1"));
        // The like button toggles: the first tap makes the count 1 and puts the liker's nickname
        // in the server's like list, and the second tap brings the count back to 0.
        detail.findViewById(R.id.btn_like_content).performClick();
        waitFor(() -> visibleTexts(detail).contains("赞 1"));
        assertTrue(call("GET", "/feeds/" + feed + "/likes", null, null).contains("阿明"));
        detail.findViewById(R.id.btn_like_content).performClick();
        waitFor(() -> visibleTexts(detail).contains("赞 0"));

        detail.findViewById(R.id.btn_comment_content).performClick();
        // The emoji keyboard is opened and grid item 16 is picked. Its emoji is expected at the
        // start of the sent comment, in front of the typed text.
        detail.findViewById(R.id.kb_btn_emoji).performClick();
        ((GridView) detail.findViewById(R.id.kb_view_page)).performItemClick(null, 16, 16);
        ((EditText) detail.findViewById(R.id.kb_et_content)).append("早上好");
        detail.findViewById(R.id.kb_btn_send).performClick();
        waitFor(() -> visibleTexts(detail).contains("评论 2") && visibleTexts(detail).contains("\uD83D\uDC4D早上好"));
        // Tapping the user's own comment and confirming deletes it, so the count falls back to 1
        // and the server no longer lists the comment.
        row(detail.findViewById(R.id.rv_content_detail), "\uD83D\uDC4D早上好").performClick();
        confirm();
        waitFor(() -> visibleTexts(detail).contains("评论 1"));
        assertFalse(call("GET", "/feeds/" + feed + "/comments", null, null).contains("早上好"));

        detail.findViewById(R.id.iv_image_content).performClick();
        // The image viewer's pager is polled for, and then its first bitmap, so that the long
        // press acts on a loaded image.
        waitFor(() -> detail.findViewById(R.id.pager) != null);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        ImagePagerAdapter images = (ImagePagerAdapter) pager.getAdapter();
        waitFor(() -> images.getBitmap(0) != null);
        pager.getChildAt(0).performLongClick();
        // The first option of the long-press menu saves the image, which the toast confirms.
        pick(0);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        Profile a = register("13900010003", "阿空");
        int feed = post(a, "空评论", false);
        signIn(a);
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("feed_id", feed);
        // The detail screen is opened directly by feed id, without going through the feed list.
        SubActivity detail = screen(ContentDetailFragment.class, args);
        waitFor(() -> visibleTexts(detail).contains("空评论"));
        detail.findViewById(R.id.btn_comment_content).performClick();
        ((EditText) detail.findViewById(R.id.kb_et_content)).setText("   ");
        // A comment of only spaces is not sent: the input bar stays visible and the field is
        // cleared.
        detail.findViewById(R.id.kb_btn_send).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kv_bar).getVisibility());
        assertEquals("", ((EditText) detail.findViewById(R.id.kb_et_content)).getText().toString());
        ((EditText) detail.findViewById(R.id.kb_et_content)).setText(new String(new char[141]).replace('\0', '长'));
        // 141 characters is one over the 140 limit, so sending is refused with a toast.
        detail.findViewById(R.id.kb_btn_send).performClick();
        assertEquals("评论不可超过140字", ShadowToast.getTextOfLatestToast());
        // An always-true wait gives any request that is still pending a turn before the server's
        // comment list is checked to be empty.
        waitFor(() -> true);
        assertEquals("[]", json("GET", "/feeds/" + feed + "/comments", null, null).get("response").toString());
    }

    @Test
    public void feedPagesByTheLastPostRefreshesOnPullAndShowsFolloweesInTheFriendTab() {
        Profile a = register("13900010004", "阿页");
        Profile b = register("13900010005", "小页");
        // 21 posts are one more than a page of 20, so the oldest post falls on the second page.
        for (int i = 1; i <= 21; i++) post(b, "第" + i + "条", false);
        signIn(a);
        SubActivity discovery = screen(DiscoveryFragment.class, null);
        ListView list = (ListView) discovery.findViewById(R.id.list_view);
        // The newest post comes first, so the first page runs from post 21 down to post 2.
        waitFor(() -> feed(list).size() == 20);
        assertEquals("第21条", feed(list).get(0));
        assertEquals("第2条", feed(list).get(19));

        // Clicking the view of the last adapter position loads the next page, and post 1 then
        // appears at index 20.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(() -> feed(list).size() > 20);
        assertEquals("第1条", feed(list).get(20));

        // A pull after a new post reloads from the first page: post 22 is on top and the list
        // shrinks back to 20 items.
        post(b, "第22条", false);
        pull(list);
        waitFor(() -> "第22条".equals(feed(list).get(0)));
        assertEquals(20, feed(list).size());

        discovery.findViewById(R.id.rb_friend_discovery).performClick();
        // The friend tab shows its empty view while the signed-in user follows no one.
        waitFor(() -> discovery.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertTrue(feed(list).isEmpty());
        // The follow is made directly on the server with the signed-in account's token, and the
        // next pull fills the friend tab with the followee's posts.
        call("POST", "/users/" + a.getUserid() + "/followees", "followee=" + b.getUserid(), AccountManager.getInstance().getAccount().token);
        pull(list);
        waitFor(() -> feed(list).size() == 20);
        assertEquals("第22条", feed(list).get(0));
    }

    @Test
    public void ownPostIsDeletedOthersAreShieldedOrReported() {
        Profile a = register("13900010006", "阿删");
        Profile b = register("13900010007", "小删");
        int reported = post(b, "别人的帖子1", false);
        post(b, "别人的帖子2", false);
        int mine = post(a, "我的帖子", false);
        // The server refuses with 403 when a user tries to delete someone else's post.
        assertEquals(403, json("DELETE", "/feeds/" + mine, null, b.getToken()).get("code").getAsInt());
        signIn(a);
        SubActivity discovery = screen(DiscoveryFragment.class, null);
        View list = discovery.findViewById(R.id.list_view);
        waitFor(() -> visibleTexts(discovery).contains("我的帖子"));

        // On the user's own post, the first menu option deletes it: the row disappears and the
        // server answers 404 for it.
        row(list, "我的帖子").findViewById(R.id.iv_complain).performClick();
        pick(0);
        waitFor(() -> !visibleTexts(discovery).contains("我的帖子"));
        assertEquals(404, json("GET", "/feeds/" + mine, null, null).get("code").getAsInt());

        // On another user's post, the second menu option shields it and removes it from the list.
        row(list, "别人的帖子2").findViewById(R.id.iv_complain).performClick();
        pick(1);
        waitFor(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visibleTexts(discovery).contains("别人的帖子2"));

        // On another user's post, the first option opens the report form. Submitting without a
        // reason shows the reason prompt as a toast; with a reason chosen, the form closes and a
        // success toast is shown.
        row(list, "别人的帖子1").findViewById(R.id.iv_complain).performClick();
        pick(0);
        waitFor(() -> discovery.findViewById(R.id.rg_complain) != null);
        discovery.findViewById(R.id.btn_right).performClick();
        assertEquals(discovery.getString(R.string.complain_reason_title), ShadowToast.getTextOfLatestToast());
        ((RadioButton) discovery.findViewById(R.id.rb_complain_2)).setChecked(true);
        discovery.findViewById(R.id.btn_right).performClick();
        waitFor(() -> discovery.findViewById(R.id.rg_complain) == null);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

        // Once the reported post has been deleted on the server, a new report fails with a toast
        // and the form stays open.
        call("DELETE", "/feeds/" + reported, null, b.getToken());
        row(list, "别人的帖子1").findViewById(R.id.iv_complain).performClick();
        pick(0);
        waitFor(() -> discovery.findViewById(R.id.rg_complain) != null);
        ((RadioButton) discovery.findViewById(R.id.rb_complain_1)).setChecked(true);
        discovery.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "举报失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(discovery.findViewById(R.id.rg_complain) != null);
    }

    @Test
    public void aPostPublishedOnTheFriendTabRefillsThatTab() {
        Profile a = register("13900010008", "阿友");
        post(register("13900010009", "小陌"), "陌生人的帖子", false);
        signIn(a);
        SubActivity discovery = screen(DiscoveryFragment.class, null);
        ListView list = (ListView) discovery.findViewById(R.id.list_view);
        // The stranger's post is visible on the main tab, while the friend tab starts empty.
        waitFor(() -> feed(list).contains("陌生人的帖子"));
        discovery.findViewById(R.id.rb_friend_discovery).performClick();
        waitFor(() -> feed(list).isEmpty());
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("release_type", PublishFragment.RELEASE_TYPE_CONTENT);
        SubActivity publish = screen(PublishFragment.class, args);
        ((EditText) publish.findViewById(R.id.edit_text)).setText("我的新帖");
        publish.findViewById(R.id.btn_right).performClick();
        waitFor(() -> feed(list).contains("我的新帖"));
        // After the new post is published, the friend tab holds only the user's own post and not
        // the stranger's.
        assertEquals(Collections.singletonList("我的新帖"), feed(list));
    }

    @Test
    public void aDeletedPostOpenedByItsIdNeitherLikesNorShares() {
        Profile a = register("13900010010", "阿消");
        int feed = post(a, "删掉的帖子", false);
        call("DELETE", "/feeds/" + feed, null, a.getToken());
        signIn(a);
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("feed_id", feed);
        // A one-element array is used because a lambda can only capture effectively final locals,
        // and the screen is built inside the callback.
        SubActivity[] detail = new SubActivity[1];
        // The screen is built inside the callback that awaitEvent runs, so the wait covers the
        // ContentEvent that its load of the deleted post produces.
        awaitEvent(ContentEvent.class, () -> detail[0] = screen(ContentDetailFragment.class, args));
        // Like and share on a deleted post do nothing visible, and the screen stays open.
        detail[0].findViewById(R.id.btn_like_content).performClick();
        detail[0].findViewById(R.id.btn_share_content).performClick();
        assertFalse(detail[0].isFinishing());
    }

    @Test
    public void aReplyOpenedByItsLauncherIsPostedAndAFailedOneSaysSo() {
        Profile a = register("13900010011", "阿回");
        Profile b = register("13900010012", "小回");
        int feed = post(b, "回复我", false);
        // The comment id comes from the server's JSON reply and is used as the comment being
        // replied to.
        int comment = json("POST", "/feeds/" + feed + "/comments", "content=欢迎", b.getToken()).get("commentid").getAsInt();
        signIn(a);
        // launch() builds the reply screen's arguments, and with a comment and a nickname the text
        // field starts as "@nickname ".
        SubActivity reply = screen(ReleaseFragment.class, ReleaseFragment.launch(true, feed, comment, "小回").getArguments());
        assertTrue(visibleTexts(reply).contains("发表评论"));
        EditText text = (EditText) reply.findViewById(R.id.edit_text);
        assertEquals("@小回 ", text.getText().toString());
        text.append("早上好");
        reply.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 is the reply, after the original comment at index 0, and the server records the
        // replied-to nickname in referNickname.
        JsonObject posted = json("GET", "/feeds/" + feed + "/comments", null, null)
                .getAsJsonArray("response").get(1).getAsJsonObject();
        assertEquals("@小回 早上好", posted.get("content").getAsString());
        assertEquals("小回", posted.get("referNickname").getAsString());

        // This screen is opened with comment id -1 and no nickname. The post is deleted after the
        // screen opens, so sending fails with a toast and the screen keeps its text field.
        SubActivity again = screen(ReleaseFragment.class, ReleaseFragment.launch(true, feed, -1, null).getArguments());
        call("DELETE", "/feeds/" + feed, null, b.getToken());
        ((EditText) again.findViewById(R.id.edit_text)).setText("还在吗");
        again.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "评论失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(again.findViewById(R.id.edit_text));
    }

    /** Pulls the list down past its header, as a finger does. */
    private static void pull(ListView list) {
        // A drag from y=10 to y=600 over 100 ms of event time, followed by 1.5 s of main-looper
        // time so that delayed refresh work runs.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static List<String> feed(ListView list) {
        List<String> texts = new ArrayList<>();
        // The range skips the header and footer views, so only adapter items that hold Contents
        // are read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            texts.add(((Contents) list.getAdapter().getItem(i)).getContent());
        }
        return texts;
    }
}
