/*
 * Extends the base weather element, with its background, icon and sky condition, by adding
 * readings: humidity, current and next sky, current, maximum and minimum temperature, and wind
 * direction and power. All the added readings are stored as strings with plain getters and
 * setters, and nothing here converts or checks them.
 */
package com.galvenex.xyzw.model;

/**
 * Inherits bg, icon and sky_condition with their accessors, so an instance can go wherever a
 * WeatherResElementModel is expected.
 */
public class WeatherResRowsModel extends WeatherResElementModel {
    private String air_humidity;
    private String sky_current;
    private String sky_next;
    /**
     * Temperatures are strings, so comparing them as text gives the wrong order: "9" sorts after
     * "10". Parse them to numbers before comparing or doing arithmetic.
     */
    private String temp_current;
    private String temp_max;
    private String temp_min;
    /**
     * Wind direction and power are kept as the text they were set with, and no mapping to units or
     * angles happens here.
     */
    private String wind_direction;
    private String wind_power;

    public String getAir_humidity() {
        return air_humidity;
    }

    public String getSky_current() {
        return sky_current;
    }

    public String getSky_next() {
        return sky_next;
    }

    public String getTemp_current() {
        return temp_current;
    }

    public String getTemp_max() {
        return temp_max;
    }

    public String getTemp_min() {
        return temp_min;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public String getWind_power() {
        return wind_power;
    }

    public void setAir_humidity(String air_humidity) {
        this.air_humidity = air_humidity;
    }

    public void setSky_current(String sky_current) {
        this.sky_current = sky_current;
    }

    public void setSky_next(String sky_next) {
        this.sky_next = sky_next;
    }

    public void setTemp_current(String temp_current) {
        this.temp_current = temp_current;
    }

    public void setTemp_max(String temp_max) {
        this.temp_max = temp_max;
    }

    public void setTemp_min(String temp_min) {
        this.temp_min = temp_min;
    }

    public void setWind_direction(String wind_direction) {
        this.wind_direction = wind_direction;
    }

    public void setWind_power(String wind_power) {
        this.wind_power = wind_power;
    }
}
