/*
 * Wraps a response list of HomeBanner entries; the getter returns it as set, null until set.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class HomeBannerDto {

    private List<HomeBanner> response;

    public List<HomeBanner> getResponse() {
        return response;
    }

    public void setResponse(List<HomeBanner> response) {
        this.response = response;
    }
}
