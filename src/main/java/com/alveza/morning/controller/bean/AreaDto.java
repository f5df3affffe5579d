/*
 * Holds a response list of Area entries; the getter returns it as set, null until set.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class AreaDto {

    private List<Area> response;

    public List<Area> getResponse() {
        return response;
    }

    public void setResponse(List<Area> response) {
        this.response = response;
    }
}
