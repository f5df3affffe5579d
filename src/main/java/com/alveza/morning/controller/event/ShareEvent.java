/*
 * Adds no fields to DataEvent, so only the inherited status and error fields travel with it.
 */
package com.alveza.morning.controller.event;

public class ShareEvent extends DataEvent {
}
