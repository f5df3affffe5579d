/*
 * Wraps a list of MsgProfile entries in a single field named response, with a getter and setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class MsgProfileDto {

    private List<MsgProfile> response;

    public List<MsgProfile> getResponse() {
        return response;
    }

    public void setResponse(List<MsgProfile> response) {
        this.response = response;
    }
}
