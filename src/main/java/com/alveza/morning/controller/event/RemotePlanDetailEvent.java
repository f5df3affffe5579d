/*
 * Holds a DefaultPlan payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.DefaultPlan;

public class RemotePlanDetailEvent extends DataEvent {
    public DefaultPlan data;
}
