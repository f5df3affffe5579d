package com.alveza.morning.view.fragment;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alveza.morning.R;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.adapter.ImagePagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DiscoveryJobTest extends SocialTestBase {

    @Test
    public void userOpensAPostLikesCommentsAndSavesItsImage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User a = register("阿明");
        User b = register("小北");
        int feed = post(b, "北京的早晨", true);
        call("POST", "/feeds/" + feed + "/comments", b.token, "content=欢迎评论");
        MainActivity main = login(a);
        main.findViewById(R.id.tab_discover).performClick();
        waitFor(() -> visibleTexts(main).contains("北京的早晨"));
        row(main.findViewById(R.id.list_view), "北京的早晨").performClick();

        SubActivity detail = next(main);
        waitFor(() -> visibleTexts(detail).contains("欢迎评论"));
        assertTrue(visibleTexts(detail).contains("评论 1"));
        detail.findViewById(R.id.btn_like_content).performClick();
        waitFor(() -> visibleTexts(detail).contains("赞 1"));
        assertTrue(call("GET", "/feeds/" + feed + "/likes", null, null).toString().contains("阿明"));
        detail.findViewById(R.id.btn_like_content).performClick();
        waitFor(() -> visibleTexts(detail).contains("赞 0"));

        detail.findViewById(R.id.btn_comment_content).performClick();
        ((EditText) detail.findViewById(R.id.kb_et_content)).setText("早上好");
        detail.findViewById(R.id.kb_btn_emoji).performClick();
        ((GridView) detail.findViewById(R.id.kb_view_page)).performItemClick(null, 16, 16);
        detail.findViewById(R.id.kb_btn_send).performClick();
        waitFor(() -> visibleTexts(detail).contains("评论 2"));
        row(detail.findViewById(R.id.rv_content_detail), "\uD83D\uDC4D早上好").performClick();
        confirm();
        waitFor(() -> visibleTexts(detail).contains("评论 1"));
        assertFalse(call("GET", "/feeds/" + feed + "/comments", null, null).toString().contains("早上好"));

        detail.findViewById(R.id.iv_image_content).performClick();
        waitFor(() -> detail.findViewById(R.id.pager) != null);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        ImagePagerAdapter images = (ImagePagerAdapter) pager.getAdapter();
        waitFor(() -> images.getBitmap(0) != null);
        pager.getChildAt(0).performLongClick();
        pick(0);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        User a = register("阿空");
        int feed = post(a, "空评论", false);
        signIn(a);
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("feed_id", feed);
        SubActivity detail = screen(ContentDetailFragment.class, args);
        waitFor(() -> visibleTexts(detail).contains("空评论"));
        detail.findViewById(R.id.btn_comment_content).performClick();
        ((EditText) detail.findViewById(R.id.kb_et_content)).setText("   ");
        detail.findViewById(R.id.kb_btn_send).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kv_bar).getVisibility());
        assertEquals("", ((EditText) detail.findViewById(R.id.kb_et_content)).getText().toString());
        ((EditText) detail.findViewById(R.id.kb_et_content)).setText(new String(new char[141]).replace('\0', '长'));
        detail.findViewById(R.id.kb_btn_send).performClick();
        assertEquals("评论不可超过140字", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals("[]", call("GET", "/feeds/" + feed + "/comments", null, null).getAsJsonObject().get("response").toString());
    }
}
