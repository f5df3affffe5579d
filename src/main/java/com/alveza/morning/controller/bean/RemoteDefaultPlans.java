/*
 * Wraps a list of DefaultPlan entries in a single field named response, with a plain getter and
 * setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class RemoteDefaultPlans {

    private List<DefaultPlan> response;

    public List<DefaultPlan> getResponse() {
        return response;
    }

    public void setResponse(List<DefaultPlan> response) {
        this.response = response;
    }
}
