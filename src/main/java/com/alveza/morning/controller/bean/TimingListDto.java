/*
 * Wraps a list of TimingItemDto entries in a single field named response, with a getter and
 * setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class TimingListDto {

    private List<TimingItemDto> response;

    public List<TimingItemDto> getResponse() {
        return response;
    }

    public void setResponse(List<TimingItemDto> response) {
        this.response = response;
    }
}
