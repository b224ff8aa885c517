/*
 * Six-string body posted by NetWorkService.addNatureMethod to processLegalAuth, with a String
 * payload expected in the reply. The single constructor sets every field. The setters can change
 * them afterward, and nothing here validates the values.
 */
package com.galvenex.xyzw.network.rpc.model;

/**
 * 新增自然人认证
 */

public class AddNatureRequestModel {

  private String naturalName;

  private String naturalIdCard;


  private String naturalPhoneNum;


  /**
   * The empty-string initializer runs first, but the constructor always overwrites it. A caller
   * passing null therefore leaves naturalTitle null, not "".
   */
  private String naturalTitle ="";


  /**
   * startTime and endTime are plain strings; their format and their order relative to each other
   * are not checked here.
   */
  private String startTime;


    private String endTime;

  /**
   * Takes the values in field order. No empty constructor exists, so every instance is created
   * with all six values given at once.
   */
  public AddNatureRequestModel(String naturalName, String naturalIdCard, String naturalPhoneNum, String naturalTitle, String startTime, String endTime) {
    this.naturalName = naturalName;
    this.naturalIdCard = naturalIdCard;
    this.naturalPhoneNum = naturalPhoneNum;
    this.naturalTitle = naturalTitle;
    this.startTime = startTime;
    this.endTime = endTime;
  }

    public String getEndTime() {
        return endTime;
    }

    public String getNaturalIdCard() {
        return naturalIdCard;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public String getNaturalPhoneNum() {
        return naturalPhoneNum;
    }

    public String getNaturalTitle() {
        return naturalTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNaturalIdCard(String naturalIdCard) {
        this.naturalIdCard = naturalIdCard;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public void setNaturalPhoneNum(String naturalPhoneNum) {
        this.naturalPhoneNum = naturalPhoneNum;
    }

    public void setNaturalTitle(String naturalTitle) {
        this.naturalTitle = naturalTitle;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
