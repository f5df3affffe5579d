/*
 * Read-only holder of a ChatMessageHttp list and its total; package-private fields, no setters.
 */
package com.alveza.im.bean;

import java.util.List;

public class ChatMessageList {
    List<ChatMessageHttp> messages;
    int total;

    public List<ChatMessageHttp> getMessages() {
        return messages;
    }

    public int getTotal() {
        return total;
    }
}
