/*
 * A Robolectric test of finding friends through the phone's address book, in which a small
 * ContentProvider answers contacts queries from a static table. The test drives the chat tab's
 * add-friend popup, the contacts list, following a user and opening their profile. Contacts.rows
 * is static, so the test fills it before registering the provider under the contacts authority.
 */
package com.alveza.morning.view.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.qrcodescan.CaptureActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactFriendsJobTest extends SocialTestBase {
    /** The phone's address book: contacts with _id, display_name, and one number each. */
    public static class Contacts extends ContentProvider {
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path starting with /contacts lists every row with ids counted from 1; any other
            // query is a phone-number lookup for one contact.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (int i = 0; i < rows.length; i++) c.addRow(new Object[]{i + 1, rows[i][0]});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The contact id is all the digits of the selection, counted from 1, so a selection
            // holding 2 returns rows[1]'s number. Any other digits in the selection would join
            // that number too.
            c.addRow(new Object[]{rows[Integer.parseInt(selection.replaceAll("\\D", "")) - 1][1]});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsWhoAreUsersAreListedAndFollowed() {
        Profile a = register("13900030001", "阿通");
        Profile b = register("13900030002", "小通");
        // 小通's number carries a +86 prefix, a space and a dash; an account of 13900030002 would
        // give +86 139-00030002. The list is expected to show the user by nickname and account,
        // and the unregistered 陌生人 not at all.
        Contacts.rows = new String[][]{{"通讯录小通", "+86 " + b.getAccount().substring(0, 3) + "-" + b.getAccount().substring(3)},
                {"陌生人", "138 8017 0001"}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = login(a).get();
        main.findViewById(R.id.tab_chat).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) f.getView().findViewById(R.id.btn_right).performClick();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_addFriend_popu).performClick();
        SubActivity add = next(main);
        assertTrue(visibleTexts(add).contains("添加好友"));
        add.findViewById(R.id.btn_scan_addfriend).performClick();
        // The scan button is checked only through the activity it starts, CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        add.findViewById(R.id.btn_mobile_address_addfriend).performClick();
        waitFor(() -> visibleTexts(add).contains("小通"));
        assertTrue(visibleTexts(add).containsAll(java.util.Arrays.asList("通讯录好友", b.getAccount(), "+关注")));
        assertFalse(visibleTexts(add).contains("陌生人"));
        View row = row(add.findViewById(R.id.list_view), "小通");
        row.findViewById(R.id.tv_follow).performClick();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The follow is confirmed on the server by reading b's followers until 阿通 appears.
        waitFor(() -> call("GET", "/users/" + b.getUserid() + "/followers", null, null).contains("阿通"));
        assertEquals("已关注", ((TextView) row(add.findViewById(R.id.list_view), "小通").findViewById(R.id.tv_follow)).getText().toString());

        row(add.findViewById(R.id.list_view), "小通").findViewById(R.id.uavatar).performClick();
        // Tapping the avatar opens the profile, which must now offer 取消关注 because a follows b.
        waitFor(() -> visibleTexts(add).contains("小通") && visibleTexts(add).contains("取消关注"));
    }
}
