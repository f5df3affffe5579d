/*
 * Server reply with a message and a status code that is 200 unless something sets it.
 */
package com.alveza.im.bean;

public class ResponseMessage {
    String message;
    int code = 200;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
