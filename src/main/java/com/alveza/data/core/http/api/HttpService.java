/*
 * Contract for sending a request object to an API, with a listener for its callbacks, plus a way
 * to add a header by key and value.
 */
package com.alveza.data.core.http.api;

public interface HttpService {

    /**
     * 调用接口
     *
     * @param apiRequest
     * @param httpListener
     */
    void sendRequest(Object apiRequest, HttpListener<?> httpListener);

    void addHeader(String key, String value);

}
