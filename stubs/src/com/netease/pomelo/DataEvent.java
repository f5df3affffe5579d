// Stand-in for the pomelo Java client's DataEvent (com.netease.pomelo): a pushed message handed to DataListener.
package com.netease.pomelo;

import org.json.JSONObject;

import java.util.EventObject;

public class DataEvent extends EventObject {
    private final JSONObject message;

    public DataEvent(Object source, JSONObject message) {
        super(source);
        this.message = message;
    }

    public JSONObject getMessage() {
        return message;
    }
}
