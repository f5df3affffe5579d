/*
 * Adds only a long planId to the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

public class QuitPlanEvent extends DataEvent{
	public long planId;
}
