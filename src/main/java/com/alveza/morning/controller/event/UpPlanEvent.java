/*
 * Holds an UpPlanRespDto payload along with DataEvent's id, state, message and error code.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.UpPlanRespDto;

public class UpPlanEvent extends DataEvent {
    public UpPlanRespDto data;
}
