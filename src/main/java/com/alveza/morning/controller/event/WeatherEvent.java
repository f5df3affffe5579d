/*
 * Carries a WeatherDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.WeatherDto;

public class WeatherEvent extends DataEvent{
    public WeatherDto data;
}
