/*
 * Carries a ComplainResponse payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.ComplainResponse;

public class ComplainEvent extends DataEvent{
    public ComplainResponse data;
}
