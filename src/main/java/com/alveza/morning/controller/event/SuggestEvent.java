/*
 * Adds nothing to DataEvent; it differs from it only by type.
 */
package com.alveza.morning.controller.event;

public class SuggestEvent extends DataEvent {
}
