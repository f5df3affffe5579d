/*
 * Builds full request URLs for the app's server by appending a path, and for some endpoints a
 * query string, to the mutable baseUrl. Numeric ids and paging values are concatenated directly,
 * while String values (search text, city, channel, version, seconds timing) pass through encode().
 * Nothing is cached: every getter reads baseUrl when called, so setBaseUrl affects only URLs built
 * afterwards. The methods are grouped by feature: account, plans, check-in and timing, feeds,
 * following, and configuration.
 */
package com.alveza.morning;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务端接口地址
 */
public class ApiConstants {

    /**
     * Public and non-final, so it can also be reassigned directly. A trailing slash here would
     * give a double slash, because every path begins with one.
     */
    public static String baseUrl = "https://app.backend.example";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * No separator is added: url("/feeds") is baseUrl followed directly by /feeds.
     */
    private static String url(String path) {
        return baseUrl + path;
    }

    /**
     * URL-encodes in UTF-8 form style and turns null into an empty value. For example, "a b&c"
     * becomes a+b%26c, so spaces and ampersands cannot split the query.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. It is
            // rethrown unchecked so callers need not handle a checked exception.
            throw new RuntimeException(e);
        }
    }

    /* 账号 */

    public static String getUrlLogin() {
        return url("/users/login");
    }

    public static String getUrlLoginout() {
        return url("/users/logout");
    }

    public static String getUrlRegister() {
        return url("/users");
    }

    public static String getUrlResetPsw() {
        return url("/users/password/reset");
    }

    public static String getUrlVerificationCode() {
        return url("/sms/code");
    }

    /**
     * getUrlProfile and getUrlModifyProfile build the same /users/{id} path; they differ only in
     * name.
     */
    public static String getUrlProfile(long userId) {
        return url("/users/" + userId);
    }

    public static String getUrlModifyProfile(long uid) {
        return url("/users/" + uid);
    }

    public static String getUrlBindPhone(long uid) {
        return url("/users/" + uid + "/phone");
    }

    public static String getUrlChangePsw(long uid) {
        return url("/users/" + uid + "/password");
    }

    public static String getUploadUrl(int uid) {
        return url("/users/" + uid + "/avatar");
    }

    public static String getUploadBgUrl(int uid) {
        return url("/users/" + uid + "/background");
    }

    public static String getUrlSuggest(long uid) {
        return url("/users/" + uid + "/feedbacks");
    }

    public static String getUrlBingLeanCloud() {
        return url("/devices/leancloud");
    }

    public static String getUrlunBindLeanCloud() {
        return url("/devices/leancloud/unbind");
    }

    /* 计划 */

    public static String getUrlLoadPlans() {
        return url("/users/me/plans");
    }

    /**
     * The argument order (limit, page, uid) differs from other paged builders such as
     * getSleepBookUrl and getArticleUrl, so check the signature. For example, (10, 0, 5) gives
     * /plans?limit=10&page=0&uid=5.
     */
    public static String getUrlRemoteDefaultPlans(int limit, int page, int uid) {
        return url("/plans?limit=" + limit + "&page=" + page + "&uid=" + uid);
    }

    public static String getUrlRemotePlanDetail(long planId) {
        return url("/plans/" + planId);
    }

    /**
     * getUrlJionPlan, getUrlPlanDetail, getUrlPlanExit and getUrlUpdatePlan all return
     * /users/{uid}/plans/{planId}; only getUrlUpdatePlan takes an int uid.
     */
    public static String getUrlJionPlan(long uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId);
    }

    public static String getUrlPlanDetail(long uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId);
    }

    public static String getUrlPlanExit(long uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId);
    }

    public static String getUrlUpdatePlan(int uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId);
    }

    public static String getUrlUpdatePlanSetting(int uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId + "/setting");
    }

    public static String getRankInfoUrl(long uid, long planId) {
        return url("/plans/" + planId + "/ranking?uid=" + uid);
    }

    public static String getLatestJoinUsersUrl(long planId, int limit) {
        return url("/plans/" + planId + "/users?limit=" + limit);
    }

    public static String getUrlRecordMusics(long uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId + "/records");
    }

    /**
     * Takes planId last but puts it in the path: (2, 10, 0, 7) gives
     * /plans/7/books?cat=2&limit=10&page=0.
     */
    public static String getSleepBookUrl(int cat, int limit, int page, long planId) {
        return url("/plans/" + planId + "/books?cat=" + cat + "&limit=" + limit + "&page=" + page);
    }

    /**
     * Its arguments (planId, cat, page, limit) come in a different order from getSleepBookUrl's
     * (cat, limit, page, planId).
     */
    public static String getArticleUrl(long planId, int cat, int page, int limit) {
        return url("/plans/" + planId + "/articles?cat=" + cat + "&page=" + page + "&limit=" + limit);
    }

    public static String getUploadActiveRecordUrl() {
        return url("/records/upload");
    }

    /* 签到、统计、计时 */

    public static String getUrlCheckIn(long uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId + "/checkin");
    }

    /**
     * Range values go in as given, with no unit conversion. For example, (7, 3, 1000, 2000) gives
     * /users/7/checkins?planId=3&start=1000&end=2000.
     */
    public static String getCheckinHisUrl(long uid, long planId, long startTime, long endTime) {
        return url("/users/" + uid + "/checkins?planId=" + planId + "&start=" + startTime + "&end=" + endTime);
    }

    public static String getPlanStatisUrl(long uid, long planId) {
        return url("/users/" + uid + "/plans/" + planId + "/statistics");
    }

    public static String getTimingStatisticUrl() {
        return url("/timings/statistics");
    }

    public static String getTimingListUrl(long uid, long planId, long startTime, long endTime) {
        // Like getCheckinHisUrl, but the plan is sent as pid, not planId.
        return url("/users/" + uid + "/timings?pid=" + planId + "&start=" + startTime + "&end=" + endTime);
    }

    /**
     * secondsTiming is the only String here and the only value encoded; null becomes an empty
     * timing= parameter.
     */
    public static String addSecondsRecord(long planId, String secondsTiming, long uid, int timingCat) {
        return url("/users/" + uid + "/plans/" + planId + "/seconds?timing=" + encode(secondsTiming) + "&cat=" + timingCat);
    }

    public static String getSecondsRecord(long planId, int page, int limit, long uid) {
        return url("/users/" + uid + "/plans/" + planId + "/seconds?page=" + page + "&limit=" + limit);
    }

    /* 动态 */

    public static String getUrlReleaseContent() {
        return url("/feeds");
    }

    /**
     * feedId is sent under the name lastFeedId; all five values are numeric and need no encoding.
     */
    public static String getUrlContentList(long feedId, int limit, long uid, int scope, long planId) {
        return url("/feeds?lastFeedId=" + feedId + "&limit=" + limit + "&uid=" + uid + "&scope=" + scope + "&planId=" + planId);
    }

    public static String getContentUrl(long contentId) {
        return url("/feeds/" + contentId);
    }

    public static String getUrlDeleteContent(int feedId) {
        return url("/feeds/" + feedId);
    }

    /**
     * The query key here is lower-case userid, not the uid used elsewhere.
     */
    public static String getUrlShield(int feedId, long userId) {
        return url("/feeds/" + feedId + "/shield?userid=" + userId);
    }

    public static String getComplain(int complainType, int feedId, long userId) {
        return url("/feeds/" + feedId + "/complaints?type=" + complainType + "&userid=" + userId);
    }

    public static String getUrlRecordPlayNoti(int feedId) {
        return url("/feeds/" + feedId + "/plays");
    }

    /**
     * getUrlComments and getUrlReleaseComment return the same /feeds/{feedId}/comments path.
     */
    public static String getUrlComments(long feedId) {
        return url("/feeds/" + feedId + "/comments");
    }

    public static String getUrlReleaseComment(long feedId) {
        return url("/feeds/" + feedId + "/comments");
    }

    public static String getUrlDeleteComment(long feedId, int commentId) {
        return url("/feeds/" + feedId + "/comments/" + commentId);
    }

    public static String getUrlLikes(long feedId) {
        return url("/feeds/" + feedId + "/likes");
    }

    public static String getMsgProfilesUrl(long uid, int msgType, long cid) {
        return url("/users/" + uid + "/messages?type=" + msgType + "&cid=" + cid);
    }

    public static String getUnreadInfoUrl(long uid) {
        return url("/users/" + uid + "/unread");
    }

    public static String getDiscoveryRemindUrl(long uid) {
        return url("/users/" + uid + "/discovery/remind");
    }

    public static String getUrlHomeRecommend() {
        return url("/recommend/home");
    }

    /* 关注 */

    public static String getUrlSearch(String search, int limit, int page) {
        // For example, ("early bird", 20, 0) gives /users/search?q=early+bird&limit=20&page=0; a
        // null query sends an empty q=.
        return url("/users/search?q=" + encode(search) + "&limit=" + limit + "&page=" + page);
    }

    public static String getUrlAttent() {
        return url("/followings");
    }

    public static String getUrlCancelAttent(int fansId) {
        return url("/followings/" + fansId);
    }

    /**
     * getUrlFollow(uid) and getUrlFollowed(uid, page, limit) share /users/{uid}/followees; the
     * latter adds paging.
     */
    public static String getUrlFollow(long uid) {
        return url("/users/" + uid + "/followees");
    }

    public static String getUrlUnfollow(long uid, long followee) {
        return url("/users/" + uid + "/followees/" + followee);
    }

    public static String getUrlFans(long uid, int page, int limit) {
        return url("/users/" + uid + "/followers?page=" + page + "&limit=" + limit);
    }

    public static String getUrlFollowed(long uid, int page, int limit) {
        return url("/users/" + uid + "/followees?page=" + page + "&limit=" + limit);
    }

    /* 配置、天气、地区、版本 */

    public static String getUrlH5() {
        return url("/config/h5urls");
    }

    public static String getServiceAgreeUrl() {
        return url("/h5/serviceagree");
    }

    /**
     * A null city becomes weather?city= with an empty value.
     */
    public static String getUrlWeather(String city) {
        return url("/weather?city=" + encode(city));
    }

    public static String getUrlProvinces() {
        return url("/areas/provinces");
    }

    public static String getUrlCities(int provincesKey) {
        return url("/areas/provinces/" + provincesKey + "/cities");
    }

    /**
     * Both values are encoded separately, so a version such as "1.0 beta" keeps its space as +
     * instead of breaking the query.
     */
    public static String getCheckVersionUrl(String channel, String version) {
        return url("/versions?channel=" + encode(channel) + "&version=" + encode(version));
    }
}
