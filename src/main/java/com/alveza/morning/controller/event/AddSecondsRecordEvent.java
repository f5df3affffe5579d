/*
 * Wraps an AddSecondsRecordDto payload together with the status and error fields inherited from
 * DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.AddSecondsRecordDto;

public class AddSecondsRecordEvent extends DataEvent{
    public AddSecondsRecordDto data;
}
