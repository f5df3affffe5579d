/*
 * Wraps a list of Contact entries in a single field named response, with a getter and setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class UsersDetail {

    private List<Contact> response;

    public List<Contact> getResponse() {
        return response;
    }

    public void setResponse(List<Contact> response) {
        this.response = response;
    }
}
