/*
 * Holds an unread count, exposed by a getter with no setter.
 */
package com.alveza.morning.controller.bean;

public class DiscoveryRemind {

    private int unread;

    public int getUnread() {
        return unread;
    }

}
