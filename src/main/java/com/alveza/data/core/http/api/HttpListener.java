package com.alveza.data.core.http.api;

import com.alveza.data.core.http.response.ApiResponse;
import com.alveza.data.core.http.response.HttpError;

import java.util.Map;

/**
 * 从api获取的响应数据
 */
public interface HttpListener<T> {
    /**
     * 请求开始
     */
    void onStart();

    /**
     * 处理原始响应数据
     *
     * @param response
     */
    void handleResponse(ApiResponse response);

    /**
     * Receives the response headers; ApiHttpListener ignores them.
     */
    void handleHeader(Map<String, String> headers);

    /**
     * 处理错误
     *
     * @param httpError
     */
    void handleError(HttpError httpError);

    /**
     * 处理请求成功的返回数据
     *
     * @param response
     * @see HttpListener#handleError(HttpError)
     */
    void onSuccess(T response);

    /**
     * 处理接口或网络请求失败
     *
     * @param error
     * @see HttpListener#handleError(HttpError)
     */
    void onFailure(HttpError error);

    /**
     * Counterpart of onStart; ApiHttpListener leaves it empty.
     */
    void onFinish();

}
