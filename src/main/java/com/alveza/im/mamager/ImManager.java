/*
 * Bridges a chat account's local database, an HTTP backend and a live push connection. Each
 * instance is bound to one user uuid, and that uuid also selects which local database DBInterface
 * opens. Calls that change data write to the local database and to the server, and the UI reads
 * sessions, contacts and messages back from the database. login connects through ChatManager and
 * only then registers the push handlers, so incoming messages are saved, deduplicated and sent to
 * the chat and session listeners. Outgoing messages are stored first with a sending status and
 * then patched with the server's send time or a failed status when the remote call completes.
 */
package com.alveza.im.mamager;

import android.content.Context;
import android.text.TextUtils;

import com.netease.pomelo.DataEvent;
import com.netease.pomelo.DataListener;
import com.alveza.im.DB.DBInterface;
import com.alveza.im.DB.entity.MessageEntity;
import com.alveza.im.DB.entity.SessionEntity;
import com.alveza.im.DB.entity.UserEntity;
import com.alveza.im.DB.sp.LoginSp;
import com.alveza.im.LogWrapper;
import com.alveza.im.bean.ChatContacts;
import com.alveza.im.bean.ChatContactsDTO;
import com.alveza.im.bean.ChatMessage;
import com.alveza.im.bean.ChatMessageHttp;
import com.alveza.im.bean.ChatMessageList;
import com.alveza.im.bean.DefaultContact;
import com.alveza.im.bean.ImMessage;
import com.alveza.im.bean.RecentContact;
import com.alveza.im.bean.ResponseMessage;
import com.alveza.im.bean.User;
import com.alveza.im.bean.UserDTO;
import com.alveza.im.listener.HttpCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 1. fetch all contacts
 * 2. get userinfo by contactUuid
 * 3. fetch message by UUID
 */
public class ImManager {
    /**
     * Page size shared by fetchRecentContancts, which uses it as the session limit, and
     * fetchContactsHistoryMsg, which uses it for paging on both the server and the local database.
     */
    public static final int FetchSessionCount = 25;
    /**
     * Process-wide instance, replaced whenever getInstance is asked for a different uuid.
     */
    private static ImManager instance = null;
    /**
     * The static last* fields hold the time, content and sender of the last accepted onChat push,
     * so a push matching all three is dropped. Because they are static, this state lives on across
     * instances when the account changes.
     */
    private static String lastTime = "";
    private static String lastContent = "";
    private static String lastTargetId = "";
    /**
     * Set to the target of the last accepted push.
     */
    private static String currentTargetId = "";
    /**
     * The uuid of the logged-in user. It selects the database and is used as the sender or owner
     * in every request.
     */
    private String myuuid = null;
    private Context ctx;
    private LoginCallBack loginCallBack = null;
    private OnChatListener chatListener = null;
    private OnSessionListener sessionListener = null;
    private OnDisConnectListener disConnectListener = null;
    private OnConnectErrorListener connectErrorListener = null;

    /**
     * Does not open the database. getInstance and login call initDbHelp for this uuid before use.
     */
    public ImManager(Context ctx, String uuid) {
        this.myuuid = uuid;
        this.ctx = ctx;
    }

    /**
     * The instance is rebuilt when none exists or when fromUuid differs from the bound uuid, and
     * the database is switched to that uuid first. The check is repeated inside the lock so two
     * threads switching accounts at once build only one instance. fromUuid must not be null,
     * because equals is called on it. Listeners set on an earlier instance are not carried over.
     */
    public static ImManager getInstance(Context ctx, String fromUuid) {
        if (instance == null || !fromUuid.equals(instance.myuuid)) {
            synchronized (ImManager.class) {
                if (instance == null || !fromUuid.equals(instance.myuuid)) {
                    DBInterface.instance().initDbHelp(ctx, fromUuid);
                    instance = new ImManager(ctx, fromUuid);
                    LogWrapper.d("create a new im instance:" + instance.toString() + "," + fromUuid);
                }
            }
        }
        return instance;
    }

    /**
     * This stored callback is told about connects from every login call, including the reconnect
     * from checkStates, which passes no callback of its own.
     */
    public void setLoginCallBack(LoginCallBack callBack) {
        this.loginCallBack = callBack;
    }

    /**
     * On a successful connect, setListener registers the push handlers before either callback
     * runs. If the uuid is empty, both callbacks get onFail with no connection attempt. A failed
     * connect reaches only the callback passed in; the stored loginCallBack is not called.
     */
    public void login(LoginCallBack callback) {
        if (!TextUtils.isEmpty(myuuid)) {
            DBInterface.instance().initDbHelp(this.ctx, myuuid);
            ChatManager.getInstance().initClient(myuuid, new ChatManager.OnConnetListener() {
                @Override
                public void onSuccess() {
                    setListener();
                    if (loginCallBack != null) {
                        loginCallBack.onConnect();
                    }
                    if (callback != null) {
                        callback.onConnect();
                    }
                }

                @Override
                public void onFailed() {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        } else {
            if (loginCallBack != null) {
                loginCallBack.onFail();
            }
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * 将ssoid转换成uuid，使用本地存储
     *
     * @param ssoid    我的用户ssoid
     */
    public static void getChatUuid(final Context ctx, final String ssoid, String name, String avatar, String openid, final ChatUuidRequestListener callback) {
        // A uuid already cached for this ssoid in LoginSp is returned at once, with no network
        // call.
        final String loginUUid = LoginSp.getLoginUuid(ctx, ssoid);
        if (!TextUtils.isEmpty(loginUUid)) {
            if (callback != null) {
                callback.onSuccessUuid(loginUUid);
            }
        } else {
            // Only a non-empty uuid from the server is stored. The database is switched to that
            // uuid, the user row is written, and the ssoid-to-uuid mapping is saved so later calls
            // hit the cache. An empty uuid ends in onFail.
            HTTPManager.instance().requestChatUid(ssoid, "android-app", "vip", "", name, avatar, openid, new HttpCallBack<UserDTO>() {
                @Override
                public void onSuccess(UserDTO data) {
                    User httpUser = data.getUser();
                    UserEntity userEntity = new UserEntity();
                    userEntity.setUuid(httpUser.getUuid());
                    userEntity.setUpdateAt(httpUser.getUpdatedAt());
                    userEntity.setSource(httpUser.getSource());
                    userEntity.setAvatar(httpUser.getAvatar());
                    userEntity.setCityId(httpUser.getCity().getId());
                    userEntity.setCityName(httpUser.getCity().getName());
                    userEntity.setEmail(httpUser.getEmail());
                    userEntity.setMessage(httpUser.getMessage());
                    userEntity.setOpenId(httpUser.getOpenId());
                    userEntity.setSsoid("" + httpUser.getSsoId());
                    userEntity.setName(httpUser.getName());

                    if (!TextUtils.isEmpty(httpUser.getUuid())) {
                        DBInterface.instance().initDbHelp(ctx, httpUser.getUuid());
                        DBInterface.instance().insertOrUpdateUser(userEntity);
                        LoginSp.setLoginInfo(ctx, ssoid, userEntity.getUuid());
                        if (callback != null) {
                            callback.onSuccessUuid(httpUser.getUuid());
                        }
                    } else if (callback != null) {
                        callback.onFail();
                    }

                }

                @Override
                public void onFailed() {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        }
    }

    /**
     * 获取最近的联系人
     */
    public List<RecentContact> getRecentContancts(int limit) {
        // Sessions flagged isDelete == 1 (set by deleteSession) are left out. The unread count
        // adds local and server counts: 2 local and 3 offline give 5. A null load gives an empty
        // list, never null.
        List<RecentContact> rList;
        List<SessionEntity> sList = DBInterface.instance().loadAllSession(limit);
        if (sList == null) {
            rList = new ArrayList<>();
        } else {
            rList = new ArrayList<>();
            for (SessionEntity entity : sList) {
                if (entity.getIsDelete() != 1) {
                    RecentContact contact = new RecentContact();
                    contact.setAvatar(entity.getAvatar());
                    contact.setLastMessage(entity.getLatestMsgData());
                    contact.setLastMsgSendTime(entity.getLatestMsgSendTime());
                    contact.setUnread(entity.getLocalUnReadCount() + entity.getOfflineUnReadCount());
                    contact.setName(entity.getName());
                    contact.setSource(entity.getSource());
                    contact.setUuid(entity.getSessionKey());
                    rList.add(contact);
                }
            }
        }
        return rList;
    }

    /**
     * 获取用户所有联系人
     */
    public void fetchRecentContancts(final RecentContactCallBack listener) {
        LogWrapper.d("fetchRecentContancts");
        // Each returned contact is upserted, and then the result is read back from the database
        // with the FetchSessionCount limit, so the listener gets local state and soft-deleted
        // sessions stay hidden. listener must not be null.
        HTTPManager.instance().requestAllChatContacts(myuuid, new HttpCallBack<List<ChatContacts>>() {
            @Override
            public void onSuccess(List<ChatContacts> chatContacts) {
                for (ChatContacts contact : chatContacts) {
                    insertOrUpdateChatContact(contact);
                }
                listener.onSuccess(getRecentContancts(FetchSessionCount));
            }

            @Override
            public void onFailed() {
                listener.onFail();
            }
        });
    }

    /**
     * Writes one server contact as both a session row and a user row. With no unread message, an
     * empty preview is built, timed at the contact's updatedAt or, when that is empty, at the
     * current local time. Local unread is reset to 0 and the offline count is taken from the
     * server. The contact must have a city object.
     */
    private static void insertOrUpdateChatContact(ChatContacts contact) {
        ChatMessageHttp unread_message = contact.getUnreadMessage();
        if (unread_message == null) {
            unread_message = new ChatMessageHttp();
            unread_message.setContent("");
            if (!TextUtils.isEmpty(contact.getUpdatedAt())) {
                unread_message.setSendTime(contact.getUpdatedAt());
            } else {
                // The same timestamp pattern is used for send times elsewhere, so this preview
                // sorts with real messages.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                unread_message.setSendTime(sdf.format(new Date()));
            }
        }
        SessionEntity entity = new SessionEntity();
        entity.setAvatar(contact.getAvatar());
        entity.setSource(contact.getSourceText());
        entity.setName(contact.getName());
        entity.setLatestMsgData(unread_message.getContent());
        entity.setLatestMsgSendTime(unread_message.getSendTime());
        entity.setSessionKey(contact.getUuid());
        entity.setLocalUnReadCount(0);
        entity.setOfflineUnReadCount(contact.getUnread());
        DBInterface.instance().insertOrUpdateSession(entity, false);

        UserEntity userEntity = new UserEntity();
        userEntity.setUuid(contact.getUuid());
        userEntity.setUpdateAt(contact.getUpdatedAt());
        userEntity.setSource(contact.getSourceText());
        userEntity.setAvatar(contact.getAvatar());
        userEntity.setCityId(contact.getCity().getId());
        userEntity.setCityName(contact.getCity().getName());
        userEntity.setEmail(contact.getEmail());
        userEntity.setMessage(contact.getMessage());
        userEntity.setOpenId(contact.getOpenId());
        userEntity.setSsoid("" + contact.getSsoId());
        userEntity.setName(contact.getName());
        DBInterface.instance().insertOrUpdateUser(userEntity);
    }

    /**
     * 指定用户获取
     */
    public void fetchRecentContanctSigle(final String fromUuid, final String content, final String time, final RecentContactCallBack listener) {
        LogWrapper.d("fetchRecentContancts");
        // Asks for one contact related to a push from a sender not yet stored locally. The reply
        // is searched for an exact uuid match with fromUuid, and other contacts in the reply are
        // ignored.
        HTTPManager.instance().requestChatContactSingle(myuuid, fromUuid, new HttpCallBack<ChatContactsDTO>() {
            @Override
            public void onSuccess(ChatContactsDTO data) {
                ChatContacts targetContack = null;
                for (ChatContacts contact : data.getContacts()) {
                    if (contact.getUuid().equals(fromUuid)) {
                        targetContack = contact;
                        break;
                    }
                }
                if (targetContack == null) {
                    if (listener != null) {
                        // This calls the callback's own onFailed, which calls listener.onFail. The
                        // caller gets the same failure as a network error.
                        this.onFailed();
                    }
                } else {
                    // If the server has no unread message, the pushed content and time become the
                    // session preview so the new session still shows what arrived.
                    if (targetContack.getUnreadMessage() == null) {
                        targetContack.setUnreadMessage(new ChatMessageHttp());
                        targetContack.getUnreadMessage().setContent(content);
                        targetContack.getUnreadMessage().setSendTime(time);
                        targetContack.getUnreadMessage().setReceiveId(myuuid);
                        targetContack.getUnreadMessage().setSendId(fromUuid);
                    }

                    SessionEntity entity = new SessionEntity();
                    entity.setAvatar(targetContack.getAvatar());
                    entity.setSource(targetContack.getSourceText());
                    entity.setName(targetContack.getName());
                    entity.setLatestMsgData(targetContack.getUnreadMessage().getContent());
                    entity.setLatestMsgSendTime(targetContack.getUnreadMessage().getSendTime());
                    entity.setSessionKey(targetContack.getUuid());
                    entity.setLocalUnReadCount(0);
                    entity.setOfflineUnReadCount(targetContack.getUnread());
                    DBInterface.instance().insertOrUpdateSession(entity, false);

                    UserEntity userEntity = new UserEntity();
                    userEntity.setUuid(targetContack.getUuid());
                    userEntity.setUpdateAt(targetContack.getUpdatedAt());
                    userEntity.setSource(targetContack.getSourceText());
                    userEntity.setAvatar(targetContack.getAvatar());
                    userEntity.setCityId(targetContack.getCity().getId());
                    userEntity.setCityName(targetContack.getCity().getName());
                    userEntity.setEmail(targetContack.getEmail());
                    userEntity.setMessage(targetContack.getMessage());
                    userEntity.setOpenId(targetContack.getOpenId());
                    userEntity.setSsoid("" + targetContack.getSsoId());
                    userEntity.setName(targetContack.getName());
                    DBInterface.instance().insertOrUpdateUser(userEntity);
                    // Success is reported with a null list. Callers should re-read sessions
                    // instead of using the argument.
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed() {
                listener.onFail();
            }
        });
    }

    /**
     * 清除未读消息数
     */
    public void clearUnReadMessages(String targeruuid) {
        // Loads up to 9999 sessions, clears both unread counters on the matching one, and writes
        // the whole list back in one batch. The server is told with a null callback, so its result
        // is not observed. Nothing happens, locally or remotely, if the load returns null.
        List<SessionEntity> sList = DBInterface.instance().loadAllSession(9999);
        if (sList != null) {
            for (SessionEntity entity : sList) {
                if (targeruuid.equals(entity.getSessionKey())) {
                    entity.setLocalUnReadCount(0);
                    entity.setOfflineUnReadCount(0);
                }
            }
            DBInterface.instance().batchInsertOrUpdateSession(sList);
            HTTPManager.instance().requestUpdateChatmsg(myuuid, targeruuid, null);
        }
    }

    /**
     * 按时间顺序获取聊天记录 (SORT)
     */
    public List<ImMessage> getHistoryMsgSort(String targetuuid, int offset, int limit) {
        // Names and avatars come from the local user table, so an empty list is returned until the
        // logged-in user is stored (see getChatUuid).
        UserEntity myContact = DBInterface.instance().getByContactUuid(myuuid);
        if (myContact == null) {
            return new ArrayList<ImMessage>();
        }
        List<ImMessage> ims;
        // offset and limit are passed straight to the database. fetchContactsHistoryMsg gives page
        // * FetchSessionCount as the offset.
        final List<MessageEntity> msgs = DBInterface.instance().getHistoryMsg(targetuuid, offset, limit);
        UserEntity contact = DBInterface.instance().getByContactUuid(targetuuid);
        ims = new ArrayList<>();
        for (MessageEntity msg : msgs) {
            ImMessage im = new ImMessage();
            // A message from me gets my avatar and name. Any other message gets the contact's, and
            // stays blank if the contact is not stored.
            if (msg.getSendId().equals(myContact.getUuid())) {
                im.setAvatar(myContact.getAvatar());
                im.setName(myContact.getName());
            } else if (contact != null) {
                im.setAvatar(contact.getAvatar());
                im.setName(contact.getName());
            }
            im.setContent(msg.getContent());
            im.setSelfUuid(myContact.getUuid());
            im.setSendTime(msg.getSendTime());
            im.setSendUuid(msg.getSendId());

            // Only two states reach the UI. Any status other than success, including the sending
            // status set by sendMessage, shows as failed.
            if (msg.getSendStatus() != ImMessage.MSG_SENDSTATUS_SENDSUCCECE) {
                im.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDFAIL);
            } else {
                im.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
            }
            // Status 1 means read. Own and fetched messages are written with 1, and live pushes
            // with 2 (see saveMessage), so only pushed messages show as unread.
            im.setRead(msg.getStatus() == 1);
            im.setTargetUuid(msg.getReceiveId());
            ims.add(im);
        }
        return ims;
    }

    /**
     * 发送消息，不需要userentity对象
     */
    public void sendMessage(String content, String targetUuid, String sendtime, final OnSendMsg onSendListener) {
        // sendtime is both the display time and, with targetUuid, the key sendMessage2Remote uses
        // to find this row again, so two sends to one target at the same sendtime would collide.
        LogWrapper.d("message send time:" + sendtime);
        MessageEntity msgentity = new MessageEntity();
        msgentity.setSendTime(sendtime);
        msgentity.setContent(content);
        msgentity.setSessionKey(targetUuid);
        msgentity.setDisplayType(1);
        msgentity.setMsgType(1);
        msgentity.setReceiveId(targetUuid);
        msgentity.setSendId(myuuid);
        // Stored before any network I/O, so the message shows at once and survives a failed send.
        msgentity.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDING);
        msgentity.setStatus(1);
        DBInterface.instance().insertOrUpdateMessage(msgentity);

        /** update session entity */
        SessionEntity entity = DBInterface.instance().getSession(targetUuid);
        if (entity != null) {
            entity.setLatestMsgData(content);
            entity.setLatestMsgSendTime(sendtime);
            entity.setSessionKey(targetUuid);
            DBInterface.instance().insertOrUpdateSession(entity, false);
        }
        /** send to remote */
        ChatMessage message = new ChatMessage();
        message.setSendTime(sendtime);
        message.setTargetUuid(targetUuid);
        message.setContent(content);
        message.setFromUuid(myuuid);
        sendMessage2Remote(message, onSendListener);

    }

    /**
     * 发送消息
     */
    private static void sendMessage2Remote(ChatMessage message, final OnSendMsg listener) {
        // These are captured because the row is looked up by the local send time once the server
        // answers, and the server may answer with a different time.
        final String localSendTime = message.getSendTime();
        final String targetUuid = message.getTargetUuid();
        String fromUuid = message.getFromUuid();
        ChatManager.getInstance().send(message, fromUuid, new ChatManager.OnSendListener() {
            @Override
            public void onSuccess(ChatMessage successMsg) {
                LogWrapper.d("send onSuccess:localSendTime=" + localSendTime);
                LogWrapper.d("send onSuccess:remoteSendTime=" + successMsg.getSendTime());
                // On success the row found by the old time gets the success status and the
                // server's time, and insertOrUpdateMessageByOldTime replaces it under the old key.
                // The listener receives both times so the UI can match its pending item. If the
                // row is gone, only an error is logged and the listener is not called.
                MessageEntity msg = DBInterface.instance().getMsg(targetUuid, localSendTime);
                if (msg != null) {
                    msg.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
                    msg.setSendTime(successMsg.getSendTime());
                    DBInterface.instance().insertOrUpdateMessageByOldTime(msg, localSendTime);
                    if (listener != null) {
                        listener.onSuccess(targetUuid, successMsg.getSendTime(), localSendTime);
                    }
                } else {
                    LogWrapper.e("Send error");
                }
            }

            @Override
            public void onFailed(ChatMessage failMsg) {
                LogWrapper.d("send onFailed:localSendTime=" + localSendTime);
                // On failure the row keeps its local time and is marked failed, which
                // getHistoryMsgSort shows as failed.
                MessageEntity msg = DBInterface.instance().getMsg(targetUuid, localSendTime);
                if (msg != null) {
                    msg.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDFAIL);
                    DBInterface.instance().insertOrUpdateMessage(msg);
                    if (listener != null) {
                        listener.onFail(targetUuid, localSendTime);
                    }
                }
            }
        });
    }

    /**
     * 设置监听器
     */
    public void setChatListener(final OnChatListener _chatListener) {
        // Listeners are kept on this instance only. Listeners set before getInstance switches
        // accounts stay on the old instance.
        chatListener = _chatListener;
        LogWrapper.d("setChatListener:" + this + "," + _chatListener);
    }

    public void setSessionListener(OnSessionListener _sessionListener) {
        sessionListener = _sessionListener;
    }

    public void setDisConnectListener(OnDisConnectListener _disConnectListener) {
        disConnectListener = _disConnectListener;
    }

    public void setConnectErrorListener(OnConnectErrorListener _connectErrorListener) {
        connectErrorListener = _connectErrorListener;
    }

    /**
     * 设置消息接收监听
     */
    private void setListener() {
        // Registered only after a successful connect in login. Each onChat push must carry
        // body.payload with from, msg, time and target. If any is missing, the JSONException is
        // printed and the push is dropped.
        ChatManager.getInstance().setOnPomeloListener("onChat", new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                JSONObject message = event.getMessage();
                try {
                    JSONObject body = message.getJSONObject("body");
                    JSONObject payload = body.getJSONObject("payload");
                    final String from = payload.getString("from");
                    final String content = payload.getString("msg");
                    final String time = payload.getString("time");
                    String target = payload.getString("target");
                    // A push is dropped only when time, content and sender all match the last
                    // accepted one. For example, a repeat of (t, "hi", A) is skipped, but (t,
                    // "hi", B) is accepted.
                    if (!lastTime.equals(time) || !lastContent.equals(content) || !lastTargetId.equals(from)) {
                        lastTime = time;
                        // This stays as written, as do the other two fields, because
                        // payload.getString returns a non-null string.
                        lastContent = TextUtils.isEmpty(content) ? "" : content;
                        lastTargetId = from;
                        currentTargetId = target;
                        /** store message to db */
                        saveMessage(target, from, content, time);

                        /** check user local or not */
                        final UserEntity contact = DBInterface.instance().getByContactUuid(from);
                        /** update session entity */
                        updateSession(contact, from, content, time);

                        // The chat and session listeners are told here only for senders already
                        // stored. For unknown senders, updateSession notifies the session listener
                        // instead and fetches the contact.
                        if (contact != null) {
                            LogWrapper.d(contact.getName());
                            ImMessage imMessage = new ImMessage();
                            imMessage.setSendUuid(from);
                            imMessage.setTargetUuid(target);
                            imMessage.setSendTime(time);
                            imMessage.setSelfUuid(myuuid);
                            imMessage.setContent(content);
                            imMessage.setAvatar(contact.getAvatar());
                            imMessage.setName(contact.getName());
                            imMessage.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
                            imMessage.setRead(false);
                            if (chatListener != null) {
                                chatListener.onMessage(imMessage);
                            }
                            if (sessionListener != null) {
                                sessionListener.onSession(from);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ChatManager.getInstance().setOnPomeloListener("disconnect", new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                if (disConnectListener != null) {
                    disConnectListener.onDisConnect();
                }
            }
        });
    }

    /**
     * The session key is the sender, so a pushed message goes into the conversation with that
     * sender. Status 2 marks it unread for getHistoryMsgSort.
     */
    private void saveMessage(String target, String from, String content, String time) {
        MessageEntity mEntity = new MessageEntity();
        mEntity.setSessionKey(from);
        mEntity.setSendTime(time);
        mEntity.setContent(content);
        mEntity.setDisplayType(1);
        mEntity.setMsgType(1);
        mEntity.setReceiveId(target);
        mEntity.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
        mEntity.setStatus(2);
        mEntity.setSendId(from);
        LogWrapper.d(mEntity.toString());
        DBInterface.instance().insertOrUpdateMessage(mEntity);
    }

    /**
     * For an unknown sender, the session listener is told at once and again after the contact
     * fetch stores the new session. A failed fetch is only logged. For a known sender, the
     * existing session gets the latest contact details, the new preview and one more local unread.
     * If no session row exists, nothing is written.
     */
    private void updateSession(UserEntity contact, String from, String content, String time) {
        if (contact == null) {
            LogWrapper.d("fetch local contact failed.");
            if (sessionListener != null) {
                sessionListener.onSession(from);
            }
            fetchRecentContanctSigle(from, content, time, new RecentContactCallBack() {

                @Override
                public void onSuccess(List<RecentContact> list) {
                    if (sessionListener != null) {
                        sessionListener.onSession(from);
                    }
                }

                @Override
                public void onFail() {
                    LogWrapper.d("Session onFail:");
                }
            });
        } else {
            LogWrapper.d("fetch local contact data: " + contact.getName());
            SessionEntity entity = DBInterface.instance().getSession(from);
            if (entity != null) {
                entity.setAvatar(contact.getAvatar());
                entity.setName(contact.getName());
                entity.setLatestMsgData(content);
                entity.setLatestMsgSendTime(time);
                entity.setSessionKey(from);
                entity.setLocalUnReadCount(entity.getLocalUnReadCount() + 1);
                DBInterface.instance().insertOrUpdateSession(entity, false);
            }
        }
    }


    /**
     * add default agents for the special ssoid.
     */
    public void addDefaultAgents(String ssoid, final OnAddAgents callback) {
        // Passes only the outcome to the callback. The returned DefaultContact is not used.
        HTTPManager.instance().requestAddAgents(ssoid, new HttpCallBack<DefaultContact>() {

            @Override
            public void onSuccess(DefaultContact defaultContact) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * clear contact unread message.
     */
    public void clearContactsUnread(String targerUuid) {
        // The server request runs in the background and its result is only logged. Local counters
        // are cleared right away whatever it returns, so local and server counts may differ if it
        // fails.
        HTTPManager.instance().requestUpdateChatmsg(myuuid, targerUuid, new HttpCallBack<ResponseMessage>() {
            @Override
            public void onSuccess(ResponseMessage s) {
                LogWrapper.d("clearContactsUnread onSuccess");
            }

            @Override
            public void onFailed() {
                LogWrapper.d("clearContactsUnread onFailed");
            }
        });
        SessionEntity entity = DBInterface.instance().getSession(targerUuid);
        if (entity != null) {
            entity.setSessionKey(targerUuid);
            entity.setOfflineUnReadCount(0);
            entity.setLocalUnReadCount(0);
            // Unlike the other session updates in this class, this one passes true to
            // insertOrUpdateSession.
            DBInterface.instance().insertOrUpdateSession(entity, true);
        }
    }

    /**
     * @return 获取聊天记录总数
     */
    public long getChatMsgTotal(String uuid) {
        // Counts rows in the local database for this conversation, not on the server.
        return DBInterface.instance().getMsgCount(uuid);
    }

    /**
     * Only messages from senders already stored in the user table are saved and returned. Others
     * are skipped without notice. Both send and target uuid on each returned message are set to
     * the sender, and each is marked read.
     */
    public void fetchChatUnreadMsg(final String uuid, final OnGetMsg callback) {
        HTTPManager.instance().requestChatUnreadMsgs(myuuid, uuid, new HttpCallBack<List<ChatMessageHttp>>() {
            @Override
            public void onSuccess(List<ChatMessageHttp> chatMessageHttps) {
                List<ImMessage> msgentitys = new ArrayList<>();
                for (ChatMessageHttp msghttp : chatMessageHttps) {
                    UserEntity contact = DBInterface.instance().getByContactUuid(msghttp.getSendId());
                    if (contact != null) {
                        MessageEntity mEntity = new MessageEntity();
                        mEntity.setSessionKey(msghttp.getSendId());
                        mEntity.setSendTime(msghttp.getSendTime());
                        mEntity.setContent(msghttp.getContent());
                        mEntity.setDisplayType(1);
                        mEntity.setMsgType(1);
                        mEntity.setReceiveId(msghttp.getReceiveId());
                        mEntity.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
                        // Written with status 1, so getHistoryMsgSort also treats these as read.
                        mEntity.setStatus(1);
                        mEntity.setSendId(msghttp.getSendId());
                        DBInterface.instance().insertOrUpdateMessage(mEntity);

                        /** return msg **/
                        ImMessage imMessage = new ImMessage();
                        imMessage.setSendUuid(mEntity.getSessionKey());
                        imMessage.setTargetUuid(mEntity.getSessionKey());
                        imMessage.setSendTime(mEntity.getSendTime());
                        imMessage.setSelfUuid(myuuid);
                        imMessage.setContent(mEntity.getContent());
                        imMessage.setAvatar(contact.getAvatar());
                        imMessage.setName(contact.getName());
                        imMessage.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
                        imMessage.setRead(true);
                        msgentitys.add(imMessage);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(msgentitys);
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }


    /**
     * 清除未读数
     */
    public void clearWebUnRead(String uuid){
        // Sends the clear request only. Local counters are not touched and the result is ignored;
        // clearContactsUnread also resets local state.
        HTTPManager.instance().requestUpdateChatmsg(myuuid, uuid, new HttpCallBack<ResponseMessage>() {
            @Override
            public void onSuccess(ResponseMessage responseMessage) {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 获取与某人的历史聊天记录
     */
    public void fetchContactsHistoryMsg(final String targetUuid, final int page, final OnGetMsg listener) {
        // page is zero-based. Page 2 asks the server for FetchSessionCount messages and then reads
        // local rows 50 to 74. Server messages are upserted first, so the local read can include
        // messages that were stored before.
        HTTPManager.instance().requestChatHistoryByTarget(myuuid,targetUuid , page, FetchSessionCount, new HttpCallBack<ChatMessageList>() {
            @Override
            public void onSuccess(ChatMessageList data) {
                List<ChatMessageHttp> chatMessageHttps = data.getMessages();
                for (ChatMessageHttp msghttp : chatMessageHttps) {
                    LogWrapper.d("send message serverTime:" + msghttp.getSendTime());
                    MessageEntity mEntity = new MessageEntity();
                    // Every fetched message is filed under targetUuid whichever side sent it, so
                    // both directions land in this conversation.
                    mEntity.setSessionKey(targetUuid);
                    mEntity.setSendTime(msghttp.getSendTime());
                    mEntity.setContent(msghttp.getContent());
                    mEntity.setDisplayType(1);
                    mEntity.setMsgType(1);
                    mEntity.setReceiveId(msghttp.getReceiveId());
                    mEntity.setSendStatus(ImMessage.MSG_SENDSTATUS_SENDSUCCECE);
                    mEntity.setStatus(1);
                    mEntity.setSendId(msghttp.getSendId());
                    DBInterface.instance().insertOrUpdateMessage(mEntity);
                }
                List<ImMessage> msgs = getHistoryMsgSort(targetUuid, page * FetchSessionCount, FetchSessionCount);
                if (listener != null) {
                    listener.onSuccess(msgs);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }


    /**
     * 获取指定UUID的缓存session
     */
    public RecentContact getRecentContantByUuid(String uuid) {
        // Unlike getRecentContancts, this does not skip sessions flagged as deleted.
        SessionEntity entity = DBInterface.instance().getSession(uuid);
        if (entity == null) {
            return null;
        }
        RecentContact contact = new RecentContact();
        contact.setAvatar(entity.getAvatar());
        contact.setLastMessage(entity.getLatestMsgData());
        contact.setLastMsgSendTime(entity.getLatestMsgSendTime());
        contact.setUnread(entity.getLocalUnReadCount() + entity.getOfflineUnReadCount());
        contact.setName(entity.getName());
        contact.setSource(entity.getSource());
        contact.setUuid(entity.getSessionKey());
        return contact;
    }

    /**
     * 检查连接状态
     */
    public void checkStates() {
        // Reconnects through login(null) when the socket is down or the client object is missing.
        // The result reaches only the stored loginCallBack, and a successful reconnect registers
        // the push handlers again.
        if (!ChatManager.getInstance().isConnected() || ChatManager.getInstance().mClient == null) {
            LogWrapper.d("The socket is disconnected.");
            LogWrapper.d("login again.");
            login(null);
        }else{
            LogWrapper.d("The socket is connected.");
        }

    }

    /**
     * 通过ssoid获取本地uuid可能不存在
     */
    public static String getUuidBySsoid(Context ctx, String ssoid) {
        // Reads only the local cache and may return an empty value for an ssoid never resolved by
        // getChatUuid.
        return LoginSp.getLoginUuid(ctx, ssoid);
    }

    /**
     * 删除session
     */
    public void deleteSession(String uuid) {
        // Soft delete: the row stays, and the flag hides it from getRecentContancts.
        SessionEntity entity = DBInterface.instance().getSession(uuid);
        if (entity != null) {
            entity.setIsDelete(1);
            DBInterface.instance().insertOrUpdateSession(entity, true);
        }
    }

    // 删除联系人
    public void deleteContacts(String target_uuid, final SimpleCallback callback) {
        // Does nothing, with no callback, when either argument is null. Only response code 200
        // counts as success.
        if (target_uuid != null && callback != null) {
            HTTPManager.instance().deleteContacts(myuuid, target_uuid, new HTTPManager.SimpleIMCallback<>(new HttpCallBack<ResponseMessage>() {
                @Override
                public void onSuccess(ResponseMessage response) {
                    if (response.getCode() == 200) {
                        callback.onSuccess();
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void onFailed() {
                    callback.onFail();
                }
            }, ResponseMessage.class));
        }
    }

    // 新建联系人
    public void createContacts(String target_ssoid, final SimpleCallback callback) {
        // The request is sent only when both arguments are non-null.
        if (target_ssoid != null && callback != null) {
            HTTPManager.instance().createContacts(myuuid, target_ssoid, new HTTPManager.SimpleIMCallback<>(new HttpCallBack<UserDTO>() {
                @Override
                public void onSuccess(UserDTO userDTO) {

                }

                @Override
                public void onFailed() {

                }
            }, UserDTO.class));
        }
    }

    /**
     * 获取用户数
     */
    public long getSessionCout() {
        // Counts all stored session rows, including those flagged as deleted.
        return DBInterface.instance().getSessionCount();
    }

    public void disconnect() {
        ChatManager.getInstance().disConnet();
    }

    /**
     * listener list
     */
    public interface LoginCallBack {
        void onConnect();

        void onFail();
    }

    public interface RecentContactCallBack {
        void onSuccess(List<RecentContact> contacts);

        void onFail();
    }

    public interface ChatUuidRequestListener {
        void onSuccessUuid(String uuid);

        void onFail();
    }

    public interface OnAddAgents {
        void onSuccess();

        void onFail();
    }

    public interface OnGetMsg {
        void onSuccess(List<ImMessage> messages);

        void onFail();
    }

    /**
     * remoteSendTime is the server's time now stored on the message. localSendTime is the time the
     * caller passed to sendMessage, so pending UI items can be matched by it.
     */
    public interface OnSendMsg {
        void onSuccess(String targetUuid, String remoteSendTime, String localSendTime);

        /**
         * sendTime here is the local send time, which the failed row keeps.
         */
        void onFail(String targetUuid, String sendTime);
    }

    public interface OnChatListener {
        void onMessage(ImMessage message);
    }

    /**
     * Carries the uuid of the other user in the conversation that changed.
     */
    public interface OnSessionListener {
        void onSession(String targetUuid);
    }

    public interface OnDisConnectListener {
        void onDisConnect();
    }

    public interface OnConnectErrorListener {
        void onConnectError();
    }

    public interface ImListener {
        void onConnect();

        void onDisconnect();

        void onChat(ImMessage msg, RecentContact contact);
    }

    public interface SimpleCallback {
        void onSuccess();

        void onFail();
    }
}
