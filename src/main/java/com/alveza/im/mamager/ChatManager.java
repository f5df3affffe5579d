/*
 * Keeps one Pomelo socket connection for chat. initClient and send run on a single-thread
 * executor, so connects and sends start in call order. Server replies arrive on the client's
 * callbacks, and results reach listeners through the main looper. Login has two steps: a new
 * client waits in mPending until the enter route answers code 200, then it becomes mClient and
 * every registered route is bound to it. The swap of mPending and mClient and all binding happen
 * under the instance lock.
 */
package com.alveza.im.mamager;

import android.os.Handler;
import android.os.Looper;

import com.alveza.im.LogWrapper;
import com.alveza.im.bean.ChatMessage;
import com.alveza.im.config.Constants;
import com.netease.pomelo.DataCallBack;
import com.netease.pomelo.DataEvent;
import com.netease.pomelo.DataListener;
import com.netease.pomelo.PomeloClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天 socket 连接：登录、发送消息、接收推送
 */
public class ChatManager {
    public static final String ROUTE_ENTER = "connector.entryHandler.enter";
    public static final String ROUTE_SEND = "chat.chatHandler.send";

    private static ChatManager instance;

    /**
     * Volatile so that send and isConnected can read it without the lock; it is only written under
     * the lock.
     */
    public volatile PomeloClient mClient;
    /**
     * closeClient clears it, so a late login reply for a replaced client is discarded.
     */
    private volatile PomeloClient mPending; // 登录应答未到的连接
    /**
     * Concurrent because push callbacks read it on client threads while setOnPomeloListener writes
     * it; a later put for a route replaces that route's listener.
     */
    private final Map<String, DataListener> mListeners = new ConcurrentHashMap<>();
    /**
     * Not thread-safe by itself, so it is only touched through bind under the instance lock; it
     * names the routes bound on the current client.
     */
    private final Set<String> mBoundRoutes = new HashSet<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * 连接聊天服务器并以 myUuid 登录
     */
    public void initClient(final String myUuid, final OnConnetListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Any earlier connection is closed before a new client is made, so at most one
                // client is stored at a time.
                closeClient();
                final PomeloClient client = new PomeloClient(Constants.CHAT_HOST, Constants.CHAT_PORT);
                mPending = client;
                try {
                    client.connect();
                } catch (IOException e) {
                    LogWrapper.e("connect failed: " + e);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("uid", myUuid);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                client.request(ROUTE_ENTER, body, new DataCallBack() {
                    @Override
                    public void responseData(JSONObject msg) {
                        // optInt gives 0 when "code" is missing, so a reply without a code counts
                        // as a failed login.
                        if (msg.optInt("code") == 200) {
                            synchronized (ChatManager.this) {
                                if (mPending != client) { // 已断开或已重新登录
                                    client.disconnect();
                                    return;
                                }
                                mPending = null;
                                mClient = client;
                                // A new client has no handlers, so the bound set is reset and
                                // every stored route is bound again.
                                mBoundRoutes.clear();
                                for (String route : mListeners.keySet()) {
                                    bind(route);
                                }
                            }
                            LogWrapper.d("chat login success: " + myUuid);
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess();
                                }
                            });
                        } else {
                            LogWrapper.e("chat login failed: " + msg);
                            client.disconnect();
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The listener is stored before taking the lock, so either this block or a login finishing at
     * the same time binds it. mBoundRoutes stops a second binding.
     */
    public void setOnPomeloListener(String route, DataListener listener) {
        mListeners.put(route, listener);
        synchronized (this) {
            if (mClient != null) {
                bind(route);
            }
        }
    }

    /**
     * Needs the lock held and mClient set. The handler looks up the listener when an event
     * arrives, so a replaced listener gets later events without rebinding.
     */
    private void bind(final String route) {
        if (mBoundRoutes.add(route)) {
            mClient.on(route, new DataListener() {
                @Override
                public void receiveData(final DataEvent event) {
                    final DataListener listener = mListeners.get(route);
                    if (listener != null) {
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.receiveData(event);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 发送消息，成功时返回带服务器时间的消息
     */
    public void send(final ChatMessage message, final String fromUuid, final OnSendListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Read once so that a concurrent close cannot null it in the middle of the send.
                PomeloClient client = mClient;
                if (client == null || !client.isConnected()) {
                    failed(message, listener);
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("from", fromUuid);
                    body.put("target", message.getTargetUuid());
                    body.put("content", message.getContent());
                    body.put("time", message.getSendTime());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                client.request(ROUTE_SEND, body, new DataCallBack() {
                    @Override
                    public void responseData(JSONObject msg) {
                        if (msg.optInt("code") != 200) {
                            LogWrapper.e("send failed: " + msg);
                            failed(message, listener);
                            return;
                        }
                        // Builds a new message so the caller's object stays unchanged.
                        final ChatMessage sent = new ChatMessage();
                        sent.setContent(message.getContent());
                        sent.setFromUuid(fromUuid);
                        sent.setTargetUuid(message.getTargetUuid());
                        // The server's time replaces the local send time when the reply has one;
                        // otherwise the local time is kept.
                        sent.setSendTime(msg.optString("time", message.getSendTime()));
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(sent);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void failed(final ChatMessage message, final OnSendListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(message);
                }
            }
        });
    }

    public boolean isConnected() {
        PomeloClient client = mClient;
        return client != null && client.isConnected();
    }

    public void disConnet() {
        closeClient();
    }

    /**
     * Synchronized with the login swap, so a pending login sees mPending cleared and disconnects
     * its own client.
     */
    private synchronized void closeClient() {
        mPending = null;
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnConnetListener {
        void onSuccess();

        void onFailed();
    }

    public interface OnSendListener {
        void onSuccess(ChatMessage message);

        void onFailed(ChatMessage message);
    }
}
