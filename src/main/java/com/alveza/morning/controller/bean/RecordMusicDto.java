/*
 * Wraps a list of Record entries in a single field named response, with a getter and setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class RecordMusicDto {

    private List<Record> response;

    public List<Record> getResponse() {
        return response;
    }

    public void setResponse(List<Record> response) {
        this.response = response;
    }
}
