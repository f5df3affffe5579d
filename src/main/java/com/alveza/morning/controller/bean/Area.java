/*
 * Read-only area record with an id and province and city names; it has getters only.
 */
package com.alveza.morning.controller.bean;

public class Area {

    private int id;
    private String provinceName;
    private String cityName;

    public int getId() {
        return id;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }
}
