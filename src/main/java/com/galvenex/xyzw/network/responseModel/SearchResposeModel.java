/*
 * Holds one search entry with six string fields and is the element type of SearchRespose.respData.
 * An instance is filled when a search reply is parsed into that envelope; each field is then read
 * through its getter.
 */
package com.galvenex.xyzw.network.responseModel;

public class SearchResposeModel {

    /**
     * Every field starts null and has no default, so a value that never gets set stays null.
     */
    private String itemName;
    private String itemTitle;
    private String thrdUrl;
    private String assembPath;
    private String thrdParm;
    private String txtHold5;

    public String getAssembPath() {
        return assembPath;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getThrdParm() {
        return thrdParm;
    }

    public String getThrdUrl() {
        return thrdUrl;
    }

    public String getTxtHold5() {
        return txtHold5;
    }

    public void setAssembPath(String assembPath) {
        this.assembPath = assembPath;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setThrdParm(String thrdParm) {
        this.thrdParm = thrdParm;
    }

    public void setThrdUrl(String thrdUrl) {
        this.thrdUrl = thrdUrl;
    }

    public void setTxtHold5(String txtHold5) {
        this.txtHold5 = txtHold5;
    }

    /**
     * Lists the fields in declaration order, not in the order of the getters. Null fields are
     * quoted like values, so an unset thrdUrl appears as thrdUrl='null'.
     */
    @Override
    public String toString() {
        return "SearchResposeModel{" +
                "itemName='" + itemName + '\'' +
                ", itemTitle='" + itemTitle + '\'' +
                ", thrdUrl='" + thrdUrl + '\'' +
                ", assembPath='" + assembPath + '\'' +
                ", thrdParm='" + thrdParm + '\'' +
                ", txtHold5='" + txtHold5 + '\'' +
                '}';
    }
}
