/*
 * Wraps a list of UserSimpleProfile entries in a single field named response, with a getter and
 * setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class UserListDto {

    private List<UserSimpleProfile> response;

    public List<UserSimpleProfile> getResponse() {
        return response;
    }

    public void setResponse(List<UserSimpleProfile> response) {
        this.response = response;
    }
}
