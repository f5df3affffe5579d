/*
 * Wraps a response list of HistoricSecRecord days; unlike the other wrappers, the field is
 * package-private.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class HistoricSecRecordDto {

    List<HistoricSecRecord> response;

    public List<HistoricSecRecord> getResponse() {
        return response;
    }

    public void setResponse(List<HistoricSecRecord> response) {
        this.response = response;
    }
}
