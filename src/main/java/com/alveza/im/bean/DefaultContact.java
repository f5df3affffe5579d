/*
 * Wraps a single ChatContacts as user, left null by the no-arg constructor.
 */
package com.alveza.im.bean;

public class DefaultContact {
    ChatContacts user;

    public DefaultContact(){}

    public ChatContacts getUser() {
        return user;
    }
}
