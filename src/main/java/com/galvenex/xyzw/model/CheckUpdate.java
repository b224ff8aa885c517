/*
 * Holds one update-check record as plain mutable text fields, with a getter and setter for each.
 * Nothing here parses, validates or checks the values. Every field starts null and keeps whatever
 * string a setter last gave it.
 */
package com.galvenex.xyzw.model;

/**
 * Only the default constructor exists, so a new instance has all fourteen fields null until they
 * are set.
 */
public class CheckUpdate {

    private String numSeq;
    private String appId;
    private String appType;
    private String releaseVersion;
    private String build;
    /**
     * Kept as given; nothing here checks that it is a usable URL.
     */
    private String downLoadUrl;
    private String releaseNotes;
    /**
     * A String, not a boolean, so callers decide which text means true and must handle null.
     */
    private String isForce;
    /**
     * Also text; any date or time parsing is left to callers.
     */
    private String effectTime;
    /**
     * The five txtHold fields have no logic here beyond get and set.
     */
    private String txtHold1;
    private String txtHold2;
    private String txtHold3;
    private String txtHold4;
    private String txtHold5;

    /**
     * Each getter returns its field as is, which may be null; each setter overwrites it with no
     * checks.
     */
    public String getNumSeq() {
        return numSeq;
    }

    public void setNumSeq(String numSeq) {
        this.numSeq = numSeq;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getIsForce() {
        return isForce;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public String getTxtHold1() {
        return txtHold1;
    }

    public void setTxtHold1(String txtHold1) {
        this.txtHold1 = txtHold1;
    }

    public String getTxtHold2() {
        return txtHold2;
    }

    public void setTxtHold2(String txtHold2) {
        this.txtHold2 = txtHold2;
    }

    public String getTxtHold3() {
        return txtHold3;
    }

    public void setTxtHold3(String txtHold3) {
        this.txtHold3 = txtHold3;
    }

    public String getTxtHold4() {
        return txtHold4;
    }

    public void setTxtHold4(String txtHold4) {
        this.txtHold4 = txtHold4;
    }

    public String getTxtHold5() {
        return txtHold5;
    }

    public void setTxtHold5(String txtHold5) {
        this.txtHold5 = txtHold5;
    }
}
