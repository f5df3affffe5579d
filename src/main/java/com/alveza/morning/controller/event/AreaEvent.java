/*
 * Carries one AreaDto plus the inherited DataEvent status fields; CityEvent carries the same
 * payload type.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.AreaDto;

public class AreaEvent extends DataEvent {
    public AreaDto data;
}
