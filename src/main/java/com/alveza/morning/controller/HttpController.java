/*
 * Builds and queues the app's HTTP calls to its backend and reports most outcomes as EventBus
 * events instead of returning data. Each static method builds a URL, mostly from ApiConstants, and
 * creates an HttpRequest with the shared header map and an anonymous HttpBaseListener. It then
 * adds form parameters and cache settings and passes the request to the one XrkService, returning
 * the int from addService. In most listeners, success casts the body to the class given to setType
 * and posts a typed event with state SUCC, and failure posts the same event class with state FAIL
 * plus the error code and message. init must run before any request so that the service exists and
 * the standard headers are in place; replaceToken and the header callback in loginByOther keep the
 * token header current afterwards.
 */
package com.alveza.morning.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alveza.data.core.cache.CacheTime;
import com.alveza.data.core.http.XrkService;
import com.alveza.data.core.http.request.HttpRequest;
import com.alveza.data.core.http.response.HttpError;
import com.alveza.data.core.http.response.HttpMethod;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.AddSecondsRecordDto;
import com.alveza.morning.controller.bean.AreaDto;
import com.alveza.morning.controller.bean.ArticleDto;
import com.alveza.morning.controller.bean.Attention;
import com.alveza.morning.controller.bean.CheckInDto;
import com.alveza.morning.controller.bean.CheckVersionDto;
import com.alveza.morning.controller.bean.CheckinItemDto;
import com.alveza.morning.controller.bean.CheckinListDto;
import com.alveza.morning.controller.bean.CommentDto;
import com.alveza.morning.controller.bean.ComplainResponse;
import com.alveza.morning.controller.bean.ContentDto;
import com.alveza.morning.controller.bean.DefaultPlan;
import com.alveza.morning.controller.bean.DeleteComment;
import com.alveza.morning.controller.bean.DeleteContent;
import com.alveza.morning.controller.bean.DiscoveryRemind;
import com.alveza.morning.controller.bean.H5Urls;
import com.alveza.morning.controller.bean.HistoricSecRecordDto;
import com.alveza.morning.controller.bean.HomeBannerDto;
import com.alveza.morning.controller.bean.LikeDto;
import com.alveza.morning.controller.bean.LoadPlansDto;
import com.alveza.morning.controller.bean.MsgProfile;
import com.alveza.morning.controller.bean.MsgProfileDto;
import com.alveza.morning.controller.bean.PlanRecordDto;
import com.alveza.morning.controller.bean.PlanStatisDto;
import com.alveza.morning.controller.bean.PlanTimingStatistic;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.bean.Ranking;
import com.alveza.morning.controller.bean.RecordMusicDto;
import com.alveza.morning.controller.bean.RemoteDefaultPlans;
import com.alveza.morning.controller.bean.ShieldResponse;
import com.alveza.morning.controller.bean.SleepBooksDto;
import com.alveza.morning.controller.bean.TimingItemDto;
import com.alveza.morning.controller.bean.TimingListDto;
import com.alveza.morning.controller.bean.UnreadInfoDto;
import com.alveza.morning.controller.bean.UpPlanRespDto;
import com.alveza.morning.controller.bean.UserListDto;
import com.alveza.morning.controller.bean.UsersDetail;
import com.alveza.morning.controller.bean.WeatherDto;
import com.alveza.morning.controller.event.AddSecondsRecordEvent;
import com.alveza.morning.controller.event.AreaEvent;
import com.alveza.morning.controller.event.ArticlesEvent;
import com.alveza.morning.controller.event.AttentionEvent;
import com.alveza.morning.controller.event.BindLeanEvent;
import com.alveza.morning.controller.event.BindPhoneEvent;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.controller.event.CheckVersionEvent;
import com.alveza.morning.controller.event.CheckinListEvent;
import com.alveza.morning.controller.event.CityEvent;
import com.alveza.morning.controller.event.CommentListEvent;
import com.alveza.morning.controller.event.ComplainEvent;
import com.alveza.morning.controller.event.ContentEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.DeleteCommentEvent;
import com.alveza.morning.controller.event.DeleteContentEvent;
import com.alveza.morning.controller.event.DiscoveryRemindEvent;
import com.alveza.morning.controller.event.H5Event;
import com.alveza.morning.controller.event.HistoricSecRecordsEvent;
import com.alveza.morning.controller.event.HomeBannerEvent;
import com.alveza.morning.controller.event.JoinPlanEvent;
import com.alveza.morning.controller.event.LikeEvent;
import com.alveza.morning.controller.event.LoadPlansEvent;
import com.alveza.morning.controller.event.LoginEvent;
import com.alveza.morning.controller.event.ModifyEvent;
import com.alveza.morning.controller.event.MsgProfileEvent;
import com.alveza.morning.controller.event.PlanDetailEvent;
import com.alveza.morning.controller.event.PlanSettingEvent;
import com.alveza.morning.controller.event.PlanStatisEvent;
import com.alveza.morning.controller.event.ProFileEvent;
import com.alveza.morning.controller.event.QuitPlanEvent;
import com.alveza.morning.controller.event.RankEvent;
import com.alveza.morning.controller.event.RecordMusicEvent;
import com.alveza.morning.controller.event.ReleaseCommentEvent;
import com.alveza.morning.controller.event.RemoteDefaultPlanEvent;
import com.alveza.morning.controller.event.RemotePlanDetailEvent;
import com.alveza.morning.controller.event.ResetPswEvent;
import com.alveza.morning.controller.event.SearchUserEvent;
import com.alveza.morning.controller.event.ShieldEvent;
import com.alveza.morning.controller.event.SuggestEvent;
import com.alveza.morning.controller.event.SleepBookEvent;
import com.alveza.morning.controller.event.TimingListEvent;
import com.alveza.morning.controller.event.TimingStatisticEvent;
import com.alveza.morning.controller.event.UnreadInfoEvent;
import com.alveza.morning.controller.event.UpPlanEvent;
import com.alveza.morning.controller.event.UserListEvent;
import com.alveza.morning.controller.event.VerificationCodeEvent;
import com.alveza.morning.controller.event.WeatherEvent;
import com.alveza.morning.controller.listener.HttpBaseListener;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.bean.Contents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpController {
    private static final String TAG = HttpController.class.getSimpleName();
    private HttpRequest httpRequest;
    /**
     * Created by init. Every request method calls addService on this field, so calling any of them
     * before init throws a NullPointerException at that call, after the listener and request are
     * already built.
     */
    private static XrkService mXrkService = null;
    /**
     * A single static map shared by all requests, because getHeaders hands out this same instance.
     * An addHeader or replaceToken call therefore changes what every request built afterwards is
     * given. HashMap put semantics mean that a repeated header name replaces the old value instead
     * of adding a second entry.
     */
    private static HashMap<String, String> mHeaders = new HashMap<>();

    /**
     * Overwrites any existing value for the same name. A null value is stored as is, because
     * HashMap accepts null values.
     */
    public static void addHeader(String headName, String headValue) {
        mHeaders.put(headName, headValue);
    }

    /**
     * Returns the live map, not a copy. Each request method passes the result straight to the
     * HttpRequest constructor, so code that changes the returned map affects every later request
     * too.
     */
    public static HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Call once, before any request method, at a point where AccountManager already returns an
     * account, because the token header is read from it here. It sets five headers: a fixed app
     * name, the access token, a fixed API version, a fixed client type, and the app version name
     * read from the application instance. The version name is also printed to standard output.
     */
    public static void init(Context context) {
        mXrkService = XrkService.createInstance(context);
        addHeader("X-APP-NAME", "morning");
        // This is a snapshot of the token at init time. If the account's token changes later, call
        // replaceToken, or requests built afterwards keep sending this value.
        addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
        addHeader("X-API-VERSION", "1.0.0");
        addHeader("X-CLIENT-TYPE", "android");
        addHeader("X-APP-VERSION", AndroidUtils.getAppVersionName(App.getInstance()));
        System.out.println(AndroidUtils.getAppVersionName(App.getInstance()));

    }

    /**
     * Re-reads the token from the current account and overwrites the header. It affects only
     * requests built after the call, so run it before issuing requests that need the new token.
     */
    public static void replaceToken() {
        addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
    }

    /**
     * Posts third-party profile fields to a fixed absolute URL instead of one built by
     * ApiConstants, and reports the result as a LoginEvent carrying a Profile. It also relies on
     * the response headers: the header callback stores the returned token in the account and in
     * the shared header map, so later requests are authenticated with it. sex is sent as decimal
     * text, e.g. 1 becomes "1".
     */
    public static int loginByOther(String city,String headImgurl,String nickName,String opendId,String province,int sex,String unionid) {
        String url = "https://app.backend.example/users/wx";
        // LoginEvent is also posted by login, register and loginout. A subscriber therefore cannot
        // tell these four calls apart by event class; the id taken from mTaskId is what differs
        // between requests.
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                // The success path sets state SUCC, casts the parsed body to the class given to
                // setType below, copies the listener's mTaskId into id and posts on the default
                // EventBus. Most methods in this class repeat this pattern with their own event
                // class.
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.SUCC;
                event.data = (Profile) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            // Failure events carry the HttpError code in error and its message in msg. Fields that
            // are filled only on success, such as data here, stay at the event's defaults.
            @Override
            public void fail(HttpError error) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            // Reads X-ACCESS-TOKEN from the response headers. If the map has no such key, get
            // returns null and that null is passed to updateAccount unchanged.
            @Override
            public void header(Map<String, String> headers) {
                // The superclass handling runs before the token is copied, so whatever the base
                // listener does with the headers happens first.
                super.header(headers);
                String token = headers.get("X-ACCESS-TOKEN");
                AccountManager.getInstance().updateAccount(AccountManager.NameKey.TOKEN, token);
                // The header is rebuilt from the account after updateAccount, not from the local
                // token variable. Later requests therefore send whatever value the account ends up
                // holding.
                mHeaders.remove("X-ACCESS-TOKEN");
                addHeader("X-ACCESS-TOKEN", AccountManager.getInstance().getAccount().token);
            }
        });

        // These seven values go into the request as form parameters under lowercase keys. The
        // parameter names differ from the Java argument names; opendId, for example, is sent as
        // openid.
        httpRequest.addParam("city", city);
        httpRequest.addParam("headimgurl",headImgurl);
        httpRequest.addParam("nickname",nickName);
        httpRequest.addParam("openid",opendId);
        httpRequest.addParam("province",province);
        httpRequest.addParam("sex",String.valueOf(sex));
        httpRequest.addParam("unionid",unionid);
        httpRequest.setRefresh(true);
        // setType and the cast in success must name the same class; if they diverge, the cast
        // throws ClassCastException inside the callback and no event is posted.
        httpRequest.setType(Profile.class);
        // Returns the int from addService unchanged. The events posted later carry the listener's
        // mTaskId in their id field.
        return mXrkService.addService(httpRequest);
    }

    /**
     * Encodes all four arguments in the URL through ApiConstants.addSecondsRecord and sends no
     * form parameters. A successful result arrives as an AddSecondsRecordEvent holding the parsed
     * AddSecondsRecordDto.
     */
    public static int addSecondsRecord(long planId, String secondsTiming, long uid, int timingCat) {
        String url = ApiConstants.addSecondsRecord(planId, secondsTiming, uid, timingCat);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                AddSecondsRecordEvent event = new AddSecondsRecordEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = (AddSecondsRecordDto) data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                AddSecondsRecordEvent event = new AddSecondsRecordEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.error = error.getCode();
                event.msg = error.getMessage();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(AddSecondsRecordDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Reads one page of past records for a plan. Unlike most methods here, success posts the
     * unwrapped getResponse() of the DTO rather than the DTO itself. A null body would therefore
     * throw at that call before any event is posted.
     */
    public static int getHistoricRecord(long planId, int page, int limit, long currentUserId) {
        String url = ApiConstants.getSecondsRecord(planId, page, limit, currentUserId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                HistoricSecRecordsEvent event = new HistoricSecRecordsEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = ((HistoricSecRecordDto) data).getResponse();
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                HistoricSecRecordsEvent event = new HistoricSecRecordsEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.error = error.getCode();
                event.msg = error.getMessage();
                EventBus.getDefault().post(event);
            }
        });
        // Refresh is off and caching is on for CacheTime.HALF_DAY. getDefaultPlan,
        // getWeatherDetail, getRankInfo, getSleepBooks and getArticles use the same combination,
        // while getDefaultPlans and getHomeRecommend enable caching with refresh on.
        httpRequest.setRefresh(false);
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setType(HistoricSecRecordDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * The complaint type, feed id and user id are all encoded in the URL by
     * ApiConstants.getComplain, so the POST has no body parameters. The parsed ComplainResponse
     * comes back in a ComplainEvent.
     */
    public static int complainContent(int complainttype, int feedid, long userid) {
        String url = ApiConstants.getComplain(complainttype, feedid, userid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ComplainEvent event = new ComplainEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = (ComplainResponse) data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ComplainEvent event = new ComplainEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.error = error.getCode();
                event.msg = error.getMessage();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(ComplainResponse.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * pos is the caller's list position, declared final so the anonymous listener can read it when
     * the response arrives. It is echoed only on success, so a FAIL ShieldEvent keeps the event's
     * default position.
     */
    public static int shieldContent(int feedid, long userid, final int pos) {
        String url = ApiConstants.getUrlShield(feedid, userid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ShieldEvent event = new ShieldEvent();
                event.position = pos;
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = (ShieldResponse) data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ShieldEvent event = new ShieldEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.error = error.getCode();
                event.msg = error.getMessage();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(ShieldResponse.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * isCheck selects the HTTP verb for the same URL: true sends DELETE, false sends POST. For
     * example, checkInPlan(7, 3, true) issues DELETE to getUrlCheckIn(7, 3), while checkInPlan(7,
     * 3, false) POSTs to that URL. Either way the outcome is a CheckInEvent with a CheckInDto on
     * success.
     */
    public static int checkInPlan(int uid, long planId, boolean isCheck) {
        String url = ApiConstants.getUrlCheckIn(uid, planId);
        HttpRequest httpRequest = new HttpRequest(url, isCheck ? HttpMethod.DELETE : HttpMethod.POST, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        CheckInEvent event = new CheckInEvent();
                        event.state = DataEvent.SUCC;
                        event.data = (CheckInDto) data;
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        CheckInEvent event = new CheckInEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }

                });
        httpRequest.setRefresh(true);
        httpRequest.setType(CheckInDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * This overload takes a long uid and no flag; it always POSTs and logs the URL at debug level.
     * The two overloads have different argument counts, so the number of arguments decides which
     * one runs. Both post the same CheckInEvent class.
     */
    public static int checkInPlan(long uid, long planId) {
        String url = ApiConstants.getUrlCheckIn(uid, planId);
        LogUtils.d(TAG,"checkin url: "+url);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        CheckInEvent event = new CheckInEvent();
                        event.state = DataEvent.SUCC;
                        event.data = (CheckInDto) data;
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        CheckInEvent event = new CheckInEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }

                });
        httpRequest.setRefresh(true);
        httpRequest.setType(CheckInDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * POSTs to the join URL and reports the parsed PlanRecordDto in a JoinPlanEvent. setRefresh is
     * not called here, so the HttpRequest default applies, and no cache settings are made.
     */
    public static int joinPlan(long uid, long planId) {
        String url = ApiConstants.getUrlJionPlan(uid, planId);
        LogUtils.d(TAG,"add plan url: "+url);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                JoinPlanEvent event = new JoinPlanEvent();
                event.state = DataEvent.SUCC;
                event.data = (PlanRecordDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                JoinPlanEvent event = new JoinPlanEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setType(PlanRecordDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Parses the same PlanRecordDto class as joinPlan but posts PlanDetailEvent, so subscribers
     * tell a join result from a detail read by event class. The URL is logged at error level
     * before the request is built.
     */
    public static int planDetail(long uid, long planId) {
        final String url = ApiConstants.getUrlPlanDetail(uid, planId);
        LogUtils.e(TAG, "url:" + url);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                PlanDetailEvent event = new PlanDetailEvent();
                event.state = DataEvent.SUCC;
                event.data = (PlanRecordDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                PlanDetailEvent event = new PlanDetailEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(PlanRecordDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * The user id comes from AccountManager at call time, not from an argument, so the URL
     * reflects whichever account is current. limit and page go into the URL in that order.
     */
    public static int getDefaultPlans(boolean refresh, int limit, int page) {
        String url = ApiConstants.getUrlRemoteDefaultPlans(limit, page, AccountManager.getInstance().getAccount().getUserId());
        LogUtils.d(TAG,"url: "+url);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                RemoteDefaultPlanEvent event = new RemoteDefaultPlanEvent();
                event.state = DataEvent.SUCC;
                event.data = (RemoteDefaultPlans) data;
                // Logging the size calls getResponse().size(). A body whose response list is null
                // throws here, before id is set and the event is posted.
                LogUtils.d(TAG,"default plan num:"+event.data.getResponse().size());
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                RemoteDefaultPlanEvent event = new RemoteDefaultPlanEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });
        // Refresh is on and caching is enabled for half a day, unlike the single-plan read below,
        // which turns refresh off.
        httpRequest.setRefresh(true);
        httpRequest.setType(RemoteDefaultPlans.class);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setShouldCache(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Reads one remote plan by its id alone, with no user id in the URL, and reports a DefaultPlan
     * in a RemotePlanDetailEvent.
     */
    public static int getDefaultPlan(long planId) {
        String url = ApiConstants.getUrlRemotePlanDetail(planId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                RemotePlanDetailEvent event = new RemotePlanDetailEvent();
                event.state = DataEvent.SUCC;
                event.data = (DefaultPlan) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                RemotePlanDetailEvent event = new RemotePlanDetailEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });
        httpRequest.setRefresh(false);
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setType(DefaultPlan.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * DELETE with no response type set. Success reports the planId argument, captured as final,
     * instead of any response data, so subscribers know which plan was left even though the body
     * is not parsed.
     */
    public static int exitPlan(long uid, final long planId) {
        String url = ApiConstants.getUrlPlanExit(uid, planId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.DELETE, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                QuitPlanEvent event = new QuitPlanEvent();
                event.state = DataEvent.SUCC;
                event.planId = planId;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                QuitPlanEvent event = new QuitPlanEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });

        return mXrkService.addService(httpRequest);
    }

    /**
     * Weather for the given city, cached for half a day with refresh off, reported as a
     * WeatherEvent holding a WeatherDto. The city string is handed to ApiConstants.getUrlWeather
     * as is.
     */
    public static int getWeatherDetail(String city) {
        final String url = ApiConstants.getUrlWeather(city);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                WeatherEvent event = new WeatherEvent();
                event.state = DataEvent.SUCC;
                event.data = (WeatherDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                WeatherEvent event = new WeatherEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setType(WeatherDto.class);
        httpRequest.setRefresh(false);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setShouldCache(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Searches users by text, with limit and page in the URL. No refresh or cache settings are
     * made, so HttpRequest defaults apply. Results arrive as UsersDetail in a SearchUserEvent.
     */
    public static int getSearchList(String search, int limit, int page) {
        final String url = ApiConstants.getUrlSearch(search, limit, page);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                SearchUserEvent event = new SearchUserEvent();
                event.state = DataEvent.SUCC;
                event.data = (UsersDetail) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                SearchUserEvent event = new SearchUserEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setType(UsersDetail.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * isAttented chooses both the URL and the verb. true sends DELETE to
     * getUrlCancelAttent(fansId); false POSTs to getUrlAttent() with followee in the body. For
     * example, fansId 42 with isAttented false gives a POST with followee=42, and the same id with
     * true gives a DELETE with no body parameter.
     */
    public static int attentFans(int fansId, final boolean isAttented, final int pos) {
        String url = "";
        if (isAttented) {
            url = ApiConstants.getUrlCancelAttent(fansId);
        } else {
            url = ApiConstants.getUrlAttent();
        }
        HttpRequest httpRequest = new HttpRequest(url, isAttented ? HttpMethod.DELETE : HttpMethod.POST,
                getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                AttentionEvent event = new AttentionEvent();
                event.state = DataEvent.SUCC;
                event.data = (Attention) data;
                // pos is attached only to the success event. The failure event built below leaves
                // it at its default.
                event.pos = pos;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                AttentionEvent event = new AttentionEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        if (!isAttented) {
            // Concatenating with an empty string turns the int into decimal text, e.g. 42 into
            // "42".
            httpRequest.addParam("followee", "" + fansId);
        }
        httpRequest.setType(Attention.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * account and password are sent as form parameters. No header callback is overridden here,
     * unlike in loginByOther, so this method does not copy a token from the response headers into
     * mHeaders; replaceToken is the shown way to refresh that header.
     */
    public static int login(String phone, String password) {
        String url = ApiConstants.getUrlLogin();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.SUCC;
                event.data = (Profile) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("account", phone);
        httpRequest.addParam("password", password);
        httpRequest.setType(Profile.class);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Sends no body parameters, yet casts the result to Profile and reports it through LoginEvent.
     * LoginEvent subscribers therefore also receive logout outcomes and have only the id to tell
     * them apart from logins.
     */
    public static int loginout() {
        String url = ApiConstants.getUrlLoginout();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.SUCC;
                event.data = (Profile) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });

        httpRequest.setType(Profile.class);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Sends account, verification code, nickname and password as form parameters and reports the
     * result like login, as a Profile inside a LoginEvent.
     */
    public static int register(String phone, String code, String nickName, String password) {
        String url = ApiConstants.getUrlRegister();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.SUCC;
                event.data = (Profile) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                LoginEvent event = new LoginEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("account", phone);
        httpRequest.addParam("code", code);
        httpRequest.addParam("nickname", nickName);
        httpRequest.addParam("password", password);
        httpRequest.setType(Profile.class);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Sends the same fields as register except nickname, and reports a ResetPswEvent with the body
     * cast to Profile.
     */
    public static int resetPsw(String phone, String code, String password) {
        String url = ApiConstants.getUrlResetPsw();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ResetPswEvent event = new ResetPswEvent();
                event.state = DataEvent.SUCC;
                event.data = (Profile) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ResetPswEvent event = new ResetPswEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("account", phone);
        httpRequest.addParam("code", code);
        httpRequest.addParam("password", password);
        httpRequest.setType(Profile.class);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * type is sent under the key business, next to phone. No response type is set, and success
     * posts a VerificationCodeEvent with no data. Only state and id, plus error and msg on
     * failure, carry meaning.
     */
    public static int getVerificationCode(String phone, String type) {
        String url = ApiConstants.getUrlVerificationCode();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                VerificationCodeEvent event = new VerificationCodeEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                VerificationCodeEvent event = new VerificationCodeEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("business", type);
        httpRequest.addParam("phone", phone);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Both ids go into the URL. The parsed RecordMusicDto is delivered in a RecordMusicEvent, with
     * refresh on and no cache settings.
     */
    public static int getRecordMusics(long uid, long planId) {
        String url = ApiConstants.getUrlRecordMusics(uid, planId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                RecordMusicEvent event = new RecordMusicEvent();
                event.state = DataEvent.SUCC;
                event.data = (RecordMusicDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                RecordMusicEvent event = new RecordMusicEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });
        httpRequest.setRefresh(true);
        httpRequest.setType(RecordMusicDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Neither callback posts an event; both only write a debug log line, and no response type is
     * set. The caller gets nothing back but the returned int.
     */
    public static int recordPlayCount(int feedid) {
        String url = ApiConstants.getUrlRecordPlayNoti(feedid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {

                Log.d(TAG, "count record play succeed.");
            }

            @Override
            public void fail(HttpError error) {
                Log.d(TAG, "count record play fail.");
            }
        });
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Both outcomes use postSticky, so EventBus keeps the latest H5Event and delivers it to
     * subscribers that register for sticky events afterwards. Screens created later can therefore
     * read the URLs without issuing this request again.
     */
    public static int getH5Urls() {
        String url = ApiConstants.getUrlH5();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                H5Event event = new H5Event();
                event.state = DataEvent.SUCC;
                event.data = (H5Urls) data;
                event.id = mTaskId;
                EventBus.getDefault().postSticky(event);
            }

            @Override
            public void fail(HttpError error) {
                H5Event event = new H5Event();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().postSticky(event);
            }
        });
        httpRequest.setType(H5Urls.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * The connectivity check applies only when refresh is true. With no connection, it shows a
     * toast and returns -1 without queuing anything, so callers must treat -1 as "no request sent"
     * and expect no ContentEvent. With refresh false, the request is queued regardless of
     * connectivity.
     */
    public static int getContentList(long feedId, int limit, long uid, int scope, long planId, boolean refresh) {
        //使用网络
        if (refresh && !NetUtils.isConnected(App.getContext())) {
            ToastUtils.showShort(App.getContext(), App.getContext().getString(R.string.tips_check_net_setting));
            return -1;
        }
        String url = ApiConstants.getUrlContentList(feedId, limit, uid, scope, planId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ContentEvent event = new ContentEvent();
                event.state = DataEvent.SUCC;
                event.data = (ContentDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ContentEvent event = new ContentEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        // The caller's refresh flag is passed through unchanged, so the same flag decides both the
        // offline check above and the request's refresh setting.
        httpRequest.setRefresh(refresh);
        httpRequest.setType(ContentDto.class);
        httpRequest.setShouldCache(true);
        // A one-week cache; only getProvince and getCities use the same lifetime.
        httpRequest.setCacheTime(CacheTime.WEEK);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Fetches a single Contents item and wraps it in a one-element ContentDto before posting a
     * ContentEvent. Subscribers can therefore handle it with the same code as getContentList
     * results. For example, one parsed Contents becomes a ContentDto whose response list has size
     * 1.
     */
    public static int getContent(long contentId) {
        String url = ApiConstants.getContentUrl(contentId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ContentEvent event = new ContentEvent();
                event.state = DataEvent.SUCC;
                ContentDto contentDto = new ContentDto();
                List<Contents> contentses = new ArrayList<>();
                contentses.add((Contents) data);
                contentDto.setResponse(contentses);
                event.data = contentDto;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ContentEvent event = new ContentEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        // The response is parsed as Contents, not ContentDto; the wrapping in success depends on
        // this type.
        httpRequest.setType(Contents.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Registers objectId for the current user. device_type is fixed to Android, and userid is read
     * from the account at call time and turned into text by concatenation. Success posts a
     * BindLeanEvent with no data.
     */
    public static int bindLeanCloud(String objectId) {
        String url = ApiConstants.getUrlBingLeanCloud();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                BindLeanEvent event = new BindLeanEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                BindLeanEvent event = new BindLeanEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });

        httpRequest.addParam("device_type", "Android");
        httpRequest.addParam("objectid", objectId);
        httpRequest.addParam("userid", "" + AccountManager.getInstance().getAccount().getUserId());
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * A GET with no parameters that posts the same BindLeanEvent class as bindLeanCloud, so the
     * two are told apart only by id.
     */
    public static int unBindLeanCloud() {
        String url = ApiConstants.getUrlunBindLeanCloud();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                BindLeanEvent event = new BindLeanEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                BindLeanEvent event = new BindLeanEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);

    }

    /**
     * liked true sends DELETE and false sends POST, both to getUrlLikes(id); getLikes reads the
     * same URL with GET. The int id is widened to long when passed to the URL builder. pos is
     * echoed only on success.
     */
    public static int likes(int id, final boolean liked, final int pos) {
        String url = ApiConstants.getUrlLikes(id);
        HttpRequest httpRequest = new HttpRequest(url, liked ? HttpMethod.DELETE : HttpMethod.POST, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        LikeEvent event = new LikeEvent();
                        event.state = DataEvent.SUCC;
                        event.id = mTaskId;
                        event.pos = pos;
                        event.data = (LikeDto) data;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        LikeEvent event = new LikeEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });

        httpRequest.addParam("device_type", "Android");
        httpRequest.setRefresh(true);
        httpRequest.setType(LikeDto.class);
        return mXrkService.addService(httpRequest);
    }
    /**
     * Reads the comments of one feed item with refresh on and delivers the parsed CommentDto in a
     * CommentListEvent.
     */
    public static int getComments(long feedId)
    {
        String url = ApiConstants.getUrlComments(feedId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        CommentListEvent event = new CommentListEvent();
                        event.state = DataEvent.SUCC;
                        event.data = (CommentDto) data;
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        CommentListEvent event = new CommentListEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });
        httpRequest.setRefresh(true);
        httpRequest.setType(CommentDto.class);
        return mXrkService.addService(httpRequest);
    }
    /**
     * Reads the likes of a feed item and posts a LikeEvent, the same class the likes toggle uses,
     * but without a position. Subscribers handling both must use id or pos to separate a list read
     * from a toggle result.
     */
    public static int getLikes(long feedId)
    {
        String url = ApiConstants.getUrlLikes(feedId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        LikeEvent event = new LikeEvent();
                        event.state = DataEvent.SUCC;
                        event.data = (LikeDto) data;
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        LikeEvent event = new LikeEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });
        httpRequest.setRefresh(true);
        httpRequest.setType(LikeDto.class);
        return mXrkService.addService(httpRequest);

    }

    /**
     * DELETE for one feed item. The device_type form parameter is added even though the verb is
     * DELETE. Success reports the caller's position together with the parsed DeleteContent.
     */
    public static int deleteContent(int feedId, final int pos) {
        String url = ApiConstants.getUrlDeleteContent(feedId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.DELETE, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        DeleteContentEvent event = new DeleteContentEvent();
                        event.state = DataEvent.SUCC;
                        event.id = mTaskId;
                        event.position = pos;
                        event.data = (DeleteContent) data;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        DeleteContentEvent event = new DeleteContentEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });

        httpRequest.addParam("device_type", "Android");
        httpRequest.setRefresh(true);
        httpRequest.setType(DeleteContent.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Success carries commentId and position, and failure carries position too. A subscriber can
     * therefore find the affected row from either outcome.
     */
    public static int deleteComment(long feedId, final int commentId, final int position) {
        String url = ApiConstants.getUrlDeleteComment(feedId, commentId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.DELETE, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        DeleteCommentEvent event = new DeleteCommentEvent();
                        event.state = DataEvent.SUCC;
                        event.id = mTaskId;
                        event.commentId = commentId;
                        event.position = position;
                        event.data = (DeleteComment) data;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        DeleteCommentEvent event = new DeleteCommentEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        event.position = position;
                        EventBus.getDefault().post(event);
                    }
                });

        httpRequest.addParam("device_type", "Android");
        httpRequest.setRefresh(true);
        httpRequest.setType(DeleteComment.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Reads one user's profile by id with refresh on and reports it as a Profile in a
     * ProFileEvent, a different event class from the login calls that also parse Profile.
     */
    public static int getUserProfile(long userId) {
        String url = ApiConstants.getUrlProfile(userId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ProFileEvent event = new ProFileEvent();
                event.state = DataEvent.SUCC;
                event.data = (Profile) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ProFileEvent event = new ProFileEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });
        httpRequest.setRefresh(true);
        httpRequest.setType(Profile.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * A revertId of -1 means no referenced comment; any other value is sent as referCommentId. For
     * example, revertId 15 adds referCommentId=15, while -1 adds nothing. The response is parsed
     * as DeleteComment and posted in a ReleaseCommentEvent that keeps the caller's position on
     * both outcomes.
     */
    public static int releaseComment(String comment, long feedId, int revertId, long userId, final int position) {
        String url = ApiConstants.getUrlReleaseComment(feedId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ReleaseCommentEvent event = new ReleaseCommentEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.position = position;
                event.data = (DeleteComment) data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ReleaseCommentEvent event = new ReleaseCommentEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                event.position = position;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("content", comment);
        httpRequest.addParam("userId", "" + userId);
        if (revertId != -1) {
            httpRequest.addParam("referCommentId", "" + revertId);
        }

        httpRequest.setRefresh(true);
        httpRequest.setType(DeleteComment.class);
        return mXrkService.addService(httpRequest);
    }
    /**
     * POSTs followee for currentUserId. Both callbacks are empty and no response type is set, so
     * no event reports the outcome, unlike attentFans, which posts an AttentionEvent.
     */
    public static int follow(long currentUserId,long followee)
    {
        String url = ApiConstants.getUrlFollow(currentUserId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {

            }

            @Override
            public void fail(HttpError error) {

            }
        });

        httpRequest.addParam("followee",""+followee);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }
    /**
     * A DELETE with both ids in the URL and no body. Like follow, it posts nothing on either
     * outcome.
     */
    public static int unfollow(long currentUserId,long followee)
    {
        String url = ApiConstants.getUrlUnfollow(currentUserId,followee);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.DELETE, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {

            }

            @Override
            public void fail(HttpError error) {

            }
        });

        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }
    /**
     * userListType is set to FOLLOWER_LIST on both paths. getFollowedList and getLatestJoinUsers
     * post the same UserListEvent class, so this field is what lets subscribers tell this method's
     * results apart from theirs.
     */
    public static int getFansList(final long uid, int page, int limit)
    {
        String url = ApiConstants.getUrlFans(uid,page,limit);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                UserListEvent event = new UserListEvent();
                event.state = DataEvent.SUCC;
                event.userListType = UserListEvent.UserListType.FOLLOWER_LIST;
                event.data = (UserListDto)data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                UserListEvent event = new UserListEvent();
                event.userListType = UserListEvent.UserListType.FOLLOWER_LIST;
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });
        httpRequest.setRefresh(true);
        httpRequest.setType(UserListDto.class);
        return mXrkService.addService(httpRequest);
    }
    /**
     * Mirrors getFansList but tags both outcomes with FOLLOWED_LIST. uid, page and limit are
     * encoded in the URL in that order.
     */
    public static int getFollowedList(long uid, int page, int limit)
    {
        String url = ApiConstants.getUrlFollowed(uid,page,limit);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                UserListEvent event = new UserListEvent();
                event.userListType = UserListEvent.UserListType.FOLLOWED_LIST;
                event.state = DataEvent.SUCC;
                event.data = (UserListDto)data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                UserListEvent event = new UserListEvent();
                event.userListType = UserListEvent.UserListType.FOLLOWED_LIST;
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });
        httpRequest.setRefresh(true);
        httpRequest.setType(UserListDto.class);
        return mXrkService.addService(httpRequest);
    }

    // PUT when the plan is already added, otherwise POST
    public static int updatePlan(Plan plan, boolean isAdded) {
        // The user id comes from the current account. The body carries the music fields only when
        // the plan has a PlanMusic. It then carries enabled as "1" or "0", the period, and
        // remindTime when both the hour and minute strings are non-empty.
        String url = ApiConstants
                .getUrlUpdatePlan(AccountManager.getInstance().getAccount().getUserId(), plan.getPlanId());
        LogUtils.d(TAG,"update plan: "+url);
        HttpRequest httpRequest = new HttpRequest(url, isAdded ? HttpMethod.PUT : HttpMethod.POST, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        PlanSettingEvent event = new PlanSettingEvent();
                        event.state = DataEvent.SUCC;
                        event.id = mTaskId;
                        // The response is parsed as Attention, matching the setType call below,
                        // and posted in a PlanSettingEvent. Changing one of the two without the
                        // other makes this cast throw.
                        event.data = (Attention) data;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        PlanSettingEvent event = new PlanSettingEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });
        PlanMusic musicDto = plan.getPlanMusic();
        if (musicDto != null) {
            // Concatenation with an empty string turns each value into text. A null music name
            // therefore becomes the four-character string "null" instead of being left out.
            httpRequest.addParam("duration", "" + musicDto.getDuration());
            httpRequest.addParam("musicName", "" + musicDto.getName());
            httpRequest.addParam("musicType", "" + musicDto.getType());
        }
        httpRequest.addParam("enabled", plan.isEnable() ? "1" : "0");
        httpRequest.addParam("period", "" + plan.getPeriod());
        // When either string is empty, remindTime is left out entirely. When both are present they
        // must be numeric: a value such as "7a" makes Integer.parseInt throw NumberFormatException
        // before the request is queued.
        if (!TextUtils.isEmpty(plan.getHour()) && !TextUtils.isEmpty(plan.getMin())) {
            int hour = Integer.parseInt(plan.getHour());
            int min = Integer.parseInt(plan.getMin());
            // remindTime is epoch milliseconds for today's date at hour:min in the device time
            // zone. Only HOUR_OF_DAY and MINUTE are set, so the seconds and milliseconds come from
            // the current clock. For example, hour "7" and min "30", called at 22:15:42.123, yield
            // that same day's 07:30:42.123.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            httpRequest.addParam("remindTime", "" + calendar.getTimeInMillis());
        }
        httpRequest.setRefresh(true);
        httpRequest.setType(Attention.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Sends the same body as updatePlan, including the remindTime derivation, but takes an
     * explicit int uid, always POSTs, and reports an UpPlanRespDto in an UpPlanEvent instead of a
     * PlanSettingEvent.
     */
    public static int updatePlanSetting(int uid, Plan plan) {
        String url = ApiConstants.getUrlUpdatePlanSetting(uid, plan.getPlanId());
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        UpPlanEvent event = new UpPlanEvent();
                        event.state = DataEvent.SUCC;
                        event.id = mTaskId;
                        event.data = (UpPlanRespDto) data;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        UpPlanEvent event = new UpPlanEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });
        PlanMusic musicDto = plan.getPlanMusic();
        if (musicDto != null) {
            httpRequest.addParam("duration", "" + musicDto.getDuration());
            httpRequest.addParam("musicName", "" + musicDto.getName());
            httpRequest.addParam("musicType", "" + musicDto.getType());
        }
        httpRequest.addParam("enabled", plan.isEnable() ? "1" : "0");
        httpRequest.addParam("period", "" + plan.getPeriod());
        if (!TextUtils.isEmpty(plan.getHour()) && !TextUtils.isEmpty(plan.getMin())) {
            int hour = Integer.parseInt(plan.getHour());
            int min = Integer.parseInt(plan.getMin());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            httpRequest.addParam("remindTime", "" + calendar.getTimeInMillis());
        }
        httpRequest.setRefresh(true);
        httpRequest.setType(UpPlanRespDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Takes no arguments and logs the URL. No refresh or cache settings are made, so the request
     * uses HttpRequest defaults, and the parsed LoadPlansDto is posted in a LoadPlansEvent.
     */
    public static int loadPlans() {
        String url = ApiConstants.getUrlLoadPlans();
        LogUtils.d(TAG,"url: "+url);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(),
                new HttpBaseListener() {
                    @Override
                    public void success(Object data) {
                        LoadPlansEvent event = new LoadPlansEvent();
                        event.state = DataEvent.SUCC;
                        event.id = mTaskId;
                        event.data = (LoadPlansDto) data;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void fail(HttpError error) {
                        LoadPlansEvent event = new LoadPlansEvent();
                        event.state = DataEvent.FAIL;
                        event.error = error.getCode();
                        event.msg = error.getMessage();
                        event.id = mTaskId;
                        EventBus.getDefault().post(event);
                    }
                });
        httpRequest.setType(LoadPlansDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * On success, the result goes into event.ranking rather than the data field the other events
     * use. The request is cached for half a day with refresh off.
     */
    public static int getRankInfo(long uid, long planId) {
        String url = ApiConstants.getRankInfoUrl(uid, planId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                RankEvent event = new RankEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.ranking = (Ranking) data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                RankEvent event = new RankEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.error = error.getCode();
                event.msg = error.getMessage();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setType(Ranking.class);
        httpRequest.setRefresh(false);
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        return mXrkService.addService(httpRequest);
    }

    /**
     * PUTs seven profile fields, with sex converted to text by concatenation. Success posts the
     * caller's own Profile object, not response data, because no response type is set. The event's
     * profile is what was sent, not a server echo.
     */
    public static int updateProfile(long uid, final Profile profile) {
        String url = ApiConstants.getUrlModifyProfile(uid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.PUT, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ModifyEvent event = new ModifyEvent();
                event.state = DataEvent.SUCC;
                event.profile = profile;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ModifyEvent event = new ModifyEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

        });

        httpRequest.addParam("bio", profile.getBio());
        httpRequest.addParam("city", profile.getCity());
        httpRequest.addParam("nickname", profile.getNickname());
        httpRequest.addParam("province", profile.getProvince());
        httpRequest.addParam("email", profile.getEmail());
        httpRequest.addParam("phone", profile.getPhone());
        httpRequest.addParam("sex",""+profile.getSex());
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * The province list is cached for a week, and refresh is left at the HttpRequest default.
     * getCities parses the same AreaDto class but posts CityEvent, so the two lists arrive on
     * different event classes.
     */
    public static int getProvince() {
        String url = ApiConstants.getUrlProvinces();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                AreaEvent event = new AreaEvent();
                event.state = DataEvent.SUCC;
                event.data = (AreaDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                AreaEvent event = new AreaEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.WEEK);
        httpRequest.setType(AreaDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * provincesKey selects the province in the URL. Like getProvince, the result is cached for a
     * week and no setRefresh call is made.
     */
    public static int getCities(int provincesKey) {
        String url = ApiConstants.getUrlCities(provincesKey);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                CityEvent event = new CityEvent();
                event.state = DataEvent.SUCC;
                event.data = (AreaDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                CityEvent event = new CityEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.WEEK);
        httpRequest.setType(AreaDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Sends the phone under the key account, together with the code. No response type is set, and
     * success posts a BindPhoneEvent with no data.
     */
    public static int bindPhone(long uid, String phone, String code) {
        String url = ApiConstants.getUrlBindPhone(uid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(),new HttpBaseListener() {
            @Override
            public void success(Object data) {
                BindPhoneEvent event = new BindPhoneEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                BindPhoneEvent event = new BindPhoneEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });

        httpRequest.addParam("account", phone);
        httpRequest.addParam("code", code);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Sends newPassword together with the old password under the key password. The outcome is
     * reported through BindPhoneEvent, the same class bindPhone uses, so a subscriber to that
     * event also receives password-change results and must separate them by id.
     */
    public static int modifyPsw(long uid, String newPsw, String oldPsw) {
        String url = ApiConstants.getUrlChangePsw(uid);

        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                BindPhoneEvent event = new BindPhoneEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                BindPhoneEvent event = new BindPhoneEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });

        httpRequest.addParam("newPassword", newPsw);
        httpRequest.addParam("password", oldPsw);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Posts free-text content for the user in the URL and reports only success or failure in a
     * SuggestEvent, with no parsed body.
     */
    public static int suggest(long uid, String content) {
        String url = ApiConstants.getUrlSuggest(uid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                SuggestEvent event = new SuggestEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                SuggestEvent event = new SuggestEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("content", content);
        httpRequest.setRefresh(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Home recommendations are cached for half a day with refresh on and delivered as a
     * HomeBannerDto in a HomeBannerEvent.
     */
    public static int getHomeRecommend() {
        String url = ApiConstants.getUrlHomeRecommend();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                HomeBannerEvent event = new HomeBannerEvent();
                event.state = DataEvent.SUCC;
                event.data = (HomeBannerDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                HomeBannerEvent event = new HomeBannerEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setType(HomeBannerDto.class);
        httpRequest.setShouldCache(true);
        httpRequest.setRefresh(true);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        return mXrkService.addService(httpRequest);
    }

    /**
     * cat, limit, page and planId all go into the URL, in that order. The result is cached for
     * half a day with refresh off and delivered as a SleepBooksDto.
     */
    public static int getSleepBooks(int cat, int limit, int page, long planId) {
        String url = ApiConstants.getSleepBookUrl(cat, limit, page, planId);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                SleepBookEvent event = new SleepBookEvent();
                event.state = DataEvent.SUCC;
                event.data = (SleepBooksDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                SleepBookEvent event = new SleepBookEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setType(SleepBooksDto.class);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setRefresh(false);
        httpRequest.setShouldCache(true);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Reads the remind data for one user with refresh on and no cache, and delivers a
     * DiscoveryRemind in a DiscoveryRemindEvent.
     */
    public static int getDiscoveryRemind(long uid) {
        String url = ApiConstants.getDiscoveryRemindUrl(uid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                DiscoveryRemindEvent event = new DiscoveryRemindEvent();
                event.state = DataEvent.SUCC;
                event.data = (DiscoveryRemind) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                DiscoveryRemindEvent event = new DiscoveryRemindEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(DiscoveryRemind.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Posts a UserListEvent without setting userListType, so that field keeps its default. The
     * fans and followed lists set it explicitly, which is how subscribers can tell these results
     * apart.
     */
    public static int getLatestJoinUsers(long planId,int limit) {
        String url = ApiConstants.getLatestJoinUsersUrl(planId,limit);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                UserListEvent event = new UserListEvent();
                event.state = DataEvent.SUCC;
                event.data = (UserListDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                UserListEvent event = new UserListEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(UserListDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Uses the shortest cache lifetime here, five minutes. isRefresh goes straight to setRefresh,
     * so each caller decides per call.
     */
    public static int getUnreadInfo(long uid, boolean isRefresh) {
        String url = ApiConstants.getUnreadInfoUrl(uid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                UnreadInfoEvent event = new UnreadInfoEvent();
                event.state = DataEvent.SUCC;
                event.data = (UnreadInfoDto) data;
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                UnreadInfoEvent event = new UnreadInfoEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setCacheTime(CacheTime.FIVE_MINUTE);
        httpRequest.setShouldCache(true);
        httpRequest.setRefresh(isRefresh);
        httpRequest.setType(UnreadInfoDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * msgType is captured as final so that success can stamp it onto each returned MsgProfile;
     * each item then records the type it was requested under. currentUserId, msgType and cid are
     * encoded in the URL.
     */
    public static int getMsgProfiles(long currentUserId,final int msgType,long cid,int limit){
        String url = ApiConstants.getMsgProfilesUrl(currentUserId,msgType,cid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                MsgProfileEvent event = new MsgProfileEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                // When the body is null or the list is empty, data stays unset but the event is
                // still posted with state SUCC. Subscribers must therefore handle missing data on
                // a successful event.
                if(data!=null){
                    List<MsgProfile> list = ((MsgProfileDto)data).getResponse();
                    if(list!=null&&list.size()>0){
                        for (MsgProfile msgProfile: list){
                            msgProfile.setMsgtype(msgType);
                        }
                        event.data = list;
                    }
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                MsgProfileEvent event = new MsgProfileEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(MsgProfileDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Success posts the unwrapped response list of the ArticleDto rather than the DTO, so a null
     * body throws before posting. Results are cached for half a day with refresh off.
     */
    public static int getArticles(long planId,int cat,int page,int limit){
        String url = ApiConstants.getArticleUrl(planId,cat,page,limit);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                ArticlesEvent event = new ArticlesEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = ((ArticleDto)data).getResponse();
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                ArticlesEvent event = new ArticlesEvent();
                event.state = DataEvent.FAIL;
                event.error = error.getCode();
                event.msg = error.getMessage();
                event.id = mTaskId;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(false);
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setType(ArticleDto.class);
        return  mXrkService.addService(httpRequest);
    }

    /**
     * A POST that sends pid, startday, endday and countlevel as form parameters, with caching
     * enabled for half a day and the caller's refresh flag passed through. start and end are sent
     * exactly as given, with no format check here.
     */
    public static int getTimingStatistic(long planId,String start,String end,int countLevel,boolean refresh){
        String url = ApiConstants.getTimingStatisticUrl();
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                TimingStatisticEvent event = new TimingStatisticEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = (PlanTimingStatistic)data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                TimingStatisticEvent event = new TimingStatisticEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.error = error.getCode();
                event.msg = error.getMessage();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.addParam("pid",""+planId);
        httpRequest.addParam("startday",start);
        httpRequest.addParam("endday",end);
        httpRequest.addParam("countlevel",""+countLevel);
        httpRequest.setShouldCache(true);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        httpRequest.setRefresh(refresh);
        httpRequest.setType(PlanTimingStatistic.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * uid and pid go into the URL. The result is cached for half a day, and the caller's refresh
     * flag passes through to setRefresh. The PlanStatisDto arrives in a PlanStatisEvent.
     */
    public static int getPlanStatis(long uid,long pid,boolean refresh){
        String url = ApiConstants.getPlanStatisUrl(uid,pid);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                PlanStatisEvent event = new PlanStatisEvent();
                event.id = mTaskId;
                event.state = DataEvent.SUCC;
                event.data = (PlanStatisDto)data;
                EventBus.getDefault().post(event);

            }

            @Override
            public void fail(HttpError error) {
                PlanStatisEvent event = new PlanStatisEvent();
                event.id = mTaskId;
                event.state = DataEvent.FAIL;
                event.msg = error.getMessage();
                event.error = error.getCode();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setShouldCache(true);
        httpRequest.setType(PlanStatisDto.class);
        httpRequest.setRefresh(refresh);
        httpRequest.setCacheTime(CacheTime.HALF_DAY);
        return mXrkService.addService(httpRequest);
    }
    /**
     * A null body yields an event with null data and state SUCC; otherwise data is the DTO's
     * response list. The start and end times are encoded in the URL as given.
     */
    public static int getTimingList(long uid,long pid,long startTime,long endTime){
        String url = ApiConstants.getTimingListUrl(uid,pid,startTime,endTime);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                List<TimingItemDto> itemDtoList = null;
                if(data!=null){
                    itemDtoList = ((TimingListDto)data).getResponse();
                }
                TimingListEvent event = new TimingListEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = itemDtoList;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                TimingListEvent event = new TimingListEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.msg = error.getMessage();
                event.error = error.getCode();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(TimingListDto.class);
        return mXrkService.addService(httpRequest);
    }

    /**
     * Unwraps the response list without a null check, so it needs a non-null body. The resulting
     * list may still be null if the DTO holds none, and it is posted as is.
     */
    public static int getCheckinHis(long uid,long planId,long startTime,long endTime)
    {
        String url = ApiConstants.getCheckinHisUrl(uid,planId,startTime,endTime);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                List<CheckinItemDto> itemDto = ((CheckinListDto)data).getResponse();
                CheckinListEvent event = new CheckinListEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = itemDto;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                CheckinListEvent event = new CheckinListEvent();
                event.id = mTaskId;
                event.msg = error.getMessage();
                event.error = error.getCode();
                event.state = DataEvent.FAIL;
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(CheckinListDto.class);
        return mXrkService.addService(httpRequest);
    }
    /**
     * Sends the channel and the current version in the URL with refresh on, and delivers the
     * parsed CheckVersionDto in a CheckVersionEvent.
     */
    public static int checkVersion(String channel,String version)
    {
        String url = ApiConstants.getCheckVersionUrl(channel,version);
        HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET, getHeaders(), new HttpBaseListener() {
            @Override
            public void success(Object data) {
                CheckVersionEvent event = new CheckVersionEvent();
                event.state = DataEvent.SUCC;
                event.id = mTaskId;
                event.data = (CheckVersionDto) data;
                EventBus.getDefault().post(event);
            }

            @Override
            public void fail(HttpError error) {
                CheckVersionEvent event = new CheckVersionEvent();
                event.state = DataEvent.FAIL;
                event.id = mTaskId;
                event.msg = error.getMessage();
                event.error = error.getCode();
                EventBus.getDefault().post(event);
            }
        });
        httpRequest.setRefresh(true);
        httpRequest.setType(CheckVersionDto.class);
        return mXrkService.addService(httpRequest);
    }
}
