/*
 * Wraps a response list of UserPlans entries; the getter returns it as set, null until set.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class LoadPlansDto {

    private List<UserPlans> response;

    public List<UserPlans> getResponse() {
        return response;
    }

    public void setResponse(List<UserPlans> response) {
        this.response = response;
    }
}
