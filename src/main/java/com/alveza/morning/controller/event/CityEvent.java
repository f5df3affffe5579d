/*
 * Holds an AreaDto, the same payload type AreaEvent uses, plus the inherited DataEvent fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.AreaDto;

public class CityEvent extends DataEvent {
    public AreaDto data;
}
