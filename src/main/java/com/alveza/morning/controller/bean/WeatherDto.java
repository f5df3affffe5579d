/*
 * Read-only weather record in which every field, temperature and pm25 included, is a String, so
 * nothing here parses or compares them as numbers.
 */
package com.alveza.morning.controller.bean;

public class WeatherDto {

    private String city;
    private String date;
    private String weather;
    private String weatherphoto;
    private String temperature;
    /**
     * maxmintemperature holds both bounds in one string; any splitting into two values is left to
     * the reader.
     */
    private String maxmintemperature;
    private String pm25;
    private String pm25status;
    private String notice;

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeatherphoto() {
        return weatherphoto;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getMaxmintemperature() {
        return maxmintemperature;
    }

    public String getPm25() {
        return pm25;
    }

    public String getPm25status() {
        return pm25status;
    }

    public String getNotice() {
        return notice;
    }
}
