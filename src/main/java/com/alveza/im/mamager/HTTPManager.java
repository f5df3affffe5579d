/*
 * Builds requests for the chat service's HTTP API and hands each one to OkHttpWrapper together
 * with a SimpleIMCallback that turns the response into a typed object. Every path goes through
 * url(), which puts Constants.HTTP_BASE and /im in front; POST bodies are JSON maps encoded by the
 * shared Gson. SimpleIMCallback rejects non-2xx statuses and unparsable or null JSON, then posts
 * onSuccess or onFailed to the main looper. The class keeps no per-instance state.
 */
package com.alveza.im.mamager;

import android.os.Handler;
import android.os.Looper;

import com.alveza.im.LogWrapper;
import com.alveza.im.OkHttpWrapper;
import com.alveza.im.bean.ChatContacts;
import com.alveza.im.bean.ChatContactsDTO;
import com.alveza.im.bean.ChatMessageHttp;
import com.alveza.im.bean.ChatMessageList;
import com.alveza.im.bean.DefaultContact;
import com.alveza.im.bean.ResponseMessage;
import com.alveza.im.bean.UserDTO;
import com.alveza.im.config.Constants;
import com.alveza.im.listener.HttpCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天服务的 HTTP 接口
 */
public class HTTPManager {
    /**
     * Shared by json() and SimpleIMCallback. A Gson instance is thread-safe, which matters because
     * callbacks decode on OkHttp worker threads.
     */
    private static final Gson GSON = new Gson();
    private static HTTPManager instance;

    /**
     * Lazy creation under the class lock, so concurrent first calls still get one object.
     */
    public static synchronized HTTPManager instance() {
        if (instance == null) {
            instance = new HTTPManager();
        }
        return instance;
    }

    /**
     * For example, url("/agents") gives Constants.HTTP_BASE + "/im/agents", with the base read at
     * call time.
     */
    private static String url(String path) {
        return Constants.HTTP_BASE + "/im" + path;
    }

    /**
     * Serialized as UTF-8 bytes; the LinkedHashMap that callers pass keeps the keys in the order
     * they were put.
     */
    private static byte[] json(Map<String, Object> body) {
        return GSON.toJson(body).getBytes(Charset.forName("UTF-8"));
    }

    /**
     * 由 ssoid 获取（或创建）聊天用户
     */
    public void requestChatUid(String ssoid, String source, String sourceText, String email, String name,
                               String avatar, String openid, HttpCallBack<UserDTO> callBack) {
        // ssoid is put as a String, so it is sent as a JSON string, not a number.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ssoId", ssoid);
        body.put("source", source);
        body.put("sourceText", sourceText);
        body.put("email", email);
        body.put("name", name);
        body.put("avatar", avatar);
        body.put("openId", openid);
        OkHttpWrapper.post(url("/users"), json(body), new SimpleIMCallback<>(callBack, UserDTO.class));
    }

    public void requestAllChatContacts(String myUuid, HttpCallBack<List<ChatContacts>> callBack) {
        // An anonymous TypeToken subclass keeps the List element type that erasure would drop, so
        // Gson builds ChatContacts objects instead of maps.
        Type type = new TypeToken<List<ChatContacts>>() {
        }.getType();
        // Uuids go into the path as they are, with no URL encoding.
        OkHttpWrapper.get(url("/users/" + myUuid + "/contacts"), null,
                new SimpleIMCallback<List<ChatContacts>>(callBack, type));
    }

    public void requestChatContactSingle(String myUuid, String targetUuid, HttpCallBack<ChatContactsDTO> callBack) {
        OkHttpWrapper.get(url("/users/" + myUuid + "/contacts/" + targetUuid), null,
                new SimpleIMCallback<>(callBack, ChatContactsDTO.class));
    }

    /**
     * 把与 targetUuid 的消息标为已读
     */
    public void requestUpdateChatmsg(String myUuid, String targetUuid, HttpCallBack<ResponseMessage> callBack) {
        OkHttpWrapper.put(url("/users/" + myUuid + "/contacts/" + targetUuid + "/read"), null,
                new SimpleIMCallback<>(callBack, ResponseMessage.class));
    }

    public void requestAddAgents(String ssoid, HttpCallBack<DefaultContact> callBack) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ssoId", ssoid);
        OkHttpWrapper.post(url("/agents"), json(body), new SimpleIMCallback<>(callBack, DefaultContact.class));
    }

    /**
     * Uses the same TypeToken pattern as requestAllChatContacts; here the target is a query
     * parameter rather than a path segment.
     */
    public void requestChatUnreadMsgs(String myUuid, String targetUuid, HttpCallBack<List<ChatMessageHttp>> callBack) {
        Type type = new TypeToken<List<ChatMessageHttp>>() {
        }.getType();
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("target", targetUuid));
        OkHttpWrapper.get(url("/users/" + myUuid + "/messages/unread"), params,
                new SimpleIMCallback<List<ChatMessageHttp>>(callBack, type));
    }

    /**
     * 与 targetUuid 的聊天记录，从新到旧分页，page 从 0 开始
     */
    public void requestChatHistoryByTarget(String myUuid, String targetUuid, int page, int limit,
                                           HttpCallBack<ChatMessageList> callBack) {
        // The query is target, page, limit. For example, page 1 with limit 20 sends page=1 and
        // limit=20, the second page of twenty.
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("target", targetUuid));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        OkHttpWrapper.get(url("/users/" + myUuid + "/messages"), params,
                new SimpleIMCallback<>(callBack, ChatMessageList.class));
    }

    /**
     * Takes a SimpleIMCallback rather than an HttpCallBack, so callers outside this package build
     * it with the public Class constructor, e.g. new SimpleIMCallback<>(cb,
     * ResponseMessage.class).
     */
    public void deleteContacts(String myUuid, String targetUuid, SimpleIMCallback<ResponseMessage> callback) {
        OkHttpWrapper.delete(url("/users/" + myUuid + "/contacts/" + targetUuid), null, callback);
    }

    public void createContacts(String myUuid, String targetSsoid, SimpleIMCallback<UserDTO> callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ssoId", targetSsoid);
        OkHttpWrapper.post(url("/users/" + myUuid + "/contacts"), json(body), callback);
    }

    /**
     * 把应答解析为 T，在主线程回调
     */
    public static class SimpleIMCallback<T> implements Callback {
        /**
         * May be null: the request still runs and its result is dropped, because both delivery
         * paths check it.
         */
        private final HttpCallBack<T> callBack;
        private final Type type;

        public SimpleIMCallback(HttpCallBack<T> callBack, Class<T> type) {
            this(callBack, (Type) type);
        }

        /**
         * Package-private, for generic types from a TypeToken. The compiler cannot check that type
         * matches T, so callers must pair them correctly.
         */
        SimpleIMCallback(HttpCallBack<T> callBack, Type type) {
            this.callBack = callBack;
            this.type = type;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // Network-level failure with no response at all; it is logged, then reported as
            // onFailed.
            LogWrapper.e("request failed " + request.urlString() + ": " + e);
            failed();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // Read once, before the status check, so error bodies can be logged; an OkHttp
            // response body cannot be read a second time.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                LogWrapper.e("request failed " + response.request().urlString() + ": " + response.code() + " " + body);
                failed();
                return;
            }
            final T data;
            try {
                data = GSON.fromJson(body, type);
            } catch (JsonParseException e) {
                LogWrapper.e("parse error " + type + ": " + e);
                failed();
                return;
            }
            // Gson returns null for a body of JSON null. That counts as failure, so onSuccess
            // never receives null.
            if (data == null) {
                failed();
                return;
            }
            // Decoding stays on the worker thread and only delivery moves to the main looper; data
            // is final so the Runnable can capture it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onSuccess(data);
                    }
                }
            });
        }

        /**
         * Every failure path ends here, so onFailed, like onSuccess, runs on the main thread.
         */
        private void failed() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            });
        }
    }
}
