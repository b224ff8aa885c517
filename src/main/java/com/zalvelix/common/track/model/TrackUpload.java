package com.zalvelix.common.track.model;

/**
 * One tracked event as kept in the TRACK_STORE table before upload. Field names follow the
 * table's column names (track_name for TRACK_NAME...), so a JSON object with those keys maps onto
 * it directly.
 */
public class TrackUpload {
    private Long track_id;
    private String track_name;
    private String track_path;
    private String track_time;
    private String duration_time;
    private String os_type;
    private String unit_type;
    private String system_version;
    private String location;
    private String city_name;
    private String screen_size;
    private String app_version;
    private String release_channel;
    private String device_sign;
    private String net_operate;
    private String user_id;
    private String view_name;
    private String view_itemtype;
    private String view_itemname;
    private String view_itemcontent;
    private String page_url;
    private String page_title;
    private String page_itemtype;
    private String page_itemname;
    private String page_itemcontent;
    private String error_type;
    private String error_reason;
    private String error_name;
    private String error_content;
    private String other_content;
    private String spare_txt1;
    private String spare_txt2;
    private String spare_txt3;
    private String spare_txt4;
    private String spare_txt5;

    public TrackUpload(Long track_id, String track_name, String track_path, String track_time, String duration_time, String os_type, String unit_type, String system_version, String location, String city_name, String screen_size, String app_version, String release_channel, String device_sign, String net_operate, String user_id, String view_name, String view_itemtype, String view_itemname, String view_itemcontent, String page_url, String page_title, String page_itemtype, String page_itemname, String page_itemcontent, String error_type, String error_reason, String error_name, String error_content, String other_content, String spare_txt1, String spare_txt2, String spare_txt3, String spare_txt4, String spare_txt5) {
        this.track_id = track_id;
        this.track_name = track_name;
        this.track_path = track_path;
        this.track_time = track_time;
        this.duration_time = duration_time;
        this.os_type = os_type;
        this.unit_type = unit_type;
        this.system_version = system_version;
        this.location = location;
        this.city_name = city_name;
        this.screen_size = screen_size;
        this.app_version = app_version;
        this.release_channel = release_channel;
        this.device_sign = device_sign;
        this.net_operate = net_operate;
        this.user_id = user_id;
        this.view_name = view_name;
        this.view_itemtype = view_itemtype;
        this.view_itemname = view_itemname;
        this.view_itemcontent = view_itemcontent;
        this.page_url = page_url;
        this.page_title = page_title;
        this.page_itemtype = page_itemtype;
        this.page_itemname = page_itemname;
        this.page_itemcontent = page_itemcontent;
        this.error_type = error_type;
        this.error_reason = error_reason;
        this.error_name = error_name;
        this.error_content = error_content;
        this.other_content = other_content;
        this.spare_txt1 = spare_txt1;
        this.spare_txt2 = spare_txt2;
        this.spare_txt3 = spare_txt3;
        this.spare_txt4 = spare_txt4;
        this.spare_txt5 = spare_txt5;
    }

    public TrackUpload() {
    }

    public Long getTrack_id() {
        return track_id;
    }

    public void setTrack_id(Long track_id) {
        this.track_id = track_id;
    }

    public String getTrack_name() {
        return track_name;
    }

    public void setTrack_name(String track_name) {
        this.track_name = track_name;
    }

    public String getTrack_path() {
        return track_path;
    }

    public void setTrack_path(String track_path) {
        this.track_path = track_path;
    }

    public String getTrack_time() {
        return track_time;
    }

    public void setTrack_time(String track_time) {
        this.track_time = track_time;
    }

    public String getDuration_time() {
        return duration_time;
    }

    public void setDuration_time(String duration_time) {
        this.duration_time = duration_time;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getUnit_type() {
        return unit_type;
    }

    public void setUnit_type(String unit_type) {
        this.unit_type = unit_type;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getScreen_size() {
        return screen_size;
    }

    public void setScreen_size(String screen_size) {
        this.screen_size = screen_size;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getRelease_channel() {
        return release_channel;
    }

    public void setRelease_channel(String release_channel) {
        this.release_channel = release_channel;
    }

    public String getDevice_sign() {
        return device_sign;
    }

    public void setDevice_sign(String device_sign) {
        this.device_sign = device_sign;
    }

    public String getNet_operate() {
        return net_operate;
    }

    public void setNet_operate(String net_operate) {
        this.net_operate = net_operate;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getView_name() {
        return view_name;
    }

    public void setView_name(String view_name) {
        this.view_name = view_name;
    }

    public String getView_itemtype() {
        return view_itemtype;
    }

    public void setView_itemtype(String view_itemtype) {
        this.view_itemtype = view_itemtype;
    }

    public String getView_itemname() {
        return view_itemname;
    }

    public void setView_itemname(String view_itemname) {
        this.view_itemname = view_itemname;
    }

    public String getView_itemcontent() {
        return view_itemcontent;
    }

    public void setView_itemcontent(String view_itemcontent) {
        this.view_itemcontent = view_itemcontent;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getPage_itemtype() {
        return page_itemtype;
    }

    public void setPage_itemtype(String page_itemtype) {
        this.page_itemtype = page_itemtype;
    }

    public String getPage_itemname() {
        return page_itemname;
    }

    public void setPage_itemname(String page_itemname) {
        this.page_itemname = page_itemname;
    }

    public String getPage_itemcontent() {
        return page_itemcontent;
    }

    public void setPage_itemcontent(String page_itemcontent) {
        this.page_itemcontent = page_itemcontent;
    }

    public String getError_type() {
        return error_type;
    }

    public void setError_type(String error_type) {
        this.error_type = error_type;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public String getError_name() {
        return error_name;
    }

    public void setError_name(String error_name) {
        this.error_name = error_name;
    }

    public String getError_content() {
        return error_content;
    }

    public void setError_content(String error_content) {
        this.error_content = error_content;
    }

    public String getOther_content() {
        return other_content;
    }

    public void setOther_content(String other_content) {
        this.other_content = other_content;
    }

    public String getSpare_txt1() {
        return spare_txt1;
    }

    public void setSpare_txt1(String spare_txt1) {
        this.spare_txt1 = spare_txt1;
    }

    public String getSpare_txt2() {
        return spare_txt2;
    }

    public void setSpare_txt2(String spare_txt2) {
        this.spare_txt2 = spare_txt2;
    }

    public String getSpare_txt3() {
        return spare_txt3;
    }

    public void setSpare_txt3(String spare_txt3) {
        this.spare_txt3 = spare_txt3;
    }

    public String getSpare_txt4() {
        return spare_txt4;
    }

    public void setSpare_txt4(String spare_txt4) {
        this.spare_txt4 = spare_txt4;
    }

    public String getSpare_txt5() {
        return spare_txt5;
    }

    public void setSpare_txt5(String spare_txt5) {
        this.spare_txt5 = spare_txt5;
    }
}
