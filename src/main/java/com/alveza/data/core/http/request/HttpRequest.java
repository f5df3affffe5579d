/*
 * Request that holds key-value parameters and sends them either in the URL query or in the body,
 * chosen by the method. For GET, HEAD and DELETE with at least one parameter, getUrl appends the
 * encoded parameters, while getParams reports none and getRequestBody returns null. For other
 * methods the URL stays unchanged and the parameters are encoded into the body.
 */
package com.alveza.data.core.http.request;

import com.alveza.data.core.http.XrkDataListener;
import com.alveza.data.core.http.response.HttpMethod;
import com.alveza.data.core.http.util.HttpUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest extends XrkRequest {

    /**
     * Post or get parameters for this API.
     */
    private Map<String, String> mRequestParams = new HashMap<>();


    public HttpRequest(String url, HttpMethod method, HashMap<String, String> requestHeaders,
                       XrkDataListener dataListener) {

        super(url, method, requestHeaders, dataListener);

    }


    @Override
    public byte[] getRequestBody() {

        // Returns null when there are no parameters or when they go in the URL, so the same
        // parameters are never sent in both places.
        return getParams() == null || getParams().size() <= 0 || isUrlRequest() ? null : HttpUtils
                .encodeParametersToBytes(getParams(), getParamsEncoding());

    }


    public Map<String, String> getParams() {

        return isUrlRequest() ? Collections.<String, String>emptyMap() : mRequestParams;

    }

    public void setParams(Map<String, String> params) {

        // Replaces the map by reference; params must not be null, because isUrlRequest and
        // addParam call methods on it.
        mRequestParams = params;

    }

    public void addParam(String key, String value) {

        mRequestParams.put(key, value);

    }

    /**
     * Each value gets an indexed key, e.g. addParam("ids", "a", "b") stores ids[0]=a and ids[1]=b,
     * and an empty varargs adds nothing. A call with a single value picks the plain overload, so
     * it stores no index.
     */
    public void addParam(String key, String... values) {

        for (int i = 0; i < values.length; i++) {

            mRequestParams.put(key + "[" + i + "]", values[i]);

        }

    }


    @Override
    public String getUrl() {

        String url = mUrl;

        if (isUrlRequest()) {
            // Joins with & when the URL already has a query, e.g. /list?page=1 becomes
            // /list?page=1& followed by the encoded pairs, and otherwise starts one with ?.
            if (url.contains("?")) {

                url += "&";

            } else {

                url += "?";

            }

            url += HttpUtils.encodeParameters(mRequestParams, getParamsEncoding());

        }

        return url;

    }


    private boolean isUrlRequest() {

        // True only when parameters exist and the method is one whose parameters this class puts
        // in the URL rather than the body.
        return mRequestParams.size() > 0 && (getMethod() == HttpMethod.GET || getMethod() == HttpMethod.HEAD ||
                getMethod() == HttpMethod.DELETE);

    }


}
