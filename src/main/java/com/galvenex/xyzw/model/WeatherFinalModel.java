package com.galvenex.xyzw.model;

import java.util.Comparator;

/**
 * One hourly or daily forecast row. time is the hour ("20") or the day ("yyyy-MM-dd");
 * friendTime is the label shown for a day.
 */
public class WeatherFinalModel {
    private String time;
    private String friendTime;
    private String temp;
    private String temp_min;
    private String temp_max;
    private String sky_condition;
    private Integer icon;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFriendTime() {
        return friendTime;
    }

    public void setFriendTime(String friendTime) {
        this.friendTime = friendTime;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTemp_min() {
        return temp_min;
    }

    public void setTemp_min(String temp_min) {
        this.temp_min = temp_min;
    }

    public String getTemp_max() {
        return temp_max;
    }

    public void setTemp_max(String temp_max) {
        this.temp_max = temp_max;
    }

    public String getSky_condition() {
        return sky_condition;
    }

    public void setSky_condition(String sky_condition) {
        this.sky_condition = sky_condition;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    /**
     * Orders days by their time, earliest first ("yyyy-MM-dd" sorts as text).
     */
    public static class WeatherComparator implements Comparator<WeatherFinalModel> {
        @Override
        public int compare(WeatherFinalModel o1, WeatherFinalModel o2) {
            String t1 = o1.getTime() == null ? "" : o1.getTime();
            String t2 = o2.getTime() == null ? "" : o2.getTime();
            return t1.compareTo(t2);
        }
    }
}
