/*
 * Standalone holder with no DataEvent base: a city name string and a boolean result.
 */
package com.alveza.morning.controller.event;

public class MapLocationEvent {
    public String mUserCity;
    public boolean result;

}
