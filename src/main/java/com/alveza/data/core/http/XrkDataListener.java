/*
 * Callbacks for a data request: an id setter, the response headers, and either success with a
 * result object or failure with an HttpError.
 */
package com.alveza.data.core.http;

import com.alveza.data.core.http.response.HttpError;

import java.util.Map;

public interface XrkDataListener {


    void setId(int id);

    void header(Map<String, String> responseHeaders);

    void success(Object data);


    void fail(HttpError httpError);

}
