/*
 * Base HttpListener for ApiResponse results that routes raw callbacks to onSuccess or onFailure.
 * Each hook has an empty default, so subclasses override only what they need. An empty response
 * body is turned into a RESPONSE_NULL HttpError, errors from handleError pass straight to
 * onFailure, and headers are ignored.
 */
package com.alveza.data.core.http.api;

import android.content.Context;
import android.util.Log;

import com.alveza.data.core.http.response.ApiResponse;
import com.alveza.data.core.http.response.HttpError;
import com.alveza.data.core.http.util.StringUtils;

import java.util.Map;

public abstract class ApiHttpListener implements HttpListener<ApiResponse> {

    private static final String TAG = ApiHttpListener.class.getName();
    private Context context;


    public ApiHttpListener(Context context) {

        this.context = context;

    }


    @Override
    public void handleResponse(ApiResponse apiResponse) {

        // An empty body never reaches onSuccess; it is reported as a failure whose code and
        // message come from the RESPONSE_NULL constant.
        if (StringUtils.isEmpty(apiResponse.getResponse())) {

            HttpError httpError = new HttpError();
            httpError.setCode(HttpError.Error.RESPONSE_NULL.getCode());
            httpError.setMessage(HttpError.Error.RESPONSE_NULL.getMessage());

            onFailure(httpError);

        } else {

            // An exception thrown by a subclass's onSuccess is logged together with the response
            // and swallowed, so onFailure is not called for it.
            try {
                onSuccess(apiResponse);
            } catch (Exception e) {
                Log.e(TAG, "转换接口数据错误 " + apiResponse, e);
            }

        }

    }

    @Override
    public void handleHeader(Map<String, String> headers) {


    }


    @Override
    public void handleError(HttpError httpError) {

        onFailure(httpError);

    }


    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(ApiResponse response) {

    }

    @Override
    public void onFailure(HttpError error) {

    }

    @Override
    public void onFinish() {

    }

}
