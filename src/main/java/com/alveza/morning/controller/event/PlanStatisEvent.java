/*
 * Carries a PlanStatisDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.PlanStatisDto;

public class PlanStatisEvent extends DataEvent {
    public PlanStatisDto data;
}
