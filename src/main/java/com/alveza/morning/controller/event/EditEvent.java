/*
 * Adds a String input field to the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

public class EditEvent extends DataEvent{
    public String input;
}
