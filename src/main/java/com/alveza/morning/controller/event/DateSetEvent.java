/*
 * Adds no fields to DataEvent; its class alone separates it from the other status-only subclasses.
 */
package com.alveza.morning.controller.event;

public class DateSetEvent extends DataEvent{
}
