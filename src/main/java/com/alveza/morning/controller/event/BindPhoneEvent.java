/*
 * Adds nothing to DataEvent, so a receiver reads only the inherited status and error fields.
 */
package com.alveza.morning.controller.event;

public class BindPhoneEvent extends DataEvent{
}
