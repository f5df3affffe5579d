// Replaces the backend's storage: accounts, plans, check-ins, timings, feed, chat and uploads kept in memory, catalogue read from stubserver/catalogue.json.
package com.alveza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class State {
    static final long CODE_TTL = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    final String base;
    final JsonObject catalogue;
    final Map<Long, JsonObject> plans = new LinkedHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final List<Checkin> checkins = new ArrayList<>();
    final List<Timing> timings = new ArrayList<>();
    final List<Feed> feeds = new ArrayList<>();
    final List<Like> likes = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Set<String> shields = new HashSet<>();
    final List<Map<String, Object>> complaints = new ArrayList<>();
    final List<Map<String, Object>> feedbacks = new ArrayList<>();
    final List<Recording> recordings = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();

    final Map<String, ChatUser> chatUsers = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> chatContacts = new HashMap<>();
    final List<ChatMsg> chatMessages = new ArrayList<>();
    final ChatUser agent;

    private int nextUserId = 10001;
    private int nextId = 1;
    private long lastChatTime;

    State(String base) {
        this.base = base;
        String text = new String(resource("catalogue.json"), StandardCharsets.UTF_8).replace("{base}", base);
        catalogue = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            plans.put(plan.get("planid").getAsLong(), plan);
        }
        JsonObject a = catalogue.getAsJsonObject("agent");
        agent = new ChatUser(newId(), 0);
        agent.name = a.get("name").getAsString();
        agent.avatar = a.get("avatar").getAsString();
        agent.source = "agent";
        agent.sourceText = a.get("sourceText").getAsString();
        agent.message = a.get("message").getAsString();
        chatUsers.put(agent.uuid, agent);
    }

    static byte[] resource(String name) {
        InputStream in = State.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int nextId() {
        return nextId++;
    }

    static String newId() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /* ---------------- accounts ---------------- */

    User newUser(String nickname) {
        User u = new User(nextUserId++);
        u.nickname = nickname;
        u.imid = newId();
        u.createdAt = System.currentTimeMillis();
        users.put(u.id, u);
        ChatUser c = new ChatUser(u.imid, u.id);
        c.source = "android-app";
        chatUsers.put(c.uuid, c);
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (!u.phone.isEmpty() && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** 0 not followed, 1 viewer follows u, 2 both follow each other */
    int relation(User viewer, User u) {
        if (viewer == null || viewer == u || !viewer.followees.containsKey(u.id)) {
            return 0;
        }
        return u.followees.containsKey(viewer.id) ? 2 : 1;
    }

    List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User x : users.values()) {
            if (x.followees.containsKey(u.id)) {
                list.add(x);
            }
        }
        list.sort((p, q) -> Long.compare(p.followees.get(u.id), q.followees.get(u.id)) * -1);
        return list;
    }

    Map<String, Object> profile(User u, User viewer, boolean withToken) {
        boolean self = viewer == u;
        Map<String, Object> m = obj("userid", u.id,
                "uuid", String.valueOf(u.id),
                "imid", u.imid,
                "nickname", u.nickname,
                "avatar", u.avatar,
                "backgroundurl", u.background,
                "sex", u.sex,
                "bio", u.bio,
                "province", u.province,
                "city", u.city,
                "relation", relation(viewer, u),
                "followeescount", u.followees.size(),
                "followerscount", followers(u).size(),
                "seedscount", seeds(u));
        if (self || withToken) {
            m.put("username", u.phone.isEmpty() ? "wx_" + u.unionid : u.phone);
            m.put("account", u.phone);
            m.put("phone", u.phone);
            m.put("email", u.email);
            m.put("unionid", u.unionid);
        }
        if (withToken) {
            m.put("token", u.token);
        }
        return m;
    }

    Map<String, Object> simpleProfile(User u, User viewer) {
        return obj("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "relation", relation(viewer, u));
    }

    /** seeds: one per completed check-in day over all plans */
    int seeds(User u) {
        int n = 0;
        for (long planId : u.plans.keySet()) {
            n += stats(u, planId)[1];
        }
        return n;
    }

    /* ---------------- plans and check-ins ---------------- */

    int maxCheckin(long planId) {
        JsonObject p = plans.get(planId);
        int max = p == null || !p.has("maxcheckin") ? 1 : p.get("maxcheckin").getAsInt();
        return max <= 0 ? 1 : max;
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** check-in counts per day of one user's plan */
    TreeMap<LocalDate, Integer> checkinDays(User u, long planId) {
        TreeMap<LocalDate, Integer> days = new TreeMap<>();
        for (Checkin c : checkins) {
            if (c.uid == u.id && c.planId == planId) {
                days.merge(day(c.time), 1, Integer::sum);
            }
        }
        return days;
    }

    /** {consecutive completed days, completed days, today's check-ins, completed days in the last 7 days} */
    int[] stats(User u, long planId) {
        int max = maxCheckin(planId);
        TreeMap<LocalDate, Integer> days = checkinDays(u, planId);
        LocalDate today = day(System.currentTimeMillis());
        int total = 0;
        int recent = 0;
        for (Map.Entry<LocalDate, Integer> e : days.entrySet()) {
            if (e.getValue() >= max) {
                total++;
                if (!e.getKey().isBefore(today.minusDays(6))) {
                    recent++;
                }
            }
        }
        LocalDate d = days.getOrDefault(today, 0) >= max ? today : today.minusDays(1);
        int streak = 0;
        while (days.getOrDefault(d, 0) >= max) {
            streak++;
            d = d.minusDays(1);
        }
        return new int[]{streak, total, days.getOrDefault(today, 0), recent};
    }

    JsonObject defaultPlan(JsonObject template, User viewer) {
        JsonObject p = template.deepCopy();
        long planId = p.get("planid").getAsLong();
        p.remove("tools");
        int joins = 0;
        for (User u : users.values()) {
            if (u.plans.containsKey(planId)) {
                joins++;
            }
        }
        p.addProperty("joins", joins);
        boolean joined = viewer != null && viewer.plans.containsKey(planId);
        p.addProperty("isjoin", joined);
        if (joined) {
            int[] s = stats(viewer, planId);
            p.addProperty("sucscheckin", s[0]);
            p.addProperty("totalcheckin", s[1]);
        }
        return p;
    }

    Map<String, Object> planRecord(User u, long planId) {
        Join j = u.plans.get(planId);
        JsonObject p = plans.get(planId);
        int[] s = stats(u, planId);
        return obj("planid", planId,
                "jointime", j.jointime,
                "remindcat", p.get("remindcat").getAsInt(),
                "sucscheckin", s[0],
                "totalcheckin", s[1],
                "ischeckin", s[2] >= maxCheckin(planId),
                "components", p.get("components"),
                "tools", p.has("tools") ? p.get("tools") : new JsonArray());
    }

    Map<String, Object> userPlan(User u, Join j) {
        JsonObject p = plans.get(j.planId);
        int[] s = stats(u, j.planId);
        return obj("planid", j.planId,
                "title", p.get("title").getAsString(),
                "enabled", j.enabled,
                "jointime", j.jointime,
                "period", j.period,
                "remindtime", j.remindtime,
                "remindcat", p.get("remindcat").getAsInt(),
                "checkincat", p.get("checkincat").getAsInt(),
                "maxcheckin", maxCheckin(j.planId),
                "succcheckin", s[0],
                "totalcheckin", s[1],
                "smallimg", p.get("smallimg").getAsString(),
                "checkinimg", p.get("checkinimg").getAsString(),
                "musicname", j.musicname,
                "musictype", j.musictype,
                "duration", j.duration);
    }

    Map<String, Object> checkinDto(User u, long planId) {
        int[] s = stats(u, planId);
        return obj("planid", planId, "userid", u.id, "sucscheckin", s[0], "totalcheckin", s[1]);
    }

    /* ---------------- feed ---------------- */

    Feed feed(long id) {
        for (Feed f : feeds) {
            if (f.id == id && !f.deleted) {
                return f;
            }
        }
        return null;
    }

    int likeCount(Feed f) {
        int n = 0;
        for (Like l : likes) {
            if (l.feedId == f.id) {
                n++;
            }
        }
        return n;
    }

    int commentCount(Feed f) {
        int n = 0;
        for (Comment c : comments) {
            if (c.feedId == f.id && !c.deleted) {
                n++;
            }
        }
        return n;
    }

    boolean liked(Feed f, User viewer) {
        if (viewer == null) {
            return false;
        }
        for (Like l : likes) {
            if (l.feedId == f.id && l.uid == viewer.id) {
                return true;
            }
        }
        return false;
    }

    List<Map<String, Object>> attachments(Feed f) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (f.imageUrl != null) {
            list.add(obj("bigurl", f.imageUrl, "smallurl", f.imageUrl));
        }
        return list;
    }

    Map<String, Object> contents(Feed f, User viewer) {
        User author = users.get(f.uid);
        JsonObject plan = plans.get(f.planId);
        return obj("feedid", f.id,
                "userid", author.id,
                "nickname", author.nickname,
                "avatar", author.avatar,
                "planid", f.planId,
                "planname", plan == null ? "" : plan.get("title").getAsString(),
                "checkins", author.plans.containsKey(f.planId) ? stats(author, f.planId)[1] : 0,
                "content", f.content,
                "attachements", attachments(f),
                "likes", likeCount(f),
                "comments", commentCount(f),
                "islike", liked(f, viewer),
                "isowned", viewer != null && viewer.id == author.id,
                "createtime", f.createAt,
                "timeStr", timeStr(f.createAt));
    }

    /* ---------------- chat ---------------- */

    ChatUser chatUserBySso(long ssoId) {
        for (ChatUser c : chatUsers.values()) {
            if (c.ssoId == ssoId && c != agent) {
                return c;
            }
        }
        return null;
    }

    void link(String owner, String contact, long time) {
        chatContacts.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(contact, time);
    }

    /** server send time of a chat message, strictly increasing */
    String chatTime() {
        long now = Math.max(System.currentTimeMillis(), lastChatTime + 1);
        lastChatTime = now;
        return chatTime(now);
    }

    static String chatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(millis));
    }

    Map<String, Object> chatUser(ChatUser c) {
        User u = c.ssoId > 0 ? users.get((int) c.ssoId) : null;
        String name = u != null ? u.nickname : c.name;
        String avatar = u != null ? u.avatar : c.avatar;
        String cityName = u != null ? u.city : "";
        return obj("uuid", c.uuid,
                "ssoId", c.ssoId,
                "name", name,
                "avatar", avatar,
                "source", c.source,
                "email", u != null ? u.email : c.email,
                "message", c.message,
                "openId", u != null ? u.openid : c.openId,
                "updatedAt", c.updatedAt,
                "city", obj("id", cityId(cityName), "name", cityName));
    }

    Map<String, Object> chatContact(String owner, ChatUser c) {
        Map<String, Object> m = chatUser(c);
        m.put("sourceText", c.sourceText);
        ChatMsg last = null;
        int unread = 0;
        for (ChatMsg msg : chatMessages) {
            if (msg.receiveId.equals(owner) && msg.sendId.equals(c.uuid) && !msg.read) {
                unread++;
                last = msg;
            }
        }
        m.put("unread", unread);
        if (last != null) {
            m.put("unreadMessage", last.json());
        }
        Long t = chatContacts.getOrDefault(owner, new HashMap<>()).get(c.uuid);
        if (t != null) {
            m.put("updatedAt", chatTime(t));
        }
        return m;
    }

    int cityId(String cityName) {
        for (JsonElement p : catalogue.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                if (c.getAsJsonObject().get("cityName").getAsString().equals(cityName)) {
                    return c.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        return 0;
    }

    /* ---------------- helpers ---------------- */

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> response(List<?> list) {
        return obj("response", list);
    }

    static String timeStr(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        String pattern = day(millis).getYear() == LocalDate.now().getYear() ? "MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    static <T> List<T> page(List<T> list, int page, int limit) {
        int from = Math.max(page - 1, 0) * limit;
        if (limit <= 0 || from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    /* ---------------- records ---------------- */

    static class User {
        final int id;
        String phone = "";
        String password = "";
        String nickname = "";
        String avatar = "";
        String background = "";
        int sex;
        String bio = "";
        String email = "";
        String province = "";
        String city = "";
        String imid;
        String unionid = "";
        String openid = "";
        String token;
        String leancloud;
        long createdAt;
        long seenFeedId;
        long readLikeId;
        long readCommentId;
        /** followee id -> time followed */
        final Map<Integer, Long> followees = new LinkedHashMap<>();
        final Map<Long, Join> plans = new LinkedHashMap<>();

        User(int id) {
            this.id = id;
        }
    }

    static class Join {
        final long planId;
        final long jointime;
        int enabled = 1;
        int period;
        String remindtime;
        String musicname;
        int musictype;
        long duration;

        Join(long planId, long jointime) {
            this.planId = planId;
            this.jointime = jointime;
        }
    }

    static class Code {
        final String code;
        final String business;
        final long expires;

        Code(String code, String business, long expires) {
            this.code = code;
            this.business = business;
            this.expires = expires;
        }
    }

    static class Checkin {
        final int uid;
        final long planId;
        final long time;

        Checkin(int uid, long planId, long time) {
            this.uid = uid;
            this.planId = planId;
            this.time = time;
        }
    }

    static class Timing {
        int uid;
        long planId;
        long timing;
        int cat;
        long createAt;
    }

    static class Feed {
        int id;
        int uid;
        long planId;
        long feedcat;
        String content;
        String imageUrl;
        long createAt;
        int plays;
        boolean deleted;
    }

    static class Like {
        int id;
        int feedId;
        int uid;
        long time;
    }

    static class Comment {
        int id;
        int feedId;
        int uid;
        String content;
        int referId;
        long time;
        boolean deleted;
    }

    static class Recording {
        int uid;
        long planId;
        String fileName;
        String playname;
        String url;
    }

    static class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    static class ChatUser {
        final String uuid;
        final long ssoId;
        String name = "";
        String avatar = "";
        String source = "";
        String sourceText = "";
        String email = "";
        String message = "";
        String openId = "";
        String updatedAt;

        ChatUser(String uuid, long ssoId) {
            this.uuid = uuid;
            this.ssoId = ssoId;
            this.updatedAt = chatTime(System.currentTimeMillis());
        }
    }

    static class ChatMsg {
        String sendId;
        String receiveId;
        String content;
        String sendTime;
        boolean read;

        Map<String, Object> json() {
            return obj("content", content, "sendId", sendId, "receiveId", receiveId, "sendTime", sendTime);
        }
    }
}
