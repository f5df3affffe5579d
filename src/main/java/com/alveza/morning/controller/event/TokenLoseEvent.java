/*
 * DataEvent subclass with no fields of its own; only the inherited status fields travel.
 */
package com.alveza.morning.controller.event;

public class TokenLoseEvent extends DataEvent{
}
