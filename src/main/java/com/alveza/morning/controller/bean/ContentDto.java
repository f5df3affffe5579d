/*
 * Wraps a response list of Contents items from the view bean package; the getter returns it as
 * set.
 */
package com.alveza.morning.controller.bean;

import com.alveza.morning.view.bean.Contents;

import java.util.List;

public class ContentDto {

    private List<Contents> response;

    public List<Contents> getResponse() {
        return response;
    }

    public void setResponse(List<Contents> response) {
        this.response = response;
    }
}
