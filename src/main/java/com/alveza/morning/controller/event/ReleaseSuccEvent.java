/*
 * An empty class; an instance carries no data beyond its type.
 */
package com.alveza.morning.controller.event;

public class ReleaseSuccEvent {
}
