/*
 * Holds the parameters of a weather request: an area code, its latitude and longitude, and four
 * date or time strings. All are plain strings with getters and setters and no checks, so any
 * format is the caller's job.
 */
package com.galvenex.xyzw.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure. Adding,
 * removing or renaming a field changes it, and copies serialized before that change can then no
 * longer be read.
 */
public class WeatherRequestModel implements Serializable {
    private String area_code;
    private String area_lat;
    private String area_lon;
    private String day_date;
    private String day_end;
    private String day_start;
    private String time_now;

    public String getArea_code() {
        return area_code;
    }

    public String getArea_lat() {
        return area_lat;
    }

    public String getArea_lon() {
        return area_lon;
    }

    public String getDay_date() {
        return day_date;
    }

    public String getDay_end() {
        return day_end;
    }

    public String getDay_start() {
        return day_start;
    }

    public String getTime_now() {
        return time_now;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setArea_lat(String area_lat) {
        this.area_lat = area_lat;
    }

    public void setArea_lon(String area_lon) {
        this.area_lon = area_lon;
    }

    public void setDay_date(String day_date) {
        this.day_date = day_date;
    }

    public void setDay_end(String day_end) {
        this.day_end = day_end;
    }

    public void setDay_start(String day_start) {
        this.day_start = day_start;
    }

    public void setTime_now(String time_now) {
        this.time_now = time_now;
    }
}
