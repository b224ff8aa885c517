/*
 * Request body with three string fields, posted by both naturalAuthFaceRecoginitionGet and
 * getNaturalAuth in NetWorkService. The fields start null and are filled one at a time through the
 * setters.
 */
package com.galvenex.xyzw.network.requestModel;

/**
 * 人脸识别
 */

public class FaceCheckModel {

    private String authName;
    private String idCardNum;
    private String picObj;

    public String getAuthName() {
        return authName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public String getPicObj() {
        return picObj;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public void setPicObj(String picObj) {
        this.picObj = picObj;
    }

    /**
     * Prints every field in full, including idCardNum and picObj, so any log line built from it
     * carries those values. A null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "FaceRecoginitionModel{" +
                "authName='" + authName + '\'' +
                ", idCardNum='" + idCardNum + '\'' +
                ", picObj='" + picObj + '\'' +
                '}';
    }
}
