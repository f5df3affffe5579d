/*
 * Read-only holder of a ChatContacts list and its total; package-private fields, no setters.
 */
package com.alveza.im.bean;

import java.util.List;

public class ChatContactsDTO {
    List<ChatContacts> contacts;
    int total;

    public List<ChatContacts> getContacts() {
        return contacts;
    }

    public int getTotal() {
        return total;
    }
}
