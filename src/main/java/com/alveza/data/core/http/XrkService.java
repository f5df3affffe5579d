/*
 * Runs each XrkRequest on a cached thread pool and hands its outcome to the request's listener on
 * the main looper. addService numbers the request and builds the okhttp request and cache key on
 * the caller's thread. A worker then either answers from the disk cache or makes the blocking
 * call. The response becomes parsed data or an HttpError, and a 401 also posts a TokenPastDueEvent
 * on the default EventBus. Bodies that parse are cached under a key of method, URL and form body
 * when the request asks for caching.
 */
package com.alveza.data.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alveza.data.core.cache.GCacheImpl;
import com.alveza.data.core.http.request.XrkRequest;
import com.alveza.data.core.http.response.HttpError;
import com.alveza.data.core.http.response.HttpMethod;
import com.alveza.data.core.http.util.GsonUtils;
import com.alveza.data.core.http.util.LogUtil;
import com.alveza.data.core.http.util.StringUtils;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs XrkRequests on okhttp off the main thread and delivers the results to their listeners on the main thread.
 */
public class XrkService {

    private static final String TAG = XrkService.class.getSimpleName();

    /**
     * Created once by createInstance under the class lock and then shared by every caller.
     */
    private static XrkService sInstance;

    /**
     * Holds raw response bodies as strings, keyed by cacheKey, in an "http" folder under the app
     * cache directory.
     */
    private final GCacheImpl mCache;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * A cached pool starts a thread when none is idle, so a blocking call never waits behind
     * another request.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Starts at 0, so the first id is 1.
     */
    private final AtomicInteger mTaskIds = new AtomicInteger();

    private XrkService(Context context) {
        mCache = new GCacheImpl(new File(context.getCacheDir(), "http"));
    }

    /**
     * Only the first call's context is used, and later calls get that instance whatever they pass.
     * The application context is preferred so the singleton keeps no short-lived context alive.
     */
    public static synchronized XrkService createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XrkService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * @return the task id, also given to the request's listener through setId
     */
    public int addService(final XrkRequest request) {
        final int id = mTaskIds.incrementAndGet();
        final XrkDataListener listener = request.getDataListener();
        listener.setId(id);

        // read once: the same URL serves the cache key and the request
        String url = request.getUrl();
        byte[] body = request.getRequestBody();
        // With a body, an unknown params encoding throws here on the caller's thread, before
        // anything is queued.
        final String cacheKey = cacheKey(request.getMethod(), url, body, request.getParamsEncoding());
        final Request httpRequest = buildRequest(request, url, body);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A refresh skips only the cache read, so the fresh body can still be stored
                // afterwards by deliverBody.
                if (!request.isRefresh()) {
                    String cached = mCache.getString(cacheKey);
                    if (cached != null) {
                        LogUtil.d(TAG, "cache hit " + cacheKey);
                        // Null headers mean listener.header is not called for cached data, and a
                        // null key keeps the cached body from being written again.
                        deliverBody(request, null, cached, null);
                        return;
                    }
                }
                execute(request, httpRequest, cacheKey);
            }
        });
        return id;
    }

    private Request buildRequest(XrkRequest request, String url, byte[] body) {
        Request.Builder builder = new Request.Builder().url(url);
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        HttpMethod method = request.getMethod();
        RequestBody requestBody = null;
        // The content type carries the params encoding: "UTF-8" gives
        // "application/x-www-form-urlencoded; charset=UTF-8".
        if (body != null) {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset="
                    + request.getParamsEncoding()), body);
        } else if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            // okhttp rejects POST and PUT without a body, so these get an empty one.
            requestBody = RequestBody.create(null, new byte[0]);
        }
        return builder.method(method.name(), requestBody).build();
    }

    private void execute(XrkRequest request, Request httpRequest, String cacheKey) {
        Response response;
        String body;
        try {
            // The whole body is read before the status check so that error bodies can be parsed
            // too.
            response = mClient.newCall(httpRequest).execute();
            body = response.body().string();
        } catch (SocketTimeoutException e) {
            LogUtil.d(TAG, "timeout " + httpRequest.urlString());
            deliverFail(request, HttpError.Error.TIMEOUT.getCode(), HttpError.Error.TIMEOUT.getMessage(), false);
            return;
        } catch (IOException e) {
            LogUtil.d(TAG, "network error " + httpRequest.urlString() + ": " + e);
            deliverFail(request, HttpError.Error.NETWORK_ERROR.getCode(), HttpError.Error.NETWORK_ERROR.getMessage(), false);
            return;
        }

        // A JSON error body overrides the status: a 400 with {"code":1002,"message":"bad"} gives
        // HttpError(1002, "bad"), while a non-JSON body keeps 400 and the status message. The
        // token event follows the HTTP 401 status, not the code in the body.
        if (!response.isSuccessful()) {
            int code = response.code();
            String message = response.message();
            ErrorBody errorBody = null;
            try {
                errorBody = GsonUtils.fromJson(body, ErrorBody.class);
            } catch (JsonParseException ignored) {
                // not a JSON error body: keep the HTTP status
            }
            if (errorBody != null && errorBody.code != null) {
                code = errorBody.code;
            }
            if (errorBody != null && !StringUtils.isEmpty(errorBody.message)) {
                message = errorBody.message;
            }
            deliverFail(request, code, message, response.code() == 401);
            return;
        }

        // Case-insensitive order lets listeners look up a header under any casing.
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Headers responseHeaders = response.headers();
        for (String name : responseHeaders.names()) {
            headers.put(name, responseHeaders.get(name));
        }
        deliverBody(request, headers, body, cacheKey);
    }

    /**
     * Parses the body and posts header (when not null) then success, or fail; stores it in the cache when
     * cacheKey is given and the request asks for it.
     */
    private void deliverBody(final XrkRequest request, final Map<String, String> headers, String body,
                                String cacheKey) {
        // An empty or missing body, from the network or from the cache, is reported as
        // RESPONSE_NULL.
        if (StringUtils.isEmpty(body)) {
            deliverFail(request, HttpError.Error.RESPONSE_NULL.getCode(), HttpError.Error.RESPONSE_NULL.getMessage(), false);
            return;
        }
        final Object data;
        if (request.getType() == null) {
            data = body;
        } else {
            try {
                data = GsonUtils.fromJson(body, request.getType());
            } catch (JsonParseException e) {
                LogUtil.d(TAG, "parse error " + request.getType() + ": " + e);
                deliverFail(request, HttpError.Error.PARSE_ERROR.getCode(), HttpError.Error.PARSE_ERROR.getMessage(), false);
                return;
            }
            // Gson returns null for a body such as "null", and this is reported like an empty
            // body.
            if (data == null) {
                deliverFail(request, HttpError.Error.RESPONSE_NULL.getCode(), HttpError.Error.RESPONSE_NULL.getMessage(), false);
                return;
            }
        }
        // Storing comes after parsing succeeds, so a body that fails to parse is never cached. A
        // positive cache time is passed on; otherwise the timeless put is used.
        if (cacheKey != null && request.isShouldCache()) {
            if (request.getCacheTime() > 0) {
                mCache.put(cacheKey, body, request.getCacheTime());
            } else {
                mCache.put(cacheKey, body);
            }
        }
        // When headers are present, header always reaches the listener before success.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XrkDataListener listener = request.getDataListener();
                if (headers != null) {
                    listener.header(headers);
                }
                listener.success(data);
            }
        });
    }

    private void deliverFail(final XrkRequest request, int code, String message, final boolean tokenPastDue) {
        final HttpError error = new HttpError(code, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tokenPastDue) {
                    XrkRequest.TokenPastDueEvent event = new XrkRequest.TokenPastDueEvent();
                    event.statusCode = 401;
                    EventBus.getDefault().post(event);
                }
                request.getDataListener().fail(error);
            }
        });
    }

    /**
     * Equal method, URL and body give equal keys: GET "/a?b=1" gives "GET /a?b=1", and POST "/a"
     * with body "p=2" gives "POST /a p=2".
     */
    private static String cacheKey(HttpMethod method, String url, byte[] body, String encoding) {
        String key = method.name() + " " + url;
        if (body != null) {
            key += " " + new String(body, Charset.forName(encoding));
        }
        return key;
    }

    /**
     * Error body of the server: {"code":N,"message":"..."}
     */
    private static class ErrorBody {
        Integer code;
        String message;
    }
}
