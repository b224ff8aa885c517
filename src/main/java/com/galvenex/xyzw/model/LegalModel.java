/*
 * Holds a userId together with a list of records, each a flat set of String properties with one
 * getter and one setter per field and no logic, validation or conversion. Data enters only through
 * the setters or the implicit no-argument constructors and leaves through the getters, so every
 * field is null until something assigns it. The outer userId and the userId inside each record are
 * separate fields, and nothing here keeps them in step.
 */
package com.galvenex.xyzw.model;

import java.util.List;

/**
 * Mutable and not synchronized: the list reference and userId can be replaced at any time, so an
 * instance shared across threads needs coordination from outside.
 */
public class LegalModel {

    /**
     * Null until setTbBaseInfoNatureList is called; nothing here creates an empty list, so code
     * that iterates the result must handle null.
     */
    private List<TbBaseInfoNatureListBean> tbBaseInfoNatureList;
    private String userId;

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * result changes this model.
     */
    public List<TbBaseInfoNatureListBean> getTbBaseInfoNatureList() {
        return tbBaseInfoNatureList;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * show up here; null and an empty list are both accepted.
     */
    public void setTbBaseInfoNatureList(List<TbBaseInfoNatureListBean> tbBaseInfoNatureList) {
        this.tbBaseInfoNatureList = tbBaseInfoNatureList;
    }

    /**
     * Stored with no check, so null or an empty string is accepted; it does not change any
     * record's own userId.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Static nested class, so records can be created with new
     * LegalModel.TbBaseInfoNatureListBean() without an outer instance; every field is a String
     * whose content is never parsed or checked here.
     */
    public static class TbBaseInfoNatureListBean {

        private String authId;
        private String carColor;
        private String carInsur;
        private String carType;
        private String cauNum;
        private String centHoldcode;
        private String centHolder;
        private String centHoldtype;
        private String centId;
        private String centName;
        private String centNum;
        private String centSign;
        private String centType;
        private String cetvalEnd;
        private String cetvalStart;
        private String chaNum;
        /**
         * Like issueDate, eduDate, cetvalStart and cetvalEnd, this is held as raw text, so any
         * date comparison or arithmetic needs the caller to parse it in a format this class does
         * not define.
         */
        private String date;
        private String departId;
        private String departName;
        private String eduDate;
        private String eduSchool;
        private String encrypId;
        private String engNum;
        private String entStr;
        private String identElevel;
        private String identLevel;
        private String identState;
        private String issueDate;
        private String logState;
        private String macId;
        private String maritState;
        private String operator;
        private String orgId;
        private String orgName;
        private String petName;
        private String postId;
        private String postName;
        private String realName;
        private String regCod;
        private String regGov;
        private String regStat;
        private String regionId;
        private String regionName;
        private String registState;
        private String roleId;
        private String securityNum;
        private String sourceType;
        /**
         * The ten txtHold fields are declared in text order (1, 10, 2, and so on), which has no
         * effect on behaviour; each is an independent field, not an element of an array.
         */
        private String txtHold1;
        private String txtHold10;
        private String txtHold2;
        private String txtHold3;
        private String txtHold4;
        private String txtHold5;
        private String txtHold6;
        private String txtHold7;
        private String txtHold8;
        private String txtHold9;
        private String userAddress;
        /**
         * Kept as a String, so an age comparison needs parsing first, and a non-numeric or empty
         * value passes through unchanged.
         */
        private String userAge;
        private String userCardnum;
        private String userCity;
        private String userEdu;
        /**
         * Separate from LegalModel.userId; setting one leaves the other as it was.
         */
        private String userId;
        private String userIdtype;
        private String userLocal;
        private String userMail;
        private String userName;
        private String userNation;
        private String userPhone;
        private String userPorv;
        private String userSex;
        private String userStatus;
        private String userType;
        private String userVocat;

        /**
         * Each getter below returns its field exactly as stored, so it yields null for any field
         * that was never set.
         */
        public String getAuthId() {
            return authId;
        }

        public String getCarColor() {
            return carColor;
        }

        public String getCarInsur() {
            return carInsur;
        }

        public String getCarType() {
            return carType;
        }

        public String getCauNum() {
            return cauNum;
        }

        public String getCentHoldcode() {
            return centHoldcode;
        }

        public String getCentHolder() {
            return centHolder;
        }

        /**
         * Declared to return Object although the field and its setter use String, so callers
         * receive an Object and must cast it or call toString; the value is still either null or a
         * String.
         */
        public Object getCentHoldtype() {
            return centHoldtype;
        }

        public String getCentId() {
            return centId;
        }

        public String getCentName() {
            return centName;
        }

        public String getCentNum() {
            return centNum;
        }

        public String getCentSign() {
            return centSign;
        }

        public String getCentType() {
            return centType;
        }

        public String getCetvalEnd() {
            return cetvalEnd;
        }

        public String getCetvalStart() {
            return cetvalStart;
        }

        public String getChaNum() {
            return chaNum;
        }

        public String getDate() {
            return date;
        }

        public String getDepartId() {
            return departId;
        }

        public String getDepartName() {
            return departName;
        }

        public String getEduDate() {
            return eduDate;
        }

        public String getEduSchool() {
            return eduSchool;
        }

        public String getEncrypId() {
            return encrypId;
        }

        public String getEngNum() {
            return engNum;
        }

        public String getEntStr() {
            return entStr;
        }

        public String getIdentElevel() {
            return identElevel;
        }

        public String getIdentLevel() {
            return identLevel;
        }

        public String getIdentState() {
            return identState;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public String getLogState() {
            return logState;
        }

        public String getMacId() {
            return macId;
        }

        public String getMaritState() {
            return maritState;
        }

        public String getOperator() {
            return operator;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getPetName() {
            return petName;
        }

        public String getPostId() {
            return postId;
        }

        public String getPostName() {
            return postName;
        }

        public String getRealName() {
            return realName;
        }

        public String getRegCod() {
            return regCod;
        }

        public String getRegGov() {
            return regGov;
        }

        public String getRegStat() {
            return regStat;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getRegistState() {
            return registState;
        }

        /**
         * Returns Object over a String field, as getCentHoldtype does; because only setRoleId
         * writes the field, a cast of a non-null result back to String always succeeds.
         */
        public Object getRoleId() {
            return roleId;
        }

        public String getSecurityNum() {
            return securityNum;
        }

        public String getSourceType() {
            return sourceType;
        }

        public String getTxtHold1() {
            return txtHold1;
        }

        public String getTxtHold10() {
            return txtHold10;
        }

        public String getTxtHold2() {
            return txtHold2;
        }

        /**
         * Another Object-typed getter over a String field, like getRoleId and getCentHoldtype, so
         * callers need a cast to use String methods on the result.
         */
        public Object getTxtHold3() {
            return txtHold3;
        }

        public String getTxtHold4() {
            return txtHold4;
        }

        public String getTxtHold5() {
            return txtHold5;
        }

        public String getTxtHold6() {
            return txtHold6;
        }

        public String getTxtHold7() {
            return txtHold7;
        }

        public String getTxtHold8() {
            return txtHold8;
        }

        public String getTxtHold9() {
            return txtHold9;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public String getUserAge() {
            return userAge;
        }

        public String getUserCardnum() {
            return userCardnum;
        }

        public String getUserCity() {
            return userCity;
        }

        public String getUserEdu() {
            return userEdu;
        }

        /**
         * Returns this record's own userId, which can be set or null independently of the outer
         * model's userId.
         */
        public String getUserId() {
            return userId;
        }

        public String getUserIdtype() {
            return userIdtype;
        }

        public String getUserLocal() {
            return userLocal;
        }

        public String getUserMail() {
            return userMail;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserNation() {
            return userNation;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getUserPorv() {
            return userPorv;
        }

        public String getUserSex() {
            return userSex;
        }

        public String getUserStatus() {
            return userStatus;
        }

        public String getUserType() {
            return userType;
        }

        public String getUserVocat() {
            return userVocat;
        }

        /**
         * Every setter below stores its argument directly, with no trimming, validation or null
         * check, and replaces any earlier value.
         */
        public void setAuthId(String authId) {
            this.authId = authId;
        }

        public void setCarColor(String carColor) {
            this.carColor = carColor;
        }

        public void setCarInsur(String carInsur) {
            this.carInsur = carInsur;
        }

        public void setCarType(String carType) {
            this.carType = carType;
        }

        public void setCauNum(String cauNum) {
            this.cauNum = cauNum;
        }

        public void setCentHoldcode(String centHoldcode) {
            this.centHoldcode = centHoldcode;
        }

        public void setCentHolder(String centHolder) {
            this.centHolder = centHolder;
        }

        /**
         * Takes a String even though getCentHoldtype hands the value back as Object; the stored
         * value round-trips unchanged.
         */
        public void setCentHoldtype(String centHoldtype) {
            this.centHoldtype = centHoldtype;
        }

        public void setCentId(String centId) {
            this.centId = centId;
        }

        public void setCentName(String centName) {
            this.centName = centName;
        }

        public void setCentNum(String centNum) {
            this.centNum = centNum;
        }

        public void setCentSign(String centSign) {
            this.centSign = centSign;
        }

        public void setCentType(String centType) {
            this.centType = centType;
        }

        public void setCetvalEnd(String cetvalEnd) {
            this.cetvalEnd = cetvalEnd;
        }

        public void setCetvalStart(String cetvalStart) {
            this.cetvalStart = cetvalStart;
        }

        public void setChaNum(String chaNum) {
            this.chaNum = chaNum;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDepartId(String departId) {
            this.departId = departId;
        }

        public void setDepartName(String departName) {
            this.departName = departName;
        }

        public void setEduDate(String eduDate) {
            this.eduDate = eduDate;
        }

        public void setEduSchool(String eduSchool) {
            this.eduSchool = eduSchool;
        }

        public void setEncrypId(String encrypId) {
            this.encrypId = encrypId;
        }

        public void setEngNum(String engNum) {
            this.engNum = engNum;
        }

        public void setEntStr(String entStr) {
            this.entStr = entStr;
        }

        public void setIdentElevel(String identElevel) {
            this.identElevel = identElevel;
        }

        public void setIdentLevel(String identLevel) {
            this.identLevel = identLevel;
        }

        public void setIdentState(String identState) {
            this.identState = identState;
        }

        public void setIssueDate(String issueDate) {
            this.issueDate = issueDate;
        }

        public void setLogState(String logState) {
            this.logState = logState;
        }

        public void setMacId(String macId) {
            this.macId = macId;
        }

        public void setMaritState(String maritState) {
            this.maritState = maritState;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setPetName(String petName) {
            this.petName = petName;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setRegCod(String regCod) {
            this.regCod = regCod;
        }

        public void setRegGov(String regGov) {
            this.regGov = regGov;
        }

        public void setRegStat(String regStat) {
            this.regStat = regStat;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public void setRegistState(String registState) {
            this.registState = registState;
        }

        /**
         * Accepts a String while getRoleId returns Object, so a value set here comes back as the
         * same String behind an Object type.
         */
        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setSecurityNum(String securityNum) {
            this.securityNum = securityNum;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public void setTxtHold1(String txtHold1) {
            this.txtHold1 = txtHold1;
        }

        public void setTxtHold10(String txtHold10) {
            this.txtHold10 = txtHold10;
        }

        public void setTxtHold2(String txtHold2) {
            this.txtHold2 = txtHold2;
        }

        /**
         * As with roleId, the String stored here is returned by getTxtHold3 typed as Object.
         */
        public void setTxtHold3(String txtHold3) {
            this.txtHold3 = txtHold3;
        }

        public void setTxtHold4(String txtHold4) {
            this.txtHold4 = txtHold4;
        }

        public void setTxtHold5(String txtHold5) {
            this.txtHold5 = txtHold5;
        }

        public void setTxtHold6(String txtHold6) {
            this.txtHold6 = txtHold6;
        }

        public void setTxtHold7(String txtHold7) {
            this.txtHold7 = txtHold7;
        }

        public void setTxtHold8(String txtHold8) {
            this.txtHold8 = txtHold8;
        }

        public void setTxtHold9(String txtHold9) {
            this.txtHold9 = txtHold9;
        }

        public void setUserAddress(String userAddress) {
            this.userAddress = userAddress;
        }

        public void setUserAge(String userAge) {
            this.userAge = userAge;
        }

        public void setUserCardnum(String userCardnum) {
            this.userCardnum = userCardnum;
        }

        public void setUserCity(String userCity) {
            this.userCity = userCity;
        }

        public void setUserEdu(String userEdu) {
            this.userEdu = userEdu;
        }

        /**
         * Changes only this record's userId; the enclosing LegalModel.userId is untouched.
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserIdtype(String userIdtype) {
            this.userIdtype = userIdtype;
        }

        public void setUserLocal(String userLocal) {
            this.userLocal = userLocal;
        }

        public void setUserMail(String userMail) {
            this.userMail = userMail;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserNation(String userNation) {
            this.userNation = userNation;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public void setUserPorv(String userPorv) {
            this.userPorv = userPorv;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public void setUserStatus(String userStatus) {
            this.userStatus = userStatus;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setUserVocat(String userVocat) {
            this.userVocat = userVocat;
        }
    }
}
