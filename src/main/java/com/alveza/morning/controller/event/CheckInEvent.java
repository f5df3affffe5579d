/*
 * Carries a CheckInDto payload next to the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.CheckInDto;

public class CheckInEvent extends DataEvent{
    public CheckInDto data;
}
