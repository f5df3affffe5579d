/*
 * Wraps a response list of CheckinItemDto records; the getter returns it as set, null until set.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class CheckinListDto {

    private List<CheckinItemDto> response;

    public List<CheckinItemDto> getResponse() {
        return response;
    }

    public void setResponse(List<CheckinItemDto> response) {
        this.response = response;
    }
}
