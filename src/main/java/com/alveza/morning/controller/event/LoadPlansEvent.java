/*
 * Carries a LoadPlansDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.LoadPlansDto;

public class LoadPlansEvent extends DataEvent {
    public LoadPlansDto data;
}
