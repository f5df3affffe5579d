/*
 * Carries a list of HistoricSecRecord entries plus the inherited DataEvent status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.HistoricSecRecord;

import java.util.List;

public class HistoricSecRecordsEvent extends DataEvent{
    public List<HistoricSecRecord> data;
}
