/*
 * Exposes two strings through getters only; the class itself never assigns either field.
 */
package com.galvenex.xyzw.model;

public class GuideModel {

    private String picName;
    private String address;

    public String getPicName() {
        return picName;
    }


    public String getAddress() {
        return address;
    }


}
