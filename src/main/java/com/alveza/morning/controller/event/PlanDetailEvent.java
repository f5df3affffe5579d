/*
 * Holds a PlanRecordDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.PlanRecordDto;

public class PlanDetailEvent extends DataEvent {
    public PlanRecordDto data;
}
