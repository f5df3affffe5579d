// Replaces the chat server (pomelo): the socket that ChatManager's PomeloClient talks to, and HTTPManager's chat operations under /im.
package com.alveza.stubserver;

import com.alveza.stubserver.State.ChatMsg;
import com.alveza.stubserver.State.ChatUser;
import com.alveza.stubserver.StubServer.ApiError;
import com.alveza.stubserver.StubServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.alveza.stubserver.State.obj;

/**
 * Socket protocol, one JSON object per line (UTF-8), as PomeloClient speaks it:
 * request {"id":N,"route":R,"body":{...}} answered by {"id":N,"body":{"code":200,...}}; pushes {"route":R,"body":{...}}.
 * Routes: "connector.entryHandler.enter" {uid} logs the connection in as that chat user (an earlier connection of the
 * same user is pushed "disconnect" and closed); "chat.chatHandler.send" {target, content[, time]} stores the message,
 * answers {"code":200,"time":server send time} and pushes "onChat" {"payload":{from,msg,time,target}} to the target if connected.
 */
class ChatServer {
    static final String ROUTE_ENTER = "connector.entryHandler.enter";
    static final String ROUTE_SEND = "chat.chatHandler.send";

    private final State s;
    private final ServerSocket server;
    private final Map<String, Conn> online = new HashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    ChatServer(State state, int port) throws IOException {
        this.s = state;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    int getPort() {
        return server.getLocalPort();
    }

    void start() {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    Thread reader = new Thread(c, "stubserver-chat");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    if (running) {
                        e.printStackTrace();
                    }
                }
            }
        }, "stubserver-chat-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    private class Conn implements Runnable {
        final Socket socket;
        final OutputStream out;
        String uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        packet(this, line);
                    }
                }
            } catch (IOException e) {
                // dropped
            } finally {
                synchronized (s) {
                    if (uid != null && online.get(uid) == this) {
                        online.remove(uid);
                        StubServer.log("chat: " + uid + " left");
                    }
                }
                conns.remove(this);
                close();
            }
        }

        void send(Object packet) {
            byte[] line = (StubServer.GSON.toJson(packet) + "\n").getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.write(line);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void packet(Conn c, String line) {
        JsonObject packet;
        try {
            packet = JsonParser.parseString(line).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            c.send(obj("body", obj("code", 400, "message", "无法解析的消息")));
            return;
        }
        int id = packet.has("id") ? packet.get("id").getAsInt() : 0;
        String route = packet.has("route") ? packet.get("route").getAsString() : "";
        JsonObject body = packet.has("body") && packet.get("body").isJsonObject() ? packet.getAsJsonObject("body") : new JsonObject();
        Map<String, Object> answer;
        synchronized (s) {
            answer = route(c, route, body);
        }
        if (id > 0) {
            c.send(obj("id", id, "body", answer));
        }
    }

    private Map<String, Object> route(Conn c, String route, JsonObject body) {
        if (ROUTE_ENTER.equals(route)) {
            String uid = string(body, "uid");
            if (!s.chatUsers.containsKey(uid)) {
                return obj("code", 404, "message", "聊天用户不存在");
            }
            Conn old = online.get(uid);
            if (old != null && old != c) {
                old.send(obj("route", "disconnect", "body", obj("reason", "您的账号已在其他地方登录")));
                old.close();
            }
            c.uid = uid;
            online.put(uid, c);
            StubServer.log("chat: " + uid + " entered");
            return obj("code", 200, "uid", uid);
        }
        if (ROUTE_SEND.equals(route)) {
            if (c.uid == null) {
                return obj("code", 401, "message", "请先登录聊天服务");
            }
            String target = string(body, "target");
            String content = string(body, "content");
            if (!s.chatUsers.containsKey(target)) {
                return obj("code", 404, "message", "接收方不存在");
            }
            if (content.isEmpty()) {
                return obj("code", 400, "message", "消息内容不能为空");
            }
            ChatMsg msg = new ChatMsg();
            msg.sendId = c.uid;
            msg.receiveId = target;
            msg.content = content;
            msg.sendTime = s.chatTime();
            s.chatMessages.add(msg);
            long now = System.currentTimeMillis();
            s.link(c.uid, target, now);
            s.link(target, c.uid, now);
            Conn to = online.get(target);
            if (to != null) {
                to.send(obj("route", "onChat", "body", obj("payload",
                        obj("from", c.uid, "msg", content, "time", msg.sendTime, "target", target))));
            }
            return obj("code", 200, "time", msg.sendTime);
        }
        return obj("code", 404, "message", "未知的路由：" + route);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /* ---------------- HTTP operations of HTTPManager ---------------- */

    Object handleHttp(Req r) {
        if (r.is("POST", "/im/users")) return chatUser(json(r));
        if (r.is("POST", "/im/agents")) return addAgent(json(r));
        if (r.is("GET", "/im/users/x/contacts")) return contacts(owner(r));
        if (r.is("POST", "/im/users/x/contacts")) return createContact(owner(r), json(r));
        if (r.is("GET", "/im/users/x/contacts/x")) return contact(owner(r), user(r.vars.get(1)));
        if (r.is("DELETE", "/im/users/x/contacts/x")) return deleteContact(owner(r), r.vars.get(1));
        if (r.is("PUT", "/im/users/x/contacts/x/read")) return markRead(owner(r), r.vars.get(1));
        if (r.is("GET", "/im/users/x/messages/unread")) return unread(owner(r), r.need("target", "缺少 target"));
        if (r.is("GET", "/im/users/x/messages")) return history(r, owner(r), r.need("target", "缺少 target"));
        throw new ApiError(404, "接口不存在");
    }

    private static JsonObject json(Req r) {
        try {
            JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, "请求内容不是 JSON");
        }
    }

    private ChatUser user(String uuid) {
        ChatUser c = s.chatUsers.get(uuid);
        if (c == null) {
            throw new ApiError(404, "聊天用户不存在");
        }
        return c;
    }

    private ChatUser owner(Req r) {
        return user(r.vars.get(0));
    }

    private long ssoId(JsonObject body) {
        try {
            return Long.parseLong(string(body, "ssoId").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "ssoId 不正确");
        }
    }

    private ChatUser bySso(long ssoId) {
        ChatUser c = s.chatUserBySso(ssoId);
        if (c == null) {
            throw new ApiError(404, "聊天用户不存在");
        }
        return c;
    }

    /** the chat user of an ssoid (an app user id), created for an ssoid the app doesn't know */
    private Object chatUser(JsonObject body) {
        long ssoId = ssoId(body);
        ChatUser c = s.chatUserBySso(ssoId);
        if (c == null) {
            c = new ChatUser(State.newId(), ssoId);
            c.name = string(body, "name");
            c.avatar = string(body, "avatar");
            c.source = string(body, "source");
            c.sourceText = string(body, "sourceText");
            c.email = string(body, "email");
            c.openId = string(body, "openId");
            s.chatUsers.put(c.uuid, c);
        }
        return obj("user", s.chatUser(c));
    }

    private Object addAgent(JsonObject body) {
        ChatUser c = bySso(ssoId(body));
        long now = System.currentTimeMillis();
        s.link(c.uuid, s.agent.uuid, now);
        s.link(s.agent.uuid, c.uuid, now);
        return obj("user", s.chatContact(c.uuid, s.agent));
    }

    /** contacts, most recent first */
    private Object contacts(ChatUser owner) {
        List<Map.Entry<String, Long>> links = new ArrayList<>(s.chatContacts.getOrDefault(owner.uuid, new HashMap<>()).entrySet());
        links.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : links) {
            out.add(s.chatContact(owner.uuid, s.chatUsers.get(e.getKey())));
        }
        return out;
    }

    private Object contact(ChatUser owner, ChatUser target) {
        if (!s.chatContacts.getOrDefault(owner.uuid, new HashMap<>()).containsKey(target.uuid)) {
            s.link(owner.uuid, target.uuid, System.currentTimeMillis());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(s.chatContact(owner.uuid, target));
        return obj("contacts", list, "total", list.size());
    }

    private Object createContact(ChatUser owner, JsonObject body) {
        ChatUser target = bySso(ssoId(body));
        s.link(owner.uuid, target.uuid, System.currentTimeMillis());
        return obj("user", s.chatUser(target));
    }

    private Object deleteContact(ChatUser owner, String target) {
        Map<String, Long> links = s.chatContacts.get(owner.uuid);
        if (links == null || links.remove(target) == null) {
            throw new ApiError(404, "联系人不存在");
        }
        return obj("message", "ok", "code", 200);
    }

    private Object markRead(ChatUser owner, String target) {
        user(target);
        for (ChatMsg m : s.chatMessages) {
            if (m.receiveId.equals(owner.uuid) && m.sendId.equals(target)) {
                m.read = true;
            }
        }
        return obj("message", "ok", "code", 200);
    }

    /** unread messages from target, oldest first */
    private Object unread(ChatUser owner, String target) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (ChatMsg m : s.chatMessages) {
            if (m.receiveId.equals(owner.uuid) && m.sendId.equals(target) && !m.read) {
                out.add(m.json());
            }
        }
        return out;
    }

    /** messages between owner and target, newest first, page from 0 */
    private Object history(Req r, ChatUser owner, String target) {
        List<ChatMsg> between = new ArrayList<>();
        for (int i = s.chatMessages.size() - 1; i >= 0; i--) {
            ChatMsg m = s.chatMessages.get(i);
            if (m.sendId.equals(owner.uuid) && m.receiveId.equals(target) || m.sendId.equals(target) && m.receiveId.equals(owner.uuid)) {
                between.add(m);
            }
        }
        int page = Math.max(r.i("page", 0), 0);
        int limit = r.i("limit", 25);
        List<Map<String, Object>> out = new ArrayList<>();
        for (ChatMsg m : State.page(between, page + 1, limit)) {
            out.add(m.json());
        }
        return obj("messages", out, "total", between.size());
    }
}
