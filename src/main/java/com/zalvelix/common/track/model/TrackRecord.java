/*
 * Holds one tracking event as a mutable bean of 35 fields, all strings except the Long trackId,
 * with a getter and setter for each field and no logic of its own. TrackUploadDao stores it as one
 * TRACK_UPLOAD row. The DAO reads the getters while binding an insert or update, builds new
 * instances through the all-arguments constructor when loading rows, and refills existing ones
 * through the setters. After an insert it writes the generated row id back through setTrackId. The
 * only order that matters is the constructor's parameter order, which the DAO relies on by
 * position.
 */
package com.zalvelix.common.track.model;

public class TrackRecord {
    /**
     * Row key, null until the record has been inserted. While it is null the DAO leaves the _id
     * parameter unbound so SQLite generates the id, and after the insert the DAO stores that id
     * here; the first row of a fresh table gets 1.
     */
    private Long trackId;
    /**
     * trackName, trackPath and trackTime map to NOT NULL columns and are bound without a null
     * check, so they must be set before the record is saved.
     */
    private String trackName;
    private String trackPath;
    private String trackTime;
    /**
     * Unlike its neighbours, durationTime maps to a nullable column: null here is stored as SQL
     * NULL and read back as null.
     */
    private String durationTime;
    /**
     * osType through appVersion also map to NOT NULL columns and, like trackName, must be non-null
     * before saving.
     */
    private String osType;
    private String unitType;
    private String systemVersion;
    private String location;
    private String cityName;
    private String screenSize;
    private String appVersion;
    /**
     * From releaseChannel to the last spare field every value is optional. The DAO binds it only
     * when it is non-null and turns a NULL column back into null.
     */
    private String releaseChannel;
    private String deviceSign;
    private String netOperate;
    private String userId;
    private String viewName;
    private String viewItemType;
    private String viewItemName;
    private String viewItemContent;
    private String pageUrl;
    private String pageTitle;
    private String pageItemType;
    private String pageItemName;
    private String pageItemContent;
    private String errorType;
    private String errorReason;
    private String errorName;
    private String errorContent;
    private String otherContent;
    /**
     * The five spare fields are stored in SPARE_TXT1 to SPARE_TXT5 with the same optional handling
     * as the fields above them.
     */
    private String spareTxt1;
    private String spareTxt2;
    private String spareTxt3;
    private String spareTxt4;
    private String spareTxt5;
    /**
     * Parameters are in table column order because TrackUploadDao.readEntity passes cursor columns
     * to this constructor by position. Since 34 of the 35 parameters are Strings, swapping two of
     * them still compiles but stores values in the wrong fields.
     */
    public TrackRecord(Long trackId, String trackName, String trackPath,
                       String trackTime, String durationTime, String osType, String unitType,
                       String systemVersion, String location, String cityName, String screenSize,
                       String appVersion, String releaseChannel, String deviceSign,
                       String netOperate, String userId, String viewName, String viewItemType,
                       String viewItemName, String viewItemContent, String pageUrl,
                       String pageTitle, String pageItemType, String pageItemName,
                       String pageItemContent, String errorType, String errorReason,
                       String errorName, String errorContent, String otherContent,
                       String spareTxt1, String spareTxt2, String spareTxt3, String spareTxt4,
                       String spareTxt5) {
        this.trackId = trackId;
        this.trackName = trackName;
        this.trackPath = trackPath;
        this.trackTime = trackTime;
        this.durationTime = durationTime;
        this.osType = osType;
        this.unitType = unitType;
        this.systemVersion = systemVersion;
        this.location = location;
        this.cityName = cityName;
        this.screenSize = screenSize;
        this.appVersion = appVersion;
        this.releaseChannel = releaseChannel;
        this.deviceSign = deviceSign;
        this.netOperate = netOperate;
        this.userId = userId;
        this.viewName = viewName;
        this.viewItemType = viewItemType;
        this.viewItemName = viewItemName;
        this.viewItemContent = viewItemContent;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
        this.pageItemType = pageItemType;
        this.pageItemName = pageItemName;
        this.pageItemContent = pageItemContent;
        this.errorType = errorType;
        this.errorReason = errorReason;
        this.errorName = errorName;
        this.errorContent = errorContent;
        this.otherContent = otherContent;
        this.spareTxt1 = spareTxt1;
        this.spareTxt2 = spareTxt2;
        this.spareTxt3 = spareTxt3;
        this.spareTxt4 = spareTxt4;
        this.spareTxt5 = spareTxt5;
    }
    /**
     * Leaves every field null, including trackId. A record built this way gets a generated id on
     * insert, but its ten required fields must be set through setters first.
     */
    public TrackRecord() {
    }
    /**
     * Getters and setters are interleaved rather than grouped by field. Their order has no effect
     * on the mapping, which depends only on which accessors the DAO calls.
     */
    public String getTrackName() {
        return this.trackName;
    }
    public String getTrackPath() {
        return this.trackPath;
    }
    public String getTrackTime() {
        return this.trackTime;
    }
    public String getUnitType() {
        return this.unitType;
    }
    public String getUserId() {
        return this.userId;
    }
    public String getViewItemContent() {
        return this.viewItemContent;
    }
    public String getViewItemName() {
        return this.viewItemName;
    }
    public String getViewItemType() {
        return this.viewItemType;
    }
    public String getViewName() {
        return this.viewName;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public void setDeviceSign(String deviceSign) {
        this.deviceSign = deviceSign;
    }
    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }
    public void setErrorContent(String errorContent) {
        this.errorContent = errorContent;
    }
    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }
    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setNetOperate(String netOperate) {
        this.netOperate = netOperate;
    }
    public void setOsType(String osType) {
        this.osType = osType;
    }
    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }
    public void setPageItemContent(String pageItemContent) {
        this.pageItemContent = pageItemContent;
    }
    public void setPageItemName(String pageItemName) {
        this.pageItemName = pageItemName;
    }
    public void setPageItemType(String pageItemType) {
        this.pageItemType = pageItemType;
    }
    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
    public String getAppVersion() {
        return this.appVersion;
    }
    public void setReleaseChannel(String releaseChannel) {
        this.releaseChannel = releaseChannel;
    }
    public String getCityName() {
        return this.cityName;
    }
    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }
    public String getDeviceSign() {
        return this.deviceSign;
    }
    public void setSpareTxt1(String spareTxt1) {
        this.spareTxt1 = spareTxt1;
    }
    public String getDurationTime() {
        return this.durationTime;
    }
    public void setSpareTxt2(String spareTxt2) {
        this.spareTxt2 = spareTxt2;
    }
    public String getErrorContent() {
        return this.errorContent;
    }
    public void setSpareTxt3(String spareTxt3) {
        this.spareTxt3 = spareTxt3;
    }
    public String getErrorName() {
        return this.errorName;
    }
    public void setSpareTxt4(String spareTxt4) {
        this.spareTxt4 = spareTxt4;
    }
    public String getErrorReason() {
        return this.errorReason;
    }
    public void setSpareTxt5(String spareTxt5) {
        this.spareTxt5 = spareTxt5;
    }
    public String getErrorType() {
        return this.errorType;
    }
    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
    public String getLocation() {
        return this.location;
    }
    /**
     * The DAO calls this with the new row id after an insert. It also calls it when refilling a
     * record from a cursor, where it sets null if the _id column is NULL.
     */
    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }
    public String getNetOperate() {
        return this.netOperate;
    }
    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }
    public String getOsType() {
        return this.osType;
    }
    public void setTrackPath(String trackPath) {
        this.trackPath = trackPath;
    }
    public String getOtherContent() {
        return this.otherContent;
    }
    public void setTrackTime(String trackTime) {
        this.trackTime = trackTime;
    }
    public String getPageItemContent() {
        return this.pageItemContent;
    }
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
    public String getPageItemName() {
        return this.pageItemName;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getPageItemType() {
        return this.pageItemType;
    }
    public void setViewItemContent(String viewItemContent) {
        this.viewItemContent = viewItemContent;
    }
    public String getPageTitle() {
        return this.pageTitle;
    }
    public void setViewItemName(String viewItemName) {
        this.viewItemName = viewItemName;
    }
    public String getPageUrl() {
        return this.pageUrl;
    }
    public void setViewItemType(String viewItemType) {
        this.viewItemType = viewItemType;
    }
    public String getReleaseChannel() {
        return this.releaseChannel;
    }
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
    public String getScreenSize() {
        return this.screenSize;
    }
    public String getSpareTxt1() {
        return this.spareTxt1;
    }
    public String getSpareTxt2() {
        return this.spareTxt2;
    }
    public String getSpareTxt3() {
        return this.spareTxt3;
    }
    public String getSpareTxt4() {
        return this.spareTxt4;
    }
    public String getSpareTxt5() {
        return this.spareTxt5;
    }
    public String getSystemVersion() {
        return this.systemVersion;
    }
    /**
     * A null result is what the DAO's hasKey treats as a record with no stored row yet.
     */
    public Long getTrackId() {
        return this.trackId;
    }
}
