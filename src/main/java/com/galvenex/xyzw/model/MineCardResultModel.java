/*
 * Holds one result: a list of records, each with eleven String fields, plus an int total, filled
 * and read only through setters and getters with no logic.
 */
package com.galvenex.xyzw.model;

import java.util.List;

public class MineCardResultModel {

    /**
     * Null until set; getDataList returns this same reference, so changes made through the
     * returned list alter the model.
     */
    private List<DataListBean> dataList;
    /**
     * Defaults to 0 and is set separately from dataList; nothing here ties it to dataList.size(),
     * so the two can differ.
     */
    private int total;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public int getTotal() {
        return total;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested class, so instances are created without an outer MineCardResultModel; every
     * field starts as null.
     */
    public static class DataListBean {

        private String certificateAreaCode;
        private String certificateHolder;
        private String certificateHolderType;
        private String certificateID;
        private String certificateName;
        private String certificateNumber;
        private String certificateType;
        private String dataSource;
        /**
         * Stored as raw text; no parsing or format check happens here.
         */
        private String issueDate;
        private String issueDept;
        private String issueDeptCode;

        public String getCertificateAreaCode() {
            return certificateAreaCode;
        }

        public String getCertificateHolder() {
            return certificateHolder;
        }

        public String getCertificateHolderType() {
            return certificateHolderType;
        }

        public String getCertificateID() {
            return certificateID;
        }

        public String getCertificateName() {
            return certificateName;
        }

        public String getCertificateNumber() {
            return certificateNumber;
        }

        public String getCertificateType() {
            return certificateType;
        }

        public String getDataSource() {
            return dataSource;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public String getIssueDept() {
            return issueDept;
        }

        public String getIssueDeptCode() {
            return issueDeptCode;
        }

        /**
         * Each setter stores its argument as given, replacing any earlier value, with no null or
         * format check.
         */
        public void setCertificateAreaCode(String certificateAreaCode) {
            this.certificateAreaCode = certificateAreaCode;
        }

        public void setCertificateHolder(String certificateHolder) {
            this.certificateHolder = certificateHolder;
        }

        public void setCertificateHolderType(String certificateHolderType) {
            this.certificateHolderType = certificateHolderType;
        }

        public void setCertificateID(String certificateID) {
            this.certificateID = certificateID;
        }

        public void setCertificateName(String certificateName) {
            this.certificateName = certificateName;
        }

        public void setCertificateNumber(String certificateNumber) {
            this.certificateNumber = certificateNumber;
        }

        public void setCertificateType(String certificateType) {
            this.certificateType = certificateType;
        }

        public void setDataSource(String dataSource) {
            this.dataSource = dataSource;
        }

        public void setIssueDate(String issueDate) {
            this.issueDate = issueDate;
        }

        public void setIssueDept(String issueDept) {
            this.issueDept = issueDept;
        }

        public void setIssueDeptCode(String issueDeptCode) {
            this.issueDeptCode = issueDeptCode;
        }
    }
}
