/*
 * Pairs a code string with either an alert payload or a background id. The constructor used
 * decides which one is filled.
 */
package com.galvenex.xyzw.model;

public class WeatherEvent {
    private String code;
    private WeatherAlert model;
    private Integer bgId;

    public Integer getBgId() {
        return bgId;
    }

    public String getCode() {
        return code;
    }

    public WeatherAlert getModel() {
        return model;
    }

    public void setBgId(Integer bgId) {
        this.bgId = bgId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(WeatherAlert model) {
        this.model = model;
    }

    /**
     * bgId stays null here, so readers must check for null before unboxing it.
     */
    public WeatherEvent(String code, WeatherAlert model) {
        this.code = code;
        this.model = model;
    }

    /**
     * model stays null here. The setters can later fill either field, so both may end up set.
     */
    public WeatherEvent(String code, Integer bgId) {
        this.code = code;
        this.bgId = bgId;
    }
}
