/*
 * Static helpers for GET, POST, PUT and DELETE over one OkHttp client that is configured once in
 * the static block. Each helper builds a Request from a URL and either query pairs or a byte body
 * typed as JSON. The Callback overloads enqueue the call and return at once; the String overloads
 * block on execute and return the body text for a 2xx status, or null otherwise. GET has no body,
 * and null data for the other verbs is sent as an empty body.
 */
package com.alveza.im;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

public class OkHttpWrapper {
    /**
     * Shared by every method, so all calls use the same connection pool and connect timeout.
     */
    private final static OkHttpClient mClient = new OkHttpClient();
    private static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/json");
    private static final String CHARSET = "utf-8";

    static {
        // Only the connect timeout is set here, at 30 seconds.
        mClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mClient.setConnectionPool(ConnectionPool.getDefault());
        MEDIA_TYPE_JSON.charset(Charset.forName(CHARSET));
    }

    public static void get(String url, List<BasicNameValuePair> param, Callback responseCallback) {
        StringBuilder urlWithParam = new StringBuilder(url);
        // A null list leaves the URL as given.
        if (param != null) {
            for (BasicNameValuePair pair : param) {
                // The builder is checked before each pair, so the first pair gets ? (or & if the
                // URL already had a query) and later pairs get &; e.g. /a with x=1 and y=2 gives
                // /a?x=1&y=2. Names and values are appended without encoding.
                if (urlWithParam.indexOf("?") >= 0) {
                    urlWithParam.append("&");
                } else {
                    urlWithParam.append("?");
                }
                urlWithParam.append(pair.getName()).append("=").append(pair.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(urlWithParam.toString())
                .get()
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads and reports to responseCallback, so
        // this method returns before any response arrives.
        mClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * Blocking form of the GET above: it builds the URL the same way and throws IOException when
     * the call itself fails.
     */
    public static String get(String url, List<BasicNameValuePair> param) throws IOException {
        StringBuilder urlWithParam = new StringBuilder(url);
        if (param != null) {
            for (BasicNameValuePair pair : param) {
                if (urlWithParam.indexOf("?") >= 0) {
                    urlWithParam.append("&");
                } else {
                    urlWithParam.append("?");
                }
                urlWithParam.append(pair.getName()).append("=").append(pair.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(urlWithParam.toString())
                .get()
                .build();
        Response response = mClient.newCall(request).execute();
        // A non-2xx status yields null; otherwise the whole body is read into a String.
        return response.isSuccessful() ? response.body().string() : null;
    }

    public static void post(String url, byte[] data, Callback responseCallback) {
        // Null data is replaced by an empty array so the request always has a body.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data == null ? new byte[0] : data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        mClient.newCall(request).enqueue(responseCallback);
    }

    public static String post(String url, byte[] data) throws IOException {
        // Logging goes through LogWrapper, so it prints only in dev mode; the body is decoded with
        // the platform default charset.
        LogWrapper.d("POST " + url);
        if (data != null) {
            LogWrapper.d("DATA " + new String(data));
        }
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data == null ? new byte[0] : data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = mClient.newCall(request).execute();
        String result;
        if (response.isSuccessful()) {
            LogWrapper.d("SUCCESS " + url);
            // Reading the body consumes it, so the text is taken once and returned.
            result = response.body().string();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * PUT has only this asynchronous form.
     */
    public static void put(String url, byte[] data, Callback responseCallback) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data == null ? new byte[0] : data);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        mClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * Sends DELETE with a body, empty if data is null, and logs the URL first.
     */
    public static void delete(String url, byte[] data, Callback responseCallback) {
        LogWrapper.d("DELETE " + url);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data == null ? new byte[0] : data);
        Request request = new Request.Builder()
                .url(url)
                .delete(body)
                .build();
        mClient.newCall(request).enqueue(responseCallback);
    }

    public static String delete(String url, byte[] data) throws IOException {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data == null ? new byte[0] : data);
        Request request = new Request.Builder()
                .url(url)
                .delete(body)
                .build();
        Response response = mClient.newCall(request).execute();
        // A null response is treated like a failed one and yields null.
        return (response!=null&&response.isSuccessful())? response.body().string():null;
    }
}
