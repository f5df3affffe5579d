/*
 * Carries a version string, an update flag, a URL and a description; only getters are declared, so
 * the class itself never assigns these fields.
 */
package com.alveza.morning.controller.bean;

public class CheckVersionDto {

    private String version;
    private boolean update;
    private String url;
    private String description;

    public String getVersion() {
        return version;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
