/*
 * Wraps a list of Media items in a single field named response, with a getter and setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class SleepBooksDto {

    private List<Media> response;

    public List<Media> getResponse() {
        return response;
    }

    public void setResponse(List<Media> response) {
        this.response = response;
    }
}
