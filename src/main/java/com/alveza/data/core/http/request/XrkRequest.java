/*
 * Describes one HTTP call in the abstract. A subclass supplies the body bytes through
 * getRequestBody, and this base holds the URL, verb, headers, listener and cache settings that
 * callers read back through the getters. The constructor sets only the first four of these. The
 * type token, refresh flag, cache flag and cache time stay null, false, false and 0 until their
 * setters run, so they must be set before the request is handed on.
 */
package com.alveza.data.core.http.request;

import com.alveza.data.core.http.XrkDataListener;
import com.alveza.data.core.http.response.HttpMethod;

import java.util.HashMap;

public abstract class XrkRequest {

    /**
     * Posted on EventBus when the server answers 401 (token expired).
     */
    public static class TokenPastDueEvent {
        /**
         * Stays 0 unless the code that posts the event sets it.
         */
        public int statusCode;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Protected, unlike the other fields, so a subclass can rewrite the address after
     * construction.
     */
    protected String mUrl;
    private HttpMethod mMethod;
    private HashMap<String, String> mHeaders;
    private XrkDataListener mDataListener;
    private Class<?> mType;
    /**
     * false: a cached response may answer this request.
     */
    private boolean mRefresh;
    private boolean mShouldCache;
    /**
     * ms
     */
    private int mCacheTime;

    public XrkRequest(String url, HttpMethod method, HashMap<String, String> headers, XrkDataListener dataListener) {
        mUrl = url;
        mMethod = method;
        // The map is stored, not copied, so later edits by the caller show through getHeaders.
        mHeaders = headers;
        mDataListener = dataListener;
    }

    public String getUrl() {
        return mUrl;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public XrkDataListener getDataListener() {
        return mDataListener;
    }

    public String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public abstract byte[] getRequestBody();

    public Class<?> getType() {
        return mType;
    }

    public void setType(Class<?> type) {
        mType = type;
    }

    public boolean isRefresh() {
        return mRefresh;
    }

    public void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }

    public boolean isShouldCache() {
        return mShouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public int getCacheTime() {
        return mCacheTime;
    }

    public void setCacheTime(int cacheTime) {
        mCacheTime = cacheTime;
    }
}
