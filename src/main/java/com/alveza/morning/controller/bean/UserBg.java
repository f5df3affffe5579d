/*
 * Holds a single read-only url string with no setter.
 */
package com.alveza.morning.controller.bean;

public class UserBg {

    private String url;

    public String getUrl() {
        return url;
    }
}
