/*
 * Standalone holder with no DataEvent base; it carries only an int unreadCount.
 */
package com.alveza.morning.controller.event;

public class UnreadCountEvent {
    public int unreadCount;
}
