/*
 * Holds one url string, readable through a getter only.
 */
package com.alveza.morning.controller.bean;

public class Avatar {

    private String url;

    public String getUrl() {
        return url;
    }
}
