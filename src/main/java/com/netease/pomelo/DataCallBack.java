/*
 * Callback that receives a response message as a JSONObject.
 */
package com.netease.pomelo;

import org.json.JSONObject;

public interface DataCallBack {
    void responseData(JSONObject msg);
}
