/*
 * Holds five text fields for a weather alert: the guide text, content, issue time, signal level
 * and signal type. It is a plain bean, and every value stays a string with no parsing or checking.
 * The getters and setters keep the underscore field names, so bean-style property names match the
 * field names. Renaming any of them changes the property name.
 */
package com.galvenex.xyzw.model;

public class WeatherAlert {
    private String defense_guide;
    private String issue_content;
    private String issue_time;
    private String signal_level;
    private String signal_type;

    public String getDefense_guide() {
        return defense_guide;
    }

    public String getIssue_content() {
        return issue_content;
    }

    public String getIssue_time() {
        return issue_time;
    }

    public String getSignal_level() {
        return signal_level;
    }

    public String getSignal_type() {
        return signal_type;
    }

    public void setDefense_guide(String defense_guide) {
        this.defense_guide = defense_guide;
    }

    public void setIssue_content(String issue_content) {
        this.issue_content = issue_content;
    }

    public void setIssue_time(String issue_time) {
        this.issue_time = issue_time;
    }

    public void setSignal_level(String signal_level) {
        this.signal_level = signal_level;
    }

    public void setSignal_type(String signal_type) {
        this.signal_type = signal_type;
    }
}
