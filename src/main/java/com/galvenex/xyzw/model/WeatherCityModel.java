/*
 * Carries a city name, its coordinates and a station number as strings. Values are set only
 * through the constructor, as the class has no setters.
 */
package com.galvenex.xyzw.model;

public class WeatherCityModel {
    private String name;
    private String longitude;
    private String latitude;
    private String stationNum;

    /**
     * Longitude and latitude are stored as given, with no numeric parsing or range check. Callers
     * must parse them themselves.
     */
    public WeatherCityModel(String name, String longitude, String latitude, String stationNum) {
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.stationNum = stationNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getStationNum() {
        return stationNum;
    }
}
