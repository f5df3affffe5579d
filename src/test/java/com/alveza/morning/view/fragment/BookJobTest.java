/*
 * Robolectric tests that drive a plan's book and article screens against the test server from
 * ServerTestBase. They cover streaming playback, the player bar and the home-tab indicator,
 * downloads on different networks, the local list, and opening an article. Static helpers open a
 * fragment inside SubActivity, find list rows and buttons by their visible text, register media
 * with ShadowMediaPlayer so it can be played, and set the active network. Playback state lives in
 * the MediaPlayerManager singleton, and the tests read it after each click. The streams and files
 * the tests use tie the books to file ids: book-1 is 小王子, book-2 is 夜航西飞 and book-3 is 月亮和六便士.
 */
package com.alveza.morning.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Media;
import com.alveza.morning.controller.event.SleepBookEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.FileDownLoader;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookJobTest extends ServerTestBase {

    /** a plan's page as AudioConponentView and ArticleView open it */
    static SubActivity open(Class<?> fragment, long planId, String title) {
        // The clazz and args extras built here are the same pair that listenToAPlansBooks expects
        // in the intent the home tab starts.
        Bundle args = new Bundle();
        args.putLong("plan_id", planId);
        args.putString("title", title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("clazz", fragment.getName()).putExtra("args", args);
        // setup() takes the activity through create, start and resume, so the fragment's view
        // exists on return; content loaded from the server still has to be waited for.
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    static SubActivity books() {
        // Opens plan 3's book list and waits on 小王子, so callers get a loaded list rather than an
        // empty one.
        SubActivity books = open(BookFragment.class, 3, "睡前听书");
        waitFor(() -> visibleTexts(books).contains("小王子"));
        return books;
    }

    /** the list row of a book, scrolled into view */
    static View row(SubActivity books, String name) {
        ListView list = (ListView) books.findViewById(R.id.list_view);
        // Searches the adapter rather than the visible children, so a book far down the list is
        // still found; items that are not Media are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Media && name.equals(((Media) item).getFilename())) {
                // setSelection scrolls to the row and idling lets the list lay it out. The child
                // index is then the adapter position minus the first visible position: position 7
                // with position 5 at the top is child 2.
                list.setSelection(i);
                idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** the play button of a book on the plan's page */
    static void clickPlay(View list, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose text contains the name, then climbs two parents to reach the
        // view that holds that book's btn, so it depends on the component layout nesting the title
        // that way.
        list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).findViewById(R.id.btn).performClick();
    }

    static void clickText(SubActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window and clicks the first match, so the wanted view must be the
        // first one carrying that text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static boolean playingShown(View row) {
        // A visible iv_cover on a row is what the tests read as that row showing its book as
        // playing.
        return row.findViewById(R.id.iv_cover).getVisibility() == View.VISIBLE;
    }

    static int icon(View view) {
        // Returns the resource id the image's drawable was created from, which lets tests tell the
        // play icon from the pause icon.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static void playable(String path) {
        // MediaInfo(1000, 0) gives the shadow player a one-second duration and no preparation
        // delay; a source not registered this way cannot be opened by the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void idle() {
        // Runs every task posted to the main looper, so UI updates caused by a click are applied
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all; any other value installs a connected
        // network of that ConnectivityManager type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    static void clearMusicDir() {
        // listFiles returns null when the directory is missing, and the loop treats that as empty.
        File[] files = new File(FileDir.getMusicDir()).listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
    }

    /** a new user, signed in, who joined the plan on the server and on the phone */
    public static void signInJoined(String phone, long planId, String planName) throws Exception {
        long uid = signIn(phone);
        // Joins the plan on the server with the new account's token, then saves an enabled Plan
        // row so the local database lists the plan too.
        call("POST", "/users/" + uid + "/plans/" + planId, "", AccountManager.getInstance().getAccount().token);
        Plan plan = new Plan();
        plan.setPlanId(planId);
        plan.setPlanName(planName);
        plan.setEnable(true);
        plan.save();
    }

    @Test
    public void listenToAPlansBooks() throws Exception {
        clearMusicDir();
        signInJoined("13800001111", 3, "早睡");
        // Only book-1's stream is registered here, so 小王子 is the book that can play from the
        // plan's page.
        playable(server.getBaseUrl() + "/files/book-1.mp3");
        Bundle args = new Bundle();
        // SleepDetailFragment receives the stored plan as a parcel alongside its id; the plan is
        // the row signInJoined saved.
        args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(3));
        args.putLong("plan_id", 3);
        SubActivity books = Robolectric.buildActivity(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubActivity.class).putExtra("clazz", SleepDetailFragment.class.getName()).putExtra("args", args)).setup().get();
        waitFor(() -> visibleTexts(books).containsAll(Arrays.asList("睡前听书", "小王子", "月亮和六便士")));

        // streams a book from the plan's page, then opens the plan's full list, where the bar below counts down
        clickPlay(books.findViewById(R.id.ll_components), "小王子");
        waitFor(() -> MediaPlayerManager.getInstance().isPlaying());
        clickText(books, "睡前听书");
        waitFor(() -> visibleTexts(books).containsAll(Arrays.asList("最热", "月亮和六便士")));
        assertTrue(playingShown(row(books, "小王子")));
        View bar = books.findViewById(R.id.play_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("小王子", ((TextView) bar.findViewById(R.id.tv_file_name)).getText().toString());
        TextView remaining = (TextView) bar.findViewById(R.id.tv_remain_time);
        // With the one-second media from playable, the remaining time reaches 00:00 and the seek
        // bar ends at progress 1.
        waitFor(() -> "00:00".equals(remaining.getText().toString()));
        assertEquals(1, ((SeekBar) bar.findViewById(R.id.play_bar)).getProgress());

        // the home tab shows what is playing and leads back to the books
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nowPlaying = main.findViewById(R.id.ll_playing_music);
        assertEquals(View.VISIBLE, nowPlaying.getVisibility());
        assertEquals("小王子", ((TextView) main.findViewById(R.id.tv_playing_name)).getText().toString());
        nowPlaying.performClick();
        // The now-playing click is checked through the intent it starts: it must reopen
        // BookFragment for plan 3 with its title.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BookFragment.class.getName(), next.getStringExtra("clazz"));
        assertEquals(3, next.getBundleExtra("args").getLong("plan_id"));
        assertEquals("睡前听书", next.getBundleExtra("args").getString("title"));

        // pause
        bar.findViewById(R.id.btn).performClick();
        // Idling applies the pause to the row before its cover is checked.
        idle();
        assertFalse(MediaPlayerManager.getInstance().isPlaying());
        assertFalse(playingShown(row(books, "小王子")));

        // download on a mobile network, then play from the phone
        row(books, "夜航西飞").findViewById(R.id.btn_operate).performClick();
        // Robolectric's default active network is a connected mobile one, so this download starts
        // with the not-Wi-Fi warning instead of being refused.
        assertTrue(ShadowToast.showedToast("当前不是WiFi网络"));
        waitFor(() -> ShadowToast.showedToast("下载成功"));
        assertEquals(R.drawable.bg_success, shadowOf(row(books, "夜航西飞").findViewById(R.id.btn_operate).getBackground()).getCreatedFromResId());
        // The file is saved in the music directory under the book's file id with no extension, and
        // its FileInfo records source type 4.
        assertTrue(new File(FileDir.getMusicDir() + "book-2").length() > 0);
        assertEquals(4, StoreController.getInstance().getFileInfoByFileId("book-2").getSrcType());
        // The local tab lists only books present on the phone, so 月亮和六便士, never downloaded, drops
        // out.
        books.findViewById(R.id.rb_local).performClick();
        idle();
        assertFalse(visibleTexts(books).contains("月亮和六便士"));
        // The local path must be registered on its own, because the shadow player matches data
        // sources by exact path.
        playable(FileDir.getMusicDir() + "book-2");
        row(books, "夜航西飞").findViewById(R.id.btn).performClick();
        idle();
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
        assertEquals("book-2", MediaPlayerManager.getInstance().getPlayingFileId());
        assertEquals("夜航西飞", ((TextView) bar.findViewById(R.id.tv_file_name)).getText().toString());
        // Presses the bar's button once more, the same button that paused playback earlier.
        bar.findViewById(R.id.btn).performClick();
    }

    @Test
    public void aLatePageOfTheNewestTabStaysOutOfTheLocalList() {
        clearMusicDir();
        SubActivity books = books();
        // Both tab clicks run inside awaitEvent with SleepBookEvent, so the newest tab's page
        // comes back only after the local tab is chosen. With the music directory empty, the local
        // list must still be without 小王子.
        awaitEvent(SleepBookEvent.class, () -> {
            books.findViewById(R.id.rb_newest).performClick();
            books.findViewById(R.id.rb_local).performClick();
        });
        idle();
        assertFalse(visibleTexts(books).contains("小王子"));
    }

    @Test
    public void readAnArticle() {
        // Plan 1's article list; the article opens in a BrowserActivity built from the intent the
        // list starts.
        SubActivity articles = open(ArticleListFragment.class, 1, "阅读推荐");
        waitFor(() -> visibleTexts(articles).contains("早起的五个小技巧"));
        assertTrue(visibleTexts(articles).contains("为什么早起的人更高效"));
        ListView list = (ListView) articles.findViewById(R.id.list_view);
        // Only laid-out children are checked, and the child index is passed as both position and
        // id to performItemClick.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && "早起的五个小技巧".equals(title.getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Intent intent = shadowOf(articles).getNextStartedActivity();
        // The started intent is replayed into a real BrowserActivity so that its WebView's last
        // URL and its title can be read.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals(server.getBaseUrl() + "/h5/article?id=101",
                shadowOf((WebView) page.findViewById(R.id.wv_browser)).getLastLoadedUrl());
        assertTrue(visibleTexts(page).contains("早起的五个小技巧"));
    }

    @Test
    public void playerStates() {
        // book-2 is not registered, which makes 夜航西飞 the stream that cannot be opened at the end
        // of this test.
        playable(server.getBaseUrl() + "/files/book-1.mp3");
        playable(server.getBaseUrl() + "/files/book-3.mp3");
        SubActivity books = books();
        View bar = books.findViewById(R.id.play_view);

        // the row's button pauses and resumes the book it plays
        row(books, "小王子").findViewById(R.id.btn).performClick();
        waitFor(() -> MediaPlayerManager.getInstance().isPlaying());
        assertTrue(playingShown(row(books, "小王子")));
        // A second click on the same row pauses and the bar shows the play icon; a third click
        // resumes and the bar shows the pause icon.
        row(books, "小王子").findViewById(R.id.btn).performClick();
        idle();
        assertFalse(MediaPlayerManager.getInstance().isPlaying());
        assertFalse(playingShown(row(books, "小王子")));
        assertEquals(R.drawable.selector_book_play_bg, icon(bar.findViewById(R.id.btn)));
        row(books, "小王子").findViewById(R.id.btn).performClick();
        idle();
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
        assertTrue(playingShown(row(books, "小王子")));
        assertEquals(R.drawable.selector_book_pause_bg, icon(bar.findViewById(R.id.btn)));

        // another book stops the first
        row(books, "月亮和六便士").findViewById(R.id.btn).performClick();
        // Starting book-3 changes the playing file id; the wait also requires playback before it
        // checks that 小王子's row lost its cover.
        waitFor(() -> "book-3".equals(MediaPlayerManager.getInstance().getPlayingFileId())
                && MediaPlayerManager.getInstance().isPlaying());
        assertFalse(playingShown(row(books, "小王子")));
        assertTrue(playingShown(row(books, "月亮和六便士")));

        // the end of the book stops the bar and the home tab no longer shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MediaPlayerManager.getInstance().isPlaying());
        assertTrue(MediaPlayerManager.getInstance().isFinish());
        assertFalse(playingShown(row(books, "月亮和六便士")));
        assertEquals(R.drawable.selector_book_play_bg, icon(bar.findViewById(R.id.btn)));
        // Sets the account's user id to 7 before the home tab opens; its now-playing row must be
        // gone because the book has finished.
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.ll_playing_music).getVisibility());

        // a stream the player can't open plays nothing
        row(books, "夜航西飞").findViewById(R.id.btn).performClick();
        // Half a second of looper time lets the failed open run; afterwards nothing may be
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(MediaPlayerManager.getInstance().isPlaying());
    }

    @Test
    public void downloadPaths() throws Exception {
        clearMusicDir();
        SubActivity books = books();

        // no network: nothing is fetched
        network(-1);
        row(books, "小王子").findViewById(R.id.btn_operate).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        row(books, "小王子").findViewById(R.id.btn).performClick();
        // The download button and the play button are both refused with a toast, hence two toasts,
        // an empty playing file id and no file.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", MediaPlayerManager.getInstance().getPlayingFileId());
        assertFalse(new File(FileDir.getMusicDir() + "book-1").exists());

        // Wi-Fi: no warning
        network(ConnectivityManager.TYPE_WIFI);
        // Toasts are reset so the checks that follow see only those from the Wi-Fi download.
        ShadowToast.reset();
        row(books, "小王子").findViewById(R.id.btn_operate).performClick();
        waitFor(() -> ShadowToast.showedToast("下载成功"));
        assertTrue(ShadowToast.showedToast("开始下载"));
        assertFalse(ShadowToast.showedToast("当前不是WiFi网络"));
        assertNotNull(StoreController.getInstance().getFileInfoByFileId("book-1"));

        // a failed download leaves no file and offers the download again
        FileDownLoader.downLoadMusic(server.getBaseUrl() + "/files/missing.mp3", "book-3");
        waitFor(() -> ShadowToast.showedToast("下载失败"));
        assertFalse(new File(FileDir.getMusicDir() + "book-3").exists());
        assertEquals(R.drawable.selector_download_btn, shadowOf(row(books, "月亮和六便士").findViewById(R.id.btn_operate).getBackground()).getCreatedFromResId());
        assertNull(StoreController.getInstance().getFileInfoByFileId("book-3"));

        // a file already complete on the phone counts as downloaded
        try (InputStream in = new URL(server.getBaseUrl() + "/files/book-3.mp3").openStream()) {
            // Files.copy fails when the target exists; the assertion above has already shown that
            // book-3 is absent.
            Files.copy(in, new File(FileDir.getMusicDir() + "book-3").toPath());
        }
        ShadowToast.reset();
        // With the complete file already present, pressing download reports success and records
        // the file info.
        row(books, "月亮和六便士").findViewById(R.id.btn_operate).performClick();
        waitFor(() -> ShadowToast.showedToast("下载成功"));
        assertNotNull(StoreController.getInstance().getFileInfoByFileId("book-3"));

        // the downloaded books can be deleted from the phone
        books.findViewById(R.id.rb_local).performClick();
        idle();
        row(books, "小王子").findViewById(R.id.btn_operate).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileDir.getMusicDir() + "book-1").exists());
        assertNull(StoreController.getInstance().getFileInfoByFileId("book-1"));
        assertFalse(visibleTexts(books).contains("小王子"));
        assertTrue(visibleTexts(books).contains("月亮和六便士"));
    }
}
