/*
 * DataEvent subclass with no fields of its own, so only the inherited id, state, msg and error
 * travel.
 */
package com.alveza.morning.controller.event;

public class BindLeanEvent extends DataEvent{
}
