/*
 * Exercises chat end to end against the test server. The app signs in and connects through
 * ChatManager, while each Friend opens its own PomeloClient connection as the other user, enters
 * under that user's im id, sends through the chat route and records the text of each onChat event.
 * Tests drive the main tab, the user homepage and ChatActivity with Robolectric. They read results
 * from the chat adapter through contents and item, from the local message store through stored and
 * message, and from a Friend's received list. Some tests move Constants.CHAT_PORT or HTTP_BASE to
 * an address the app cannot use, to produce offline and failed states.
 */
package com.alveza.morning.view.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alveza.im.DB.DBInterface;
import com.alveza.im.DB.entity.MessageEntity;
import com.alveza.im.bean.ImMessage;
import com.alveza.im.config.Constants;
import com.alveza.im.mamager.ChatManager;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.adapter.ChatAdapter;
import com.alveza.morning.view.adapter.ChatListAdapter;
import com.alveza.morning.view.fragment.RemindFragment;
import com.alveza.morning.view.fragment.UserHomepageFragment;
import com.netease.pomelo.DataCallBack;
import com.netease.pomelo.PomeloClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: private chat between the app's user and a second user acting through a raw chat client. */
public class ChatJobTest extends ServerTestBase {

    /**
     * Friends are added while a test runs and are all disconnected afterwards. A copy-on-write
     * list allows that iteration even if another thread adds to it meanwhile.
     */
    private final List<PomeloClient> clients = new CopyOnWriteArrayList<>();

    /**
     * Disconnects every Friend connection so that none stays entered into the next test.
     */
    @After
    public void endFriends() {
        for (PomeloClient c : clients) {
            c.disconnect();
        }
    }

    @Test
    public void messagesGoBothWaysAndTheTabCountsUnread() throws Exception {
        Profile me = signIn(register("13950070001", "小明"));
        Profile other = register("13950070004", "小红");
        Friend friend = new Friend(other.getImid());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits for the app's chat connection first, since a message sent while
        // disconnected takes the failed path covered by the second test.
        waitFor(() -> ChatManager.getInstance().isConnected());

        // the friend's home page, its chat button opens the chat
        Bundle args = new Bundle();
        args.putInt("user_id", other.getUserid());
        // The user's homepage is started through ActivityUtils. The intent it issues is taken from
        // MainActivity's shadow and built into a SubActivity.
        ActivityUtils.startFragment(main.get(), UserHomepageFragment.class.getName(), args);
        SubActivity home = Robolectric.buildActivity(SubActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> visibleTexts(home).contains("小红"));
        home.findViewById(R.id.tv_msg).performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("小红", ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());

        ((EditText) chat.get().findViewById(R.id.chat_content)).setText("早上好");
        chat.get().findViewById(R.id.chat_send).performClick();
        waitFor(() -> friend.received.contains("早上好"));
        // The sent message is stored as one row under the friend's im id, and the test waits until
        // its send status turns to 1. Status 2 is the failed state checked in the next test.
        waitFor(() -> stored(other.getImid()).size() == 1 && stored(other.getImid()).get(0).getSendStatus() == 1);
        assertEquals(me.getImid(), stored(other.getImid()).get(0).getSendId());
        // The chat is torn down before the friend answers, so both answers arrive with no chat
        // open and are counted as unread.
        chat.pause().stop().destroy();

        // the friend answers: the message tab lists the chat with its unread count
        friend.send(me.getImid(), "你也早 http://example.com/a");
        friend.send(me.getImid(), "起床了吗");
        ListView tab = (ListView) main.get().findViewById(R.id.lv_chat_message);
        ChatListAdapter rows = (ChatListAdapter) tab.getAdapter();
        // Both answers fold into one conversation row, with an unread count of 2 and the later
        // message as its last text.
        waitFor(() -> rows.getCount() == 1 && rows.getItem(0).getUnread() == 2);
        View row = rows.getView(0, null, tab);
        assertEquals("小红", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("起床了吗", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_unread_num)).getText().toString());

        // opening it shows the conversation in order; a link in a message opens the browser
        tab.performItemClick(row, 0, 0);
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        ChatActivity open = chat.get();
        // Three items appear: the message sent from the app, followed by the two answers in the
        // order they were sent.
        waitFor(() -> contents(open).size() == 3);
        assertEquals("[早上好, 你也早 http://example.com/a, 起床了吗]", contents(open).toString());
        TextView left = (TextView) item(open, 1).findViewById(R.id.chat_item_left_text);
        Spanned text = (Spanned) left.getText();
        // The URL inside the received text became a clickable span. Clicking it starts an activity
        // whose data is exactly that URL.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(left);
        assertEquals("http://example.com/a", shadowOf(open).getNextStartedActivity().getDataString());

        // a message arriving while the chat is open shows at once
        friend.send(me.getImid(), "我起来了");
        waitFor(() -> contents(open).size() == 4);

        // leaving the chat clears the unread count, here and on the server
        chat.pause().stop().destroy();
        // Closing the chat resets the unread count both on the row and in the server's contacts
        // JSON, and the row then hides its badge.
        waitFor(() -> rows.getItem(0).getUnread() == 0
                && call("GET", "/im/users/" + me.getImid() + "/contacts", null, null).contains("\"unread\":0"));
        assertEquals(View.GONE, rows.getView(0, null, tab).findViewById(R.id.tv_unread_num).getVisibility());
        // The store now holds all four messages: one sent and three received.
        assertEquals(4, stored(other.getImid()).size());
    }

    @Test
    public void keepAliveConnectsWhenTheServerIsBackAndAFailedMessageIsResent() throws Exception {
        Profile me = signIn(register("13950070002", "小明"));
        Friend friend = new Friend(register("13950070005", "小红").getImid());
        friend.send(me.getImid(), "在吗");
        // the chat server can't be reached when the app starts
        int port = Constants.CHAT_PORT;
        // Port 0 asks the OS for a free port. Closing the socket at the end of the try leaves
        // nothing listening there, so the app's chat connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.CHAT_PORT = closed.getLocalPort();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChatActivity chat = openFirstChat(main);
        // The message sent before start-up is shown, although the chat server is unreachable.
        waitFor(() -> contents(chat).equals(Collections.singletonList("在吗")));
        assertFalse(ChatManager.getInstance().isConnected());

        // sent while disconnected: shown and stored as failed
        ((EditText) chat.findViewById(R.id.chat_content)).setText("收到吗");
        chat.findViewById(R.id.chat_send).performClick();
        // Item 1 is the new message. Status 2 marks it failed in the adapter, shows its resend
        // button, and is the status stored as well.
        waitFor(() -> ((ImMessage) adapter(chat).getItem(1)).getSendStatus() == 2);
        assertEquals(View.VISIBLE, item(chat, 1).findViewById(R.id.chat_item_resend).getVisibility());
        assertEquals(2, (int) message("收到吗").getSendStatus());
        // This message arrives while the app is offline and is expected to appear only after
        // reconnection.
        friend.send(me.getImid(), "我先走了");

        // the keep-alive (an alarm to ChatConnectedCheckReceiver, which schedules the next, and a timer) logs in
        // once the server is back; the open chat then fetches what came meanwhile
        ShadowAlarmManager alarms = shadowOf((AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE));
        // The keep-alive is the next scheduled alarm, and its PendingIntent's saved action is
        // compared with a fixed action string.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("cn.lyl.alarm", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Firing the alarm runs its receiver. Waiting for a next alarm different from the fired
        // one shows the chain rescheduled itself.
        alarms.fireAlarm(alarm);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm() != alarm);
        // The real port returns only after the chain is confirmed, so the login that follows comes
        // from the keep-alive. The wait here is given 30000 instead of the plain waitFor.
        Constants.CHAT_PORT = port;
        waitFor(() -> contents(chat).contains("我先走了"), 30000);
        assertTrue(ChatManager.getInstance().isConnected());

        // resend
        item(chat, 1).findViewById(R.id.chat_item_resend).performClick();
        waitFor(() -> friend.received.contains("收到吗"));
        waitFor(() -> message("收到吗").getSendStatus() == 1);

        // a dropped connection (the account logged in elsewhere) comes back too
        new Friend(me.getImid());
        waitFor(() -> !ChatManager.getInstance().isConnected());
        waitFor(() -> ChatManager.getInstance().isConnected(), 30000);

        // logout ends the chat and its keep-alive
        AccountManager.getInstance().logout();
        assertFalse(ChatManager.getInstance().isConnected());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void messagesReceivedOfflineAreCountedAndOlderOnesPageIn() throws Exception {
        Profile me = signIn(register("13950070003", "小明"));
        Friend friend = new Friend(register("13950070006", "小红").getImid());
        // Thirty messages are sent before the app starts, and all of them are counted unread on
        // the single conversation row.
        for (int i = 1; i <= 30; i++) {
            friend.send(me.getImid(), "消息" + i);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView tab = (ListView) main.get().findViewById(R.id.lv_chat_message);
        ChatListAdapter rows = (ChatListAdapter) tab.getAdapter();
        waitFor(() -> rows.getCount() == 1);
        assertEquals(30, rows.getItem(0).getUnread());
        assertEquals("消息30", rows.getItem(0).getLastMessage());

        ChatActivity chat = openFirstChat(main);
        // The chat first shows the newest 25, which are messages 6 to 30, since 30 - 25 + 1 = 6.
        waitFor(() -> adapter(chat).getCount() == 25);
        assertEquals("消息6", contents(chat).get(0));
        // A pull-to-refresh loads the older five, giving messages 1 to 30 in order.
        chat.onRefresh();
        waitFor(() -> adapter(chat).getCount() == 30);
        assertEquals("消息1", contents(chat).get(0));
        assertEquals("消息30", contents(chat).get(29));
    }

    @Test
    public void aNewContactsMessageFromWhileOfflineShowsAndItsReminderLinkOpensTheReminder() throws Exception {
        Profile me = signIn(register("13950070007", "小明"));
        new Friend(register("13950070008", "小刚").getImid()).send(me.getImid(), "早");
        Profile other = register("13950070009", "小红");
        // The test starts offline the same way as the keep-alive test, with the chat port pointing
        // where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.CHAT_PORT = closed.getLocalPort();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView tab = (ListView) main.get().findViewById(R.id.lv_chat_message);
        // Waits until the first friend's conversation is listed and the store holds the contact
        // for the user's own im id, the same readiness check that openFirstChat makes.
        waitFor(() -> tab.getAdapter().getCount() == 1 && DBInterface.instance().getByContactUuid(me.getImid()) != null);
        // a user the app hasn't met writes while it is offline; the chat opened from that user's page shows it
        new Friend(other.getImid()).send(me.getImid(), "<a href=\"xrk://remind/home\">设个提醒</a>");
        // The chat is opened directly with the sender's im id, name, avatar and the user's own im
        // id rather than from a list row. The chat alone then shows the message sent while
        // offline.
        ChatActivity.launch(main.get(), other.getImid(), "小红", 0, "", other.getAvatar(), me.getImid());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> contents(chat).size() == 1);
        TextView left = (TextView) item(chat, 0).findViewById(R.id.chat_item_left_text);
        Spanned text = (Spanned) left.getText();
        // a tap runs the first clickable span under the finger
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(left);
        // The anchor's link opens RemindFragment in a SubActivity, as its clazz extra shows.
        assertEquals(RemindFragment.class.getName(), shadowOf(chat).getNextStartedActivity().getStringExtra("clazz"));
    }

    @Test
    public void aFailedPullForOlderMessagesCanBeTriedAgain() throws Exception {
        Profile me = signIn(register("13950070010", "小明"));
        new Friend(register("13950070011", "小红").getImid()).send(me.getImid(), "在吗");
        ChatActivity chat = openFirstChat(Robolectric.buildActivity(MainActivity.class).setup());
        waitFor(() -> contents(chat).size() == 1);
        // Redirects HTTP to a local address so that the pull below fails with the toast it waits
        // for.
        Constants.HTTP_BASE = "http://127.0.0.1:9";
        chat.onRefresh();
        waitFor(() -> "没能获取更多的消息".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the list's private mEnablePullRefresh flag, read by reflection, is
        // still true, so the user can pull again.
        assertTrue(ReflectionHelpers.<Boolean>getField(chat.findViewById(R.id.chat_list_view), "mEnablePullRefresh"));
    }

    @Test
    public void aSecureLinkAfterSpacesOpensAsWritten() throws Exception {
        Profile me = signIn(register("13950070012", "小明"));
        // Two spaces separate the word from an https URL.
        new Friend(register("13950070013", "小红").getImid()).send(me.getImid(), "看看  https://example.com/b");
        ChatActivity chat = openFirstChat(Robolectric.buildActivity(MainActivity.class).setup());
        waitFor(() -> adapter(chat).getCount() == 1);
        TextView left = (TextView) item(chat, 0).findViewById(R.id.chat_item_left_text);
        Spanned text = (Spanned) left.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // The span covers exactly the URL, starting after the spaces, and its click opens that
        // same URL.
        assertEquals("https://example.com/b", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(left);
        assertEquals("https://example.com/b", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    /* ---------------- helpers ---------------- */

    private static ChatActivity openFirstChat(ActivityController<MainActivity> main) {
        // Waits until the tab has a row and the store has the contact for the user's own im id. It
        // then clicks row 0 with a null view and builds the ChatActivity the click started.
        ListView tab = (ListView) main.get().findViewById(R.id.lv_chat_message);
        String myUuid = AccountManager.getInstance().getAccount().imid;
        waitFor(() -> tab.getAdapter().getCount() > 0 && DBInterface.instance().getByContactUuid(myUuid) != null);
        tab.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Searches every stored message for an exact content match and returns the first one found.
     * When nothing matches, the test fails.
     */
    private static MessageEntity message(String content) {
        for (MessageEntity m : DBInterface.instance().loadAllMessage()) {
            if (m.getContent().equals(content)) {
                return m;
            }
        }
        throw new AssertionError("not stored: " + content);
    }


    /**
     * Returns the history stored for one session, for which the tests pass the other user's im id.
     */
    private static List<MessageEntity> stored(String session) {
        return DBInterface.instance().getHistoryMsg(session, 0, 100);
    }

    private static ChatAdapter adapter(ChatActivity chat) {
        // ListView wraps its adapter once header or footer views are added, so the ChatAdapter is
        // unwrapped from the HeaderViewListAdapter.
        ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
        return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> contents(ChatActivity chat) {
        // Collects the message texts in adapter order, which tests compare as a list or through
        // its toString.
        List<String> out = new java.util.ArrayList<>();
        ChatAdapter a = adapter(chat);
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((ImMessage) a.getItem(i)).getContent());
        }
        return out;
    }

    private static View item(ChatActivity chat, int i) {
        // Builds a fresh row for position i with no view to reuse, so its contents reflect the
        // current item.
        return adapter(chat).getView(i, null, (ListView) chat.findViewById(R.id.chat_list_view));
    }

    /** the other user's device: a chat connection of its own */
    private class Friend {
        /**
         * Holds the text of each onChat event, read from body.payload.msg.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        final PomeloClient client = new PomeloClient(server.getChatHost(), server.getChatPort());

        /**
         * Connects, listens for onChat, then enters under the given im id. The enter request must
         * answer with code 200.
         */
        Friend(String uid) throws Exception {
            clients.add(client);
            client.connect();
            client.on("onChat", e -> received.add(e.getMessage().optJSONObject("body").optJSONObject("payload").optString("msg")));
            request(ChatManager.ROUTE_ENTER, new JSONObject().put("uid", uid));
        }

        void send(String target, String content) throws Exception {
            // target is the receiving user's im id.
            request(ChatManager.ROUTE_SEND, new JSONObject().put("target", target).put("content", content));
        }

        private void request(String route, JSONObject body) {
            // A one-element array lets the callback lambda store the answer. The request waits
            // until the answer arrives and fails, with the whole answer as the message, unless its
            // code is 200.
            JSONObject[] answer = new JSONObject[1];
            client.request(route, body, (DataCallBack) msg -> answer[0] = msg);
            waitFor(() -> answer[0] != null);
            assertEquals(answer[0].toString(), 200, answer[0].optInt("code"));
        }
    }
}
