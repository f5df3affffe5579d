/*
 * Partial XrkDataListener that keeps the id passed to setId in mTaskId for subclasses and ignores
 * response headers.
 */
package com.alveza.morning.controller.listener;

import com.alveza.data.core.http.XrkDataListener;

import java.util.Map;

public abstract class HttpBaseListener implements XrkDataListener {

    protected int mTaskId;

    @Override
    public void setId(int id) {
        mTaskId = id;
    }

    @Override
    public void header(Map<String, String> responseHeaders) {
    }
}
