/*
 * Plain record of eleven fields, each with a getter and setter; values are stored and returned
 * exactly as given, with no checks.
 */
package com.galvenex.xyzw.model;

public class NewsCategoryModel {
    /**
     * These are Strings, so values such as columnNum and createTime are held as text and sort and
     * compare as text unless a caller parses them.
     */
    private String columnCode;
    private String columnDesc;
    private String columnName;
    private String columnNum;
    private String createTime;
    private String parentId;
    /**
     * source and the three txtHold fields are typed Object, so they accept any value and callers
     * must check the runtime type before casting.
     */
    private Object source;
    private String status;
    private Object txtHold1;
    private Object txtHold2;
    private Object txtHold3;

    public String getColumnCode() {
        return columnCode;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public String getColumnDesc() {
        return columnDesc;
    }

    public void setColumnDesc(String columnDesc) {
        this.columnDesc = columnDesc;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(String columnNum) {
        this.columnNum = columnNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns whatever was stored, possibly null; the declared type promises nothing about its
     * class.
     */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getTxtHold1() {
        return txtHold1;
    }

    public void setTxtHold1(Object txtHold1) {
        this.txtHold1 = txtHold1;
    }

    public Object getTxtHold2() {
        return txtHold2;
    }

    public void setTxtHold2(Object txtHold2) {
        this.txtHold2 = txtHold2;
    }

    public Object getTxtHold3() {
        return txtHold3;
    }

    public void setTxtHold3(Object txtHold3) {
        this.txtHold3 = txtHold3;
    }
}
