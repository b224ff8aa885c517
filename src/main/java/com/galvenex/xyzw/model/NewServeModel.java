/*
 * Holds one item record as mutable fields, mostly strings, with a getter and setter for each field
 * and three constructors that fill different subsets of them. Values are stored exactly as given,
 * with no parsing, validation or copying.
 */
package com.galvenex.xyzw.model;

import java.util.List;

public class NewServeModel {
    /**
     * Every field except itemInfos is a String, so each value is kept as the text supplied;
     * nothing here parses or checks it, and a caller needing numbers or dates must convert them
     * itself.
     */
    private String assembName;
    private String assembPath;
    private String ctrElevl;
    private String fatherItemId;
    private String itemBackid;
    private String itemFrontid;
    private String itemId;
    private String itemIntrd;
    private String itemName;
    private String itemNum;
    private String itemOthid;
    private String itemSubtitle;
    private String itemTitle;
    private String itemType;
    private String itemgFlag;
    private String loadAddres;
    private String modDate;
    private String operCtr;
    private String operPath;
    private String operator;
    private String pictId;
    private String pictName;
    private String priotFlag;
    private String state;
    private String thrdId;
    private String thrdParm;
    private String thrdUrl;
    private String titileId;
    private String txtHold3;
    private String txtHold4;
    private String txtHold5;
    private String upAddres;
    /**
     * validBegin and validEnd are plain strings with no ordering check, so a begin value later
     * than the end value is accepted as is.
     */
    private String validBegin;
    private String validEnd;
    /**
     * With a wildcard element type the class fixes nothing about what the list holds: readers must
     * cast each element, and nothing but null can be added through this type.
     */
    private List<?> itemInfos;

    /**
     * None of the accessors check anything: null, empty or blank values go in and come out
     * unchanged.
     */
    public String getAssembName() {
        return assembName;
    }

    public void setAssembName(String assembName) {
        this.assembName = assembName;
    }

    public String getAssembPath() {
        return assembPath;
    }

    public void setAssembPath(String assembPath) {
        this.assembPath = assembPath;
    }

    public String getCtrElevl() {
        return ctrElevl;
    }

    public void setCtrElevl(String ctrElevl) {
        this.ctrElevl = ctrElevl;
    }

    public String getFatherItemId() {
        return fatherItemId;
    }

    public void setFatherItemId(String fatherItemId) {
        this.fatherItemId = fatherItemId;
    }

    public String getItemBackid() {
        return itemBackid;
    }

    public void setItemBackid(String itemBackid) {
        this.itemBackid = itemBackid;
    }

    public String getItemFrontid() {
        return itemFrontid;
    }

    public void setItemFrontid(String itemFrontid) {
        this.itemFrontid = itemFrontid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemIntrd() {
        return itemIntrd;
    }

    public void setItemIntrd(String itemIntrd) {
        this.itemIntrd = itemIntrd;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public String getItemOthid() {
        return itemOthid;
    }

    public void setItemOthid(String itemOthid) {
        this.itemOthid = itemOthid;
    }

    public String getItemSubtitle() {
        return itemSubtitle;
    }

    public void setItemSubtitle(String itemSubtitle) {
        this.itemSubtitle = itemSubtitle;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemgFlag() {
        return itemgFlag;
    }

    public void setItemgFlag(String itemgFlag) {
        this.itemgFlag = itemgFlag;
    }

    public String getLoadAddres() {
        return loadAddres;
    }

    public void setLoadAddres(String loadAddres) {
        this.loadAddres = loadAddres;
    }

    public String getModDate() {
        return modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public String getOperCtr() {
        return operCtr;
    }

    public void setOperCtr(String operCtr) {
        this.operCtr = operCtr;
    }

    public String getOperPath() {
        return operPath;
    }

    public void setOperPath(String operPath) {
        this.operPath = operPath;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getPictId() {
        return pictId;
    }

    public void setPictId(String pictId) {
        this.pictId = pictId;
    }

    public String getPictName() {
        return pictName;
    }

    public void setPictName(String pictName) {
        this.pictName = pictName;
    }

    public String getPriotFlag() {
        return priotFlag;
    }

    public void setPriotFlag(String priotFlag) {
        this.priotFlag = priotFlag;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getThrdId() {
        return thrdId;
    }

    public void setThrdId(String thrdId) {
        this.thrdId = thrdId;
    }

    public String getThrdParm() {
        return thrdParm;
    }

    public void setThrdParm(String thrdParm) {
        this.thrdParm = thrdParm;
    }

    public String getThrdUrl() {
        return thrdUrl;
    }

    public void setThrdUrl(String thrdUrl) {
        this.thrdUrl = thrdUrl;
    }

    public String getTitileId() {
        return titileId;
    }

    public void setTitileId(String titileId) {
        this.titileId = titileId;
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

    public String getUpAddres() {
        return upAddres;
    }

    public void setUpAddres(String upAddres) {
        this.upAddres = upAddres;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object and
     * by anyone else holding the same list.
     */
    public List<?> getItemInfos() {
        return itemInfos;
    }

    /**
     * Keeps the caller's reference rather than a copy, so later changes to that list show through
     * getItemInfos.
     */
    public void setItemInfos(List<?> itemInfos) {
        this.itemInfos = itemInfos;
    }

    /**
     * Fills only itemName, thrdParm, itemId and txtHold5; every other field, itemInfos included,
     * stays null.
     */
    public NewServeModel(String itemName, String thrdParm, String itemId, String txtHold5) {
        this.itemName = itemName;
        this.thrdParm = thrdParm;
        this.itemId = itemId;
        this.txtHold5 = txtHold5;
    }
    /**
     * Leaves every field null, so getItemInfos returns null until setItemInfos is called, and code
     * that iterates the list must check for that first.
     */
    public NewServeModel(){}
    /**
     * Sets only itemName and thrdParm; unlike the four-argument form, itemId and txtHold5 stay
     * null, so code reading those fields must treat null as absent.
     */
    public NewServeModel(String itemName, String thrdParm) {
        this.itemName = itemName;
        this.thrdParm = thrdParm;
    }

}
