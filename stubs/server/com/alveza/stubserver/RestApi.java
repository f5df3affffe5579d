// Replaces the backend's REST API (HttpController's endpoints, the multipart uploads, file downloads and H5 pages) at the paths ApiConstants builds.
package com.alveza.stubserver;

import com.alveza.stubserver.State.Checkin;
import com.alveza.stubserver.State.Code;
import com.alveza.stubserver.State.Comment;
import com.alveza.stubserver.State.Feed;
import com.alveza.stubserver.State.Join;
import com.alveza.stubserver.State.Like;
import com.alveza.stubserver.State.Recording;
import com.alveza.stubserver.State.Timing;
import com.alveza.stubserver.State.Upload;
import com.alveza.stubserver.State.User;
import com.alveza.stubserver.StubServer.ApiError;
import com.alveza.stubserver.StubServer.Part;
import com.alveza.stubserver.StubServer.Req;
import com.alveza.stubserver.StubServer.Resp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.alveza.stubserver.State.obj;
import static com.alveza.stubserver.State.response;

class RestApi {
    private static final int DEFAULT_LIMIT = 20;

    private final State s;

    RestApi(State state) {
        this.s = state;
    }

    Object handle(Req r) {
        // accounts
        if (r.is("POST", "/sms/code")) return sendCode(r);
        if (r.is("POST", "/users")) return register(r);
        if (r.is("POST", "/users/login")) return login(r);
        if (r.is("POST", "/users/logout")) return logout(r);
        if (r.is("POST", "/users/wx")) return wxLogin(r);
        if (r.is("POST", "/users/password/reset")) return resetPassword(r);
        if (r.is("GET", "/users/search")) return search(r);
        if (r.is("GET", "/users/me/plans")) return myPlans(r);
        if (r.is("GET", "/users/x")) return s.profile(user(r.id(0)), viewer(r), false);
        if (r.is("PUT", "/users/x")) return updateProfile(r, self(r, r.id(0)));
        if (r.is("POST", "/users/x/phone")) return bindPhone(r, self(r, r.id(0)));
        if (r.is("POST", "/users/x/password")) return changePassword(r, self(r, r.id(0)));
        if (r.is("POST", "/users/x/avatar")) return uploadAvatar(r, self(r, r.id(0)), false);
        if (r.is("POST", "/users/x/background")) return uploadAvatar(r, self(r, r.id(0)), true);
        if (r.is("POST", "/users/x/feedbacks")) return feedback(r, self(r, r.id(0)));
        if (r.is("POST", "/devices/leancloud")) return bindDevice(r, auth(r));
        if (r.is("GET", "/devices/leancloud/unbind")) return unbindDevice(auth(r));

        // plans
        if (r.is("GET", "/plans")) return catalogue(r);
        if (r.is("GET", "/plans/x")) return s.defaultPlan(plan(r.id(0)), viewer(r));
        if (r.is("GET", "/plans/x/ranking")) return ranking(r, plan(r.id(0)));
        if (r.is("GET", "/plans/x/users")) return latestJoiners(r, r.id(0));
        if (r.is("GET", "/plans/x/books")) return books(r, r.id(0));
        if (r.is("GET", "/plans/x/articles")) return articles(r, r.id(0));
        if (r.is("POST", "/users/x/plans/x")) return joinPlan(r, self(r, r.id(0)), r.id(1));
        if (r.is("PUT", "/users/x/plans/x")) return updatePlan(r, self(r, r.id(0)), r.id(1));
        if (r.is("GET", "/users/x/plans/x")) return planDetail(self(r, r.id(0)), r.id(1));
        if (r.is("DELETE", "/users/x/plans/x")) return exitPlan(self(r, r.id(0)), r.id(1));
        if (r.is("POST", "/users/x/plans/x/setting")) return planSetting(r, self(r, r.id(0)), r.id(1));
        if (r.is("GET", "/users/x/plans/x/records")) return recordings(self(r, r.id(0)), r.id(1));
        if (r.is("POST", "/records/upload")) return uploadRecording(r, auth(r));

        // check-ins, statistics, timing
        if (r.is("POST", "/users/x/plans/x/checkin")) return checkin(self(r, r.id(0)), r.id(1));
        if (r.is("DELETE", "/users/x/plans/x/checkin")) return cancelCheckin(self(r, r.id(0)), r.id(1));
        if (r.is("GET", "/users/x/checkins")) return checkinHistory(r, self(r, r.id(0)));
        if (r.is("GET", "/users/x/plans/x/statistics")) return planStatistics(self(r, r.id(0)), r.id(1));
        if (r.is("POST", "/users/x/plans/x/seconds")) return addSeconds(r, self(r, r.id(0)), r.id(1));
        if (r.is("GET", "/users/x/plans/x/seconds")) return secondsHistory(r, self(r, r.id(0)), r.id(1));
        if (r.is("GET", "/users/x/timings")) return timingList(r, self(r, r.id(0)));
        if (r.is("POST", "/timings/statistics")) return timingStatistics(r, auth(r));

        // feed
        if (r.is("POST", "/feeds")) return postFeed(r, auth(r));
        if (r.is("GET", "/feeds")) return feedList(r);
        if (r.is("GET", "/feeds/x")) return s.contents(feed(r.id(0)), viewer(r));
        if (r.is("DELETE", "/feeds/x")) return deleteFeed(auth(r), feed(r.id(0)));
        if (r.is("POST", "/feeds/x/shield")) return shield(auth(r), feed(r.id(0)));
        if (r.is("POST", "/feeds/x/complaints")) return complain(r, auth(r), feed(r.id(0)));
        if (r.is("GET", "/feeds/x/plays")) return play(feed(r.id(0)));
        if (r.is("GET", "/feeds/x/comments")) return commentList(feed(r.id(0)));
        if (r.is("POST", "/feeds/x/comments")) return addComment(r, auth(r), feed(r.id(0)));
        if (r.is("DELETE", "/feeds/x/comments/x")) return deleteComment(auth(r), feed(r.id(0)), r.id(1));
        if (r.is("GET", "/feeds/x/likes")) return likeList(feed(r.id(0)));
        if (r.is("POST", "/feeds/x/likes")) return like(auth(r), feed(r.id(0)), true);
        if (r.is("DELETE", "/feeds/x/likes")) return like(auth(r), feed(r.id(0)), false);
        if (r.is("GET", "/users/x/messages")) return messages(r, self(r, r.id(0)));
        if (r.is("GET", "/users/x/unread")) return unread(self(r, r.id(0)));
        if (r.is("GET", "/users/x/discovery/remind")) return discoveryRemind(self(r, r.id(0)));
        if (r.is("GET", "/recommend/home")) return response(list(s.catalogue.getAsJsonArray("banners")));

        // following
        if (r.is("POST", "/users/x/followees")) return follow(self(r, r.id(0)), user(r.l("followee", 0)), true);
        if (r.is("DELETE", "/users/x/followees/x")) return follow(self(r, r.id(0)), user(r.id(1)), false);
        if (r.is("GET", "/users/x/followers")) return userList(r, s.followers(user(r.id(0))));
        if (r.is("GET", "/users/x/followees")) return userList(r, followees(user(r.id(0))));
        if (r.is("POST", "/followings")) return follow(auth(r), user(r.l("followee", 0)), true);
        if (r.is("DELETE", "/followings/x")) return follow(auth(r), user(r.id(0)), false);

        // configuration, weather, areas, version, pages, files
        if (r.is("GET", "/config/h5urls")) return s.catalogue.get("h5urls");
        if (r.is("GET", "/weather")) return weather(r);
        if (r.is("GET", "/areas/provinces")) return provinces();
        if (r.is("GET", "/areas/provinces/x/cities")) return cities(r.id(0));
        if (r.is("GET", "/versions")) return version(r);
        if (r.is("GET", "/h5/x")) return page(r, r.vars.get(0));
        if (r.is("GET", "/files/x") || r.is("HEAD", "/files/x")) return file(r, r.vars.get(0));
        throw new ApiError(404, "接口不存在");
    }

    /* ---------------- auth ---------------- */

    private User viewer(Req r) {
        return s.byToken(r.header("X-ACCESS-TOKEN"));
    }

    private User auth(Req r) {
        User u = viewer(r);
        if (u == null) {
            String token = r.header("X-ACCESS-TOKEN");
            throw new ApiError(401, token == null || token.isEmpty() ? "请先登录" : "登录已过期，请重新登录");
        }
        return u;
    }

    private User self(Req r, long uid) {
        User u = auth(r);
        if (u.id != uid) {
            throw new ApiError(403, "无权操作其他用户的数据");
        }
        return u;
    }

    private User user(long id) {
        User u = s.users.get((int) id);
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return u;
    }

    private void issueToken(Req r, User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        r.outHeaders.put("X-ACCESS-TOKEN", u.token);
    }

    /* ---------------- accounts ---------------- */

    private Object sendCode(Req r) {
        String phone = r.need("phone", "请输入手机号");
        String business = r.p("business", "1");
        User existing = s.byPhone(phone);
        if ("1".equals(business) && existing != null) {
            throw new ApiError(403, "该手机号已注册");
        }
        if ("2".equals(business) && existing == null) {
            throw new ApiError(404, "该手机号尚未注册");
        }
        String code = State.newCode();
        s.codes.put(phone, new Code(code, business, System.currentTimeMillis() + State.CODE_TTL));
        StubServer.log("verification code for " + phone + " (business " + business + "): " + code);
        return obj("status", true);
    }

    private void checkCode(String phone, String code, String business) {
        Code c = s.codes.get(phone);
        if (c == null || !c.code.equals(code) || !c.business.equals(business) || c.expires < System.currentTimeMillis()) {
            throw new ApiError(403, "验证码错误或已过期");
        }
        s.codes.remove(phone);
    }

    private Object register(Req r) {
        String phone = r.need("account", "请输入手机号");
        String code = r.need("code", "请输入验证码");
        String nickname = r.need("nickname", "请输入昵称");
        String password = r.need("password", "请输入密码");
        if (s.byPhone(phone) != null) {
            throw new ApiError(403, "该手机号已注册");
        }
        checkCode(phone, code, "1");
        User u = s.newUser(nickname);
        u.phone = phone;
        u.password = password;
        issueToken(r, u);
        return s.profile(u, u, true);
    }

    private Object login(Req r) {
        String phone = r.need("account", "请输入手机号");
        String password = r.need("password", "请输入密码");
        User u = s.byPhone(phone);
        if (u == null || !u.password.equalsIgnoreCase(password)) {
            throw new ApiError(403, "手机号或密码错误");
        }
        issueToken(r, u);
        return s.profile(u, u, true);
    }

    private Object logout(Req r) {
        User u = auth(r);
        u.token = null;
        return s.profile(u, u, false);
    }

    private Object wxLogin(Req r) {
        String unionid = r.p("unionid", "");
        String openid = r.p("openid", "");
        if (unionid.isEmpty() && openid.isEmpty()) {
            throw new ApiError(400, "缺少微信账号信息");
        }
        User u = null;
        for (User x : s.users.values()) {
            if (!unionid.isEmpty() && unionid.equals(x.unionid) || unionid.isEmpty() && openid.equals(x.openid)) {
                u = x;
                break;
            }
        }
        if (u == null) {
            u = s.newUser(r.p("nickname", "微信用户"));
            u.unionid = unionid;
            u.openid = openid;
            u.avatar = r.p("headimgurl", "");
            u.sex = r.i("sex", 0);
            u.province = r.p("province", "");
            u.city = r.p("city", "");
        }
        issueToken(r, u);
        return s.profile(u, u, true);
    }

    private Object resetPassword(Req r) {
        String phone = r.need("account", "请输入手机号");
        String code = r.need("code", "请输入验证码");
        String password = r.need("password", "请输入新密码");
        User u = s.byPhone(phone);
        if (u == null) {
            throw new ApiError(404, "该手机号尚未注册");
        }
        checkCode(phone, code, "2");
        u.password = password;
        issueToken(r, u);
        return s.profile(u, u, true);
    }

    private Object updateProfile(Req r, User u) {
        if (r.p("nickname") != null) {
            if (r.p("nickname").trim().isEmpty()) {
                throw new ApiError(400, "昵称不能为空");
            }
            u.nickname = r.p("nickname").trim();
        }
        if (r.p("bio") != null) u.bio = r.p("bio");
        if (r.p("province") != null) u.province = r.p("province");
        if (r.p("city") != null) u.city = r.p("city");
        if (r.p("email") != null) u.email = r.p("email");
        if (r.p("sex") != null) u.sex = r.i("sex", u.sex);
        return s.profile(u, u, false);
    }

    private Object bindPhone(Req r, User u) {
        String phone = r.need("account", "请输入手机号");
        String code = r.need("code", "请输入验证码");
        User other = s.byPhone(phone);
        if (other != null && other != u) {
            throw new ApiError(403, "该手机号已被其他账号绑定");
        }
        checkCode(phone, code, "1");
        u.phone = phone;
        return s.profile(u, u, false);
    }

    private Object changePassword(Req r, User u) {
        String newPassword = r.need("newPassword", "请输入新密码");
        if (!u.password.equalsIgnoreCase(r.p("password", ""))) {
            throw new ApiError(403, "原密码错误");
        }
        u.password = newPassword;
        return obj("status", true);
    }

    private Object uploadAvatar(Req r, User u, boolean background) {
        String url = store(r, "file");
        if (background) {
            u.background = url;
        } else {
            u.avatar = url;
        }
        return obj("url", url);
    }

    private Object bindDevice(Req r, User u) {
        u.leancloud = r.need("objectid", "缺少设备 id");
        return obj("status", true);
    }

    private Object unbindDevice(User u) {
        u.leancloud = null;
        return obj("status", true);
    }

    private Object search(Req r) {
        User viewer = viewer(r);
        Set<String> terms = new HashSet<>();
        for (String t : r.p("q", "").split(",")) {
            if (!t.trim().isEmpty()) {
                terms.add(t.trim());
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == viewer) {
                continue;
            }
            for (String t : terms) {
                if (t.equals(u.phone) || u.nickname.contains(t)) {
                    found.add(obj("userid", u.id, "nickname", u.nickname, "avatar", u.avatar,
                            "account", u.phone, "relation", s.relation(viewer, u)));
                    break;
                }
            }
        }
        return response(State.page(found, r.i("page", 1), r.i("limit", DEFAULT_LIMIT)));
    }

    /* ---------------- plans ---------------- */

    private JsonObject plan(long planId) {
        JsonObject p = s.plans.get(planId);
        if (p == null) {
            throw new ApiError(404, "计划不存在");
        }
        return p;
    }

    private Join joined(User u, long planId) {
        plan(planId);
        Join j = u.plans.get(planId);
        if (j == null) {
            throw new ApiError(404, "尚未加入该计划");
        }
        return j;
    }

    private Object myPlans(Req r) {
        User u = auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Join j : u.plans.values()) {
            list.add(s.userPlan(u, j));
        }
        return response(list);
    }

    private Object catalogue(Req r) {
        long uid = r.l("uid", 0);
        User viewer = uid > 0 ? s.users.get((int) uid) : viewer(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.plans.values()) {
            list.add(s.defaultPlan(p, viewer));
        }
        return response(State.page(list, r.i("page", 1), r.i("limit", DEFAULT_LIMIT)));
    }

    private Join join(User u, long planId) {
        plan(planId);
        Join j = u.plans.get(planId);
        if (j == null) {
            j = new Join(planId, System.currentTimeMillis());
            u.plans.put(planId, j);
        }
        return j;
    }

    private void applySettings(Req r, Join j) {
        if (r.p("enabled") != null) j.enabled = r.i("enabled", 1);
        if (r.p("period") != null) j.period = r.i("period", 0);
        if (r.p("remindTime") != null) j.remindtime = String.valueOf(r.l("remindTime", 0));
        if (r.p("musicName") != null) j.musicname = r.p("musicName");
        if (r.p("musicType") != null) j.musictype = r.i("musicType", 0);
        if (r.p("duration") != null) j.duration = r.l("duration", 0);
    }

    private Object joinPlan(Req r, User u, long planId) {
        applySettings(r, join(u, planId));
        Map<String, Object> m = s.planRecord(u, planId);
        m.put("status", true);
        return m;
    }

    private Object planDetail(User u, long planId) {
        joined(u, planId);
        return s.planRecord(u, planId);
    }

    private Object updatePlan(Req r, User u, long planId) {
        applySettings(r, joined(u, planId));
        return obj("status", true);
    }

    private Object planSetting(Req r, User u, long planId) {
        Join j = join(u, planId);
        applySettings(r, j);
        int[] st = s.stats(u, planId);
        return obj("planid", planId, "jointime", j.jointime, "sucscheckin", st[0], "totalcheckin", st[1]);
    }

    private Object exitPlan(User u, long planId) {
        joined(u, planId);
        u.plans.remove(planId);
        return obj("status", true);
    }

    private Object ranking(Req r, JsonObject plan) {
        long planId = plan.get("planid").getAsLong();
        List<User> ranked = rankToday(planId);
        User me = s.users.get((int) r.l("uid", 0));
        int myrank = me == null ? 0 : ranked.indexOf(me) + 1;
        Object top = ranked.isEmpty() ? obj() : s.simpleProfile(ranked.get(0), viewer(r));
        return obj("myrank", myrank, "rankUrl", s.base + "/h5/ranking?uid={uid}&pid={pid}", "toprankUser", top);
    }

    /** users who checked in today, by their first check-in of the day */
    private List<User> rankToday(long planId) {
        LocalDate today = State.day(System.currentTimeMillis());
        Map<Integer, Long> first = new LinkedHashMap<>();
        for (Checkin c : s.checkins) {
            if (c.planId == planId && State.day(c.time).equals(today)) {
                first.merge(c.uid, c.time, Math::min);
            }
        }
        List<User> list = new ArrayList<>();
        first.entrySet().stream().sorted(Map.Entry.comparingByValue())
                .forEach(e -> list.add(s.users.get(e.getKey())));
        return list;
    }

    private Object latestJoiners(Req r, long planId) {
        plan(planId);
        User viewer = viewer(r);
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.plans.containsKey(planId)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingLong((User u) -> u.plans.get(planId).jointime).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : list.subList(0, Math.min(list.size(), r.i("limit", 5)))) {
            out.add(s.simpleProfile(u, viewer));
        }
        return response(out);
    }

    /** cat 1 recommended, 2 hot, 3 newest */
    private Object books(Req r, long planId) {
        plan(planId);
        int cat = r.i("cat", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.catalogue.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("planid").getAsLong() == planId && (cat != 1 || b.get("recommend").getAsInt() == 1)) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject b) -> b.get(cat == 3 ? "createat" : "hot").getAsLong()).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject b : State.page(list, r.i("page", 1), r.i("limit", DEFAULT_LIMIT))) {
            out.add(obj("mediaid", b.get("mediaid").getAsString(), "filename", b.get("filename").getAsString(),
                    "author", b.get("author").getAsString(), "frontcover", b.get("frontcover").getAsString(),
                    "mediaurl", b.get("mediaurl").getAsString(), "duration", b.get("duration").getAsInt()));
        }
        return response(out);
    }

    /** cat 1 recommended, 2 all; newest first */
    private Object articles(Req r, long planId) {
        plan(planId);
        int cat = r.i("cat", 2);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.catalogue.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (a.get("planid").getAsLong() == planId && (cat != 1 || a.get("recommend").getAsInt() == 1)) {
                a.addProperty("articleurl", s.base + "/h5/article?id=" + a.get("id").getAsLong());
                a.remove("body");
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("createat").getAsLong()).reversed());
        return response(State.page(list, r.i("page", 1), r.i("limit", DEFAULT_LIMIT)));
    }

    /** the plan's recordings from the catalogue, then those uploaded by the user and the users the user follows */
    private Object recordings(User u, long planId) {
        plan(planId);
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.catalogue.getAsJsonArray("records")) {
            JsonObject rec = e.getAsJsonObject().deepCopy();
            if (rec.remove("planid").getAsLong() == planId) {
                out.add(rec);
            }
        }
        for (Recording rec : s.recordings) {
            if (rec.planId == planId && (rec.uid == u.id || u.followees.containsKey(rec.uid))) {
                out.add(obj("filename", rec.fileName, "playname", rec.playname, "fileurl", rec.url,
                        "nickname", s.users.get(rec.uid).nickname));
            }
        }
        return response(out);
    }

    private Object uploadRecording(Req r, User u) {
        long planId = r.l("planId", 0);
        plan(planId);
        Part part = r.files.get("file");
        String url = store(r, "file");
        Recording rec = new Recording();
        rec.uid = u.id;
        rec.planId = planId;
        rec.fileName = r.p("fileName", part.filename);
        rec.playname = rec.fileName + ".amr"; // the app saves a download as <filename>.amr and finds it by playname
        rec.url = url;
        s.recordings.add(rec);
        return obj("status", true, "url", url, "playname", rec.playname);
    }

    /* ---------------- check-ins, statistics, timing ---------------- */

    private Object checkin(User u, long planId) {
        joined(u, planId);
        if (s.stats(u, planId)[2] < s.maxCheckin(planId)) {
            s.checkins.add(new Checkin(u.id, planId, System.currentTimeMillis()));
        }
        return s.checkinDto(u, planId);
    }

    private Object cancelCheckin(User u, long planId) {
        joined(u, planId);
        LocalDate today = State.day(System.currentTimeMillis());
        for (int i = s.checkins.size() - 1; i >= 0; i--) {
            Checkin c = s.checkins.get(i);
            if (c.uid == u.id && c.planId == planId && State.day(c.time).equals(today)) {
                s.checkins.remove(i);
                break;
            }
        }
        return s.checkinDto(u, planId);
    }

    /** planId 0 = all plans, start/end 0 = unbounded */
    private Object checkinHistory(Req r, User u) {
        long planId = r.l("planId", 0);
        long start = r.l("start", 0);
        long end = r.l("end", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Checkin c : s.checkins) {
            if (c.uid == u.id && (planId == 0 || c.planId == planId) && inRange(c.time, start, end)) {
                out.add(obj("checkinAt", c.time, "planId", c.planId));
            }
        }
        return response(out);
    }

    private static boolean inRange(long t, long start, long end) {
        return (start <= 0 || t >= start) && (end <= 0 || t <= end);
    }

    private Object planStatistics(User u, long planId) {
        Join j = joined(u, planId);
        int[] st = s.stats(u, planId);
        long joinedDays = ChronoUnit.DAYS.between(State.day(j.jointime), State.day(System.currentTimeMillis())) + 1;
        return obj("checkinTotal", st[1], "sucscheckin", st[0], "joinedDays", joinedDays, "recentlyCheckinCount", st[3]);
    }

    private Object addSeconds(Req r, User u, long planId) {
        plan(planId);
        Timing t = new Timing();
        t.uid = u.id;
        t.planId = planId;
        t.timing = r.l("timing", -1);
        if (t.timing < 0) {
            throw new ApiError(400, "计时数据不正确");
        }
        t.cat = r.i("cat", 0);
        t.createAt = System.currentTimeMillis();
        s.timings.add(t);
        return obj("status", true);
    }

    private List<Timing> timingsOf(User u, long planId, long start, long end) {
        List<Timing> list = new ArrayList<>();
        for (Timing t : s.timings) {
            if (t.uid == u.id && (planId == 0 || t.planId == planId) && inRange(t.createAt, start, end)) {
                list.add(t);
            }
        }
        return list;
    }

    /** records newest first, paged (page from 1), grouped by day */
    private Object secondsHistory(Req r, User u, long planId) {
        plan(planId);
        List<Timing> list = timingsOf(u, planId, 0, 0);
        list.sort(Comparator.comparingLong((Timing t) -> t.createAt).reversed());
        Map<LocalDate, List<Timing>> days = new LinkedHashMap<>();
        for (Timing t : State.page(list, r.i("page", 1), r.i("limit", DEFAULT_LIMIT))) {
            days.computeIfAbsent(State.day(t.createAt), k -> new ArrayList<>()).add(t);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Timing>> e : days.entrySet()) {
            List<Map<String, Object>> items = new ArrayList<>();
            long total = 0;
            for (Timing t : e.getValue()) {
                items.add(obj("plain_id", t.planId, "user_id", t.uid, "timing", t.timing, "create_at", t.createAt));
                total += t.timing;
            }
            out.add(obj("date_time", e.getKey().toString(), "timing_list", items, "total_time", total));
        }
        return response(out);
    }

    private Object timingList(Req r, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Timing t : timingsOf(u, r.l("pid", 0), r.l("start", 0), r.l("end", 0))) {
            out.add(obj("planId", t.planId, "timingCat", t.cat, "timing", t.timing, "createAt", t.createAt));
        }
        return response(out);
    }

    /** totals of the user's timing records of pid between startday and endday, per day (countlevel 1), week (2) or month (3) */
    private Object timingStatistics(Req r, User u) {
        long planId = r.l("pid", 0);
        LocalDate start = date(r.p("startday"));
        LocalDate end = date(r.p("endday"));
        int level = r.i("countlevel", 1);
        Map<LocalDate, long[]> groups = new LinkedHashMap<>();
        long total = 0;
        int count = 0;
        List<Timing> list = timingsOf(u, planId, 0, 0);
        list.sort(Comparator.comparingLong(t -> t.createAt));
        for (Timing t : list) {
            LocalDate d = State.day(t.createAt);
            if (start != null && d.isBefore(start) || end != null && d.isAfter(end)) {
                continue;
            }
            LocalDate key = level == 3 ? d.withDayOfMonth(1) : level == 2 ? d.minusDays(d.getDayOfWeek().getValue() - 1) : d;
            long[] g = groups.computeIfAbsent(key, k -> new long[2]);
            g[0] += t.timing;
            g[1]++;
            total += t.timing;
            count++;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<LocalDate, long[]> e : groups.entrySet()) {
            items.add(obj("date", e.getKey().toString(), "millis", e.getValue()[0], "count", e.getValue()[1]));
        }
        return obj("pid", planId, "countlevel", level, "total", total, "count", count, "items", items);
    }

    /** yyyy-MM-dd or epoch millis; null when absent */
    private static LocalDate date(String v) {
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        v = v.trim();
        try {
            return v.matches("\\d{9,}") ? State.day(Long.parseLong(v)) : LocalDate.parse(v);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "日期格式不正确：" + v);
        }
    }

    /* ---------------- feed ---------------- */

    private Feed feed(long id) {
        Feed f = s.feed(id);
        if (f == null) {
            throw new ApiError(404, "该动态不存在或已被删除");
        }
        return f;
    }

    private Object postFeed(Req r, User u) {
        if (r.p("userId") != null && r.l("userId", 0) != u.id) {
            throw new ApiError(403, "无权以其他用户身份发布");
        }
        String content = r.p("content", "").trim();
        if (content.length() > 200) {
            throw new ApiError(400, "内容不能超过200字");
        }
        Part file = r.files.get("file");
        if (content.isEmpty() && file == null) {
            throw new ApiError(400, "内容不能为空");
        }
        Feed f = new Feed();
        f.id = s.nextId();
        f.uid = u.id;
        f.feedcat = r.l("feedcat", 0);
        f.planId = r.l("planid", 0) > 0 ? r.l("planid", 0) : f.feedcat;
        f.content = content;
        f.imageUrl = file == null ? null : store(r, "file");
        f.createAt = System.currentTimeMillis();
        s.feeds.add(f);
        return s.contents(f, u);
    }

    /** scope 1 all (hot), 2 the user's and followees', 3 one user's; newest first, paged by lastFeedId */
    private Object feedList(Req r) {
        User viewer = viewer(r);
        int scope = r.i("scope", 1);
        long uid = r.l("uid", 0);
        long planId = r.l("planId", 0);
        long last = r.l("lastFeedId", 0);
        User owner = uid > 0 ? user(uid) : viewer;
        if (scope != 1 && owner == null) {
            throw new ApiError(401, "请先登录");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        int limit = r.i("limit", DEFAULT_LIMIT);
        long newest = 0;
        for (int i = s.feeds.size() - 1; i >= 0 && out.size() < limit; i--) {
            Feed f = s.feeds.get(i);
            if (f.deleted || viewer != null && s.shields.contains(viewer.id + ":" + f.id)) {
                continue;
            }
            newest = Math.max(newest, f.id);
            if (last > 0 && f.id >= last || planId > 0 && f.planId != planId && f.feedcat != planId) {
                continue;
            }
            if (scope == 2 && f.uid != owner.id && !owner.followees.containsKey(f.uid) || scope == 3 && f.uid != owner.id) {
                continue;
            }
            out.add(s.contents(f, viewer));
        }
        if (viewer != null && last == 0 && scope != 3) {
            viewer.seenFeedId = Math.max(viewer.seenFeedId, newest);
        }
        return response(out);
    }

    private Object deleteFeed(User u, Feed f) {
        if (f.uid != u.id) {
            throw new ApiError(403, "只能删除自己的动态");
        }
        f.deleted = true;
        return obj("status", true, "feedid", f.id);
    }

    private Object shield(User u, Feed f) {
        s.shields.add(u.id + ":" + f.id);
        return obj("status", true);
    }

    private Object complain(Req r, User u, Feed f) {
        s.complaints.add(obj("feedid", f.id, "userid", u.id, "type", r.i("type", 0), "time", System.currentTimeMillis()));
        StubServer.log("complaint about feed " + f.id + " by user " + u.id + ", type " + r.i("type", 0));
        return obj("status", true);
    }

    private Object feedback(Req r, User u) {
        String content = r.need("content", "请输入您的意见和建议");
        s.feedbacks.add(obj("userid", u.id, "content", content, "time", System.currentTimeMillis()));
        StubServer.log("feedback from user " + u.id + ": " + content);
        return obj("status", true);
    }

    private Object play(Feed f) {
        f.plays++;
        return obj("status", true, "plays", f.plays);
    }

    private Object commentList(Feed f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : s.comments) {
            if (c.feedId == f.id && !c.deleted) {
                out.add(comment(c));
            }
        }
        return response(out);
    }

    private Map<String, Object> comment(Comment c) {
        User u = s.users.get(c.uid);
        String refer = "";
        for (Comment x : s.comments) {
            if (c.referId > 0 && x.id == c.referId) {
                refer = s.users.get(x.uid).nickname;
            }
        }
        return obj("commentid", c.id, "userid", u.id, "nickname", u.nickname, "avatar", u.avatar,
                "content", c.content, "referNickname", refer, "timeStr", State.timeStr(c.time));
    }

    private Object addComment(Req r, User u, Feed f) {
        String content = r.p("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(400, "评论内容不能为空");
        }
        if (content.length() > 200) {
            throw new ApiError(400, "评论不能超过200字");
        }
        Comment c = new Comment();
        c.id = s.nextId();
        c.feedId = f.id;
        c.uid = u.id;
        c.content = content;
        c.referId = r.i("referCommentId", 0);
        c.time = System.currentTimeMillis();
        s.comments.add(c);
        return obj("comments", s.commentCount(f), "commentid", c.id);
    }

    private Object deleteComment(User u, Feed f, long commentId) {
        for (Comment c : s.comments) {
            if (c.id == commentId && c.feedId == f.id && !c.deleted) {
                if (c.uid != u.id && f.uid != u.id) {
                    throw new ApiError(403, "无权删除该评论");
                }
                c.deleted = true;
                return obj("comments", s.commentCount(f));
            }
        }
        throw new ApiError(404, "评论不存在");
    }

    private Object likeList(Feed f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.likes.size() - 1; i >= 0; i--) {
            Like l = s.likes.get(i);
            if (l.feedId == f.id) {
                User u = s.users.get(l.uid);
                out.add(obj("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "timeStr", State.timeStr(l.time)));
            }
        }
        return response(out);
    }

    private Object like(User u, Feed f, boolean add) {
        boolean liked = s.liked(f, u);
        if (add && !liked) {
            Like l = new Like();
            l.id = s.nextId();
            l.feedId = f.id;
            l.uid = u.id;
            l.time = System.currentTimeMillis();
            s.likes.add(l);
        } else if (!add) {
            s.likes.removeIf(l -> l.feedId == f.id && l.uid == u.id);
        }
        return obj("likes", s.likeCount(f));
    }

    /** type 1: likes on the user's posts, type 2: comments on them; newest first, before cid; the first page marks them read */
    private Object messages(Req r, User u) {
        int type = r.i("type", 2);
        long cid = r.l("cid", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        long newest = 0;
        for (Object[] m : messagesOf(u, type)) {
            long id = (Long) m[0];
            newest = Math.max(newest, id);
            if ((cid <= 0 || id < cid) && out.size() < DEFAULT_LIMIT) {
                out.add(msgProfile(type, (Feed) m[1], (Integer) m[2], id, (String) m[3], (Long) m[4]));
            }
        }
        if (cid <= 0) {
            if (type == 1) {
                u.readLikeId = Math.max(u.readLikeId, newest);
            } else {
                u.readCommentId = Math.max(u.readCommentId, newest);
            }
        }
        return response(out);
    }

    /** {id, feed, actor uid, content, time}, newest first */
    private List<Object[]> messagesOf(User u, int type) {
        List<Object[]> list = new ArrayList<>();
        if (type == 1) {
            for (Like l : s.likes) {
                Feed f = s.feed(l.feedId);
                if (f != null && f.uid == u.id && l.uid != u.id) {
                    list.add(new Object[]{(long) l.id, f, l.uid, "", l.time});
                }
            }
        } else {
            for (Comment c : s.comments) {
                Feed f = s.feed(c.feedId);
                if (f != null && !c.deleted && f.uid == u.id && c.uid != u.id) {
                    list.add(new Object[]{(long) c.id, f, c.uid, c.content, c.time});
                }
            }
        }
        list.sort(Comparator.comparingLong((Object[] m) -> (Long) m[0]).reversed());
        return list;
    }

    private Map<String, Object> msgProfile(int type, Feed f, int actorId, long id, String content, long time) {
        User actor = s.users.get(actorId);
        return obj("msgtype", type, "userid", actor.id, "nickname", actor.nickname, "avatar", actor.avatar,
                "feedid", f.id, "feedconent", f.content, "attachements", s.attachments(f),
                "commentid", type == 2 ? id : 0L, "likeid", type == 1 ? id : 0L,
                "content", content, "createtime", time);
    }

    private Object unread(User u) {
        int likes = 0;
        int comments = 0;
        for (Object[] m : messagesOf(u, 1)) {
            if ((Long) m[0] > u.readLikeId) likes++;
        }
        for (Object[] m : messagesOf(u, 2)) {
            if ((Long) m[0] > u.readCommentId) comments++;
        }
        return obj("likecount", likes, "comcount", comments);
    }

    /** 1 when others posted since the user last opened the feed */
    private Object discoveryRemind(User u) {
        for (Feed f : s.feeds) {
            if (!f.deleted && f.uid != u.id && f.id > u.seenFeedId && !s.shields.contains(u.id + ":" + f.id)) {
                return obj("unread", 1);
            }
        }
        return obj("unread", 0);
    }

    /* ---------------- following ---------------- */

    private Object follow(User u, User other, boolean add) {
        if (add) {
            if (u == other) {
                throw new ApiError(400, "不能关注自己");
            }
            u.followees.putIfAbsent(other.id, System.currentTimeMillis());
        } else {
            u.followees.remove(other.id);
        }
        return obj("status", true, "relation", s.relation(u, other));
    }

    private List<User> followees(User u) {
        List<User> list = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(u.followees.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            list.add(s.users.get(ids.get(i)));
        }
        return list;
    }

    private Object userList(Req r, List<User> users) {
        User viewer = viewer(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : State.page(users, r.i("page", 1), r.i("limit", DEFAULT_LIMIT))) {
            out.add(s.simpleProfile(u, viewer));
        }
        return response(out);
    }

    /* ---------------- configuration ---------------- */

    private Object weather(Req r) {
        String city = r.need("city", "请提供城市");
        JsonObject all = s.catalogue.getAsJsonObject("weather");
        String key = all.has(city) ? city : city.endsWith("市") && all.has(city.substring(0, city.length() - 1))
                ? city.substring(0, city.length() - 1) : all.has(city + "市") ? city + "市" : null;
        if (key == null) {
            throw new ApiError(404, "暂无该城市的天气信息");
        }
        JsonObject w = all.getAsJsonObject(key).deepCopy();
        w.addProperty("city", key);
        w.addProperty("date", LocalDate.now(ZoneId.systemDefault()).toString());
        return w;
    }

    private Object provinces() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : s.catalogue.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            out.add(obj("id", p.get("id").getAsInt(), "provinceName", p.get("provinceName").getAsString()));
        }
        return response(out);
    }

    private Object cities(long provinceId) {
        for (JsonElement e : s.catalogue.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == provinceId) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    out.add(obj("id", c.getAsJsonObject().get("id").getAsInt(),
                            "cityName", c.getAsJsonObject().get("cityName").getAsString(),
                            "provinceName", p.get("provinceName").getAsString()));
                }
                return response(out);
            }
        }
        throw new ApiError(404, "省份不存在");
    }

    private Object version(Req r) {
        JsonObject v = s.catalogue.getAsJsonObject("version");
        String latest = v.get("version").getAsString();
        String current = r.p("version", "0");
        return obj("channel", r.p("channel", ""), "version", latest, "update", compare(latest, current) > 0,
                "force", compare(v.get("minVersion").getAsString(), current) > 0,
                "url", v.get("url").getAsString(), "description", v.get("description").getAsString());
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Object page(Req r, String key) {
        if ("ranking".equals(key)) {
            JsonObject plan = plan(r.l("pid", 0));
            StringBuilder sb = new StringBuilder("<ol>");
            long uid = r.l("uid", 0);
            for (User u : rankToday(plan.get("planid").getAsLong())) {
                sb.append(u.id == uid ? "<li><b>" : "<li>").append(Resp.escape(u.nickname)).append(u.id == uid ? "</b></li>" : "</li>");
            }
            return Resp.html(200, plan.get("title").getAsString() + "排行榜", sb.append("</ol>").toString());
        }
        if ("article".equals(key)) {
            for (JsonElement e : s.catalogue.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("id").getAsLong() == r.l("id", 0)) {
                    return Resp.html(200, a.get("title").getAsString(), "<p>" + Resp.escape(a.get("body").getAsString()) + "</p>");
                }
            }
            return Resp.html(404, "文章不存在", "");
        }
        if ("shareFeed".equals(key) && r.p("feedid") != null) {
            Feed f = s.feed(r.l("feedid", 0));
            if (f == null) {
                return Resp.html(404, "该动态不存在或已被删除", "");
            }
            String img = f.imageUrl == null ? "" : "<img src=\"" + Resp.escape(f.imageUrl) + "\">";
            return Resp.html(200, s.users.get(f.uid).nickname, "<p>" + Resp.escape(f.content) + "</p>" + img);
        }
        JsonObject pages = s.catalogue.getAsJsonObject("pages");
        if (!pages.has(key)) {
            return Resp.html(404, "页面不存在", "");
        }
        JsonObject p = pages.getAsJsonObject(key);
        return Resp.html(200, p.get("title").getAsString(), "<p>" + Resp.escape(p.get("body").getAsString()) + "</p>");
    }

    /* ---------------- files ---------------- */

    /** keeps the uploaded part and answers the URL it is served at */
    private String store(Req r, String field) {
        Part part = r.files.get(field);
        if (part == null || part.data.length == 0) {
            throw new ApiError(400, "缺少上传文件");
        }
        String clean = part.filename.replaceAll("[^A-Za-z0-9._-]", "");
        String name = "u" + s.nextId() + "-" + (clean.isEmpty() ? "file" : clean);
        s.uploads.put(name, new Upload(part.contentType, part.data));
        return s.base + "/files/" + name;
    }

    private Object file(Req r, String name) {
        Upload up = s.uploads.get(name);
        byte[] data = up != null ? up.data : name.contains("..") ? null : State.resource("files/" + name);
        if (data == null) {
            throw new ApiError(404, "文件不存在");
        }
        String type = up != null && !up.contentType.equals("application/octet-stream") ? up.contentType : typeOf(name);
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                Resp resp = new Resp(416, type, new byte[0]);
                resp.headers.put("Content-Range", "bytes */" + data.length);
                return resp;
            }
            Resp resp = new Resp(206, type, Arrays.copyOfRange(data, from, data.length));
            resp.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            return resp;
        }
        Resp resp = new Resp(200, type, data);
        resp.headers.put("Accept-Ranges", "bytes");
        return resp;
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private static List<JsonElement> list(Iterable<JsonElement> array) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e);
        }
        return list;
    }
}
