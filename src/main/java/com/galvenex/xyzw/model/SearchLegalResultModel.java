/*
 * Holds one record of values as a mutable, serializable bean in which each private field has a
 * getter that returns the stored reference and a setter that overwrites it, with no validation,
 * defaults or derived values. Fields are typed either String or Object; Object fields accept any
 * value, so readers must check and cast the runtime type themselves. Only the implicit no-argument
 * constructor exists, so every field starts as null until its setter runs, and callers must be
 * ready for null from any getter.
 */
package com.galvenex.xyzw.model;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so Java serialization derives the
 * version from the class shape; adding, removing or retyping a field changes that version, and
 * streams written with the earlier shape then fail to deserialize with InvalidClassException.
 */
public class SearchLegalResultModel implements Serializable {
    /**
     * String fields such as this one keep text exactly as given; nothing trims, parses or checks
     * its format, so an empty string and null are both possible and remain distinct values.
     */
    private String authId;
    private String carColor;
    private String carInsur;
    private String carType;
    private String cauNum;
    /**
     * The cent-prefixed fields through centType are declared Object, so their setters accept any
     * value, such as a number, map or list; Java serialization of this bean throws
     * NotSerializableException if one of them holds a value that is not itself serializable.
     */
    private Object centHoldcode;
    private Object centHolder;
    private Object centHoldtype;
    private Object centId;
    private Object centName;
    private Object centNum;
    private Object centSign;
    private Object centType;
    /**
     * No relation between cetvalEnd and cetvalStart is enforced: either may be set without the
     * other, and no ordering between them is checked.
     */
    private Object cetvalEnd;
    private Object cetvalStart;
    private String chaNum;
    /**
     * Declared Object rather than a date type, so whatever representation the setter receives is
     * kept unchanged; comparing or formatting it needs a runtime type check first.
     */
    private Object date;
    private Object departId;
    private Object departName;
    private String eduDate;
    private String eduSchool;
    /**
     * Kept exactly as passed; this class applies no encoding, decoding or transformation to the
     * value.
     */
    private String encrypId;
    private String engNum;
    private Object entStr;
    /**
     * identElevel is Object while identLevel below is String; the two fields are independent, so
     * setting one leaves the other untouched.
     */
    private Object identElevel;
    private String identLevel;
    private Object identState;
    private Object issueDate;
    private String logState;
    private Object macId;
    private String maritState;
    private Object operator;
    private Object orgId;
    private Object orgName;
    private Object petName;
    private Object postId;
    private Object postName;
    private String realName;
    private Object regCod;
    private Object regGov;
    private Object regStat;
    private Object regionId;
    private Object regionName;
    private String registState;
    private Object roleId;
    private String securityNum;
    private String sourceType;
    /**
     * The ten txtHold fields are declared in lexical order, which puts txtHold10 between txtHold1
     * and txtHold2; each field is independent and nothing in this class treats the numbers as a
     * sequence.
     */
    private Object txtHold1;
    private Object txtHold10;
    private Object txtHold2;
    private Object txtHold3;
    private Object txtHold4;
    private Object txtHold5;
    private Object txtHold6;
    private Object txtHold7;
    private Object txtHold8;
    private Object txtHold9;
    private String userAddress;
    /**
     * Stored as a String, so any arithmetic or comparison needs parsing by the caller; for example
     * "30" must go through Integer.parseInt, which throws NumberFormatException on empty or
     * non-numeric text and NullPointerException-free handling of null is left to the caller.
     */
    private String userAge;
    private String userCardnum;
    private String userCity;
    private String userEdu;
    /**
     * The class overrides neither equals nor hashCode, so two beans with identical field values,
     * including userId, are still unequal and hash differently unless they are the same instance.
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
     * Getters return the stored reference directly; when an Object field holds a mutable value,
     * changes made through the returned reference are seen by every other holder of this bean.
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

    /**
     * Returns Object, so callers must use instanceof before casting; a wrong cast fails with
     * ClassCastException at the call site rather than here.
     */
    public Object getCentHoldcode() {
        return centHoldcode;
    }

    public Object getCentHolder() {
        return centHolder;
    }

    public Object getCentHoldtype() {
        return centHoldtype;
    }

    public Object getCentId() {
        return centId;
    }

    public Object getCentName() {
        return centName;
    }

    public Object getCentNum() {
        return centNum;
    }

    public Object getCentSign() {
        return centSign;
    }

    public Object getCentType() {
        return centType;
    }

    public Object getCetvalEnd() {
        return cetvalEnd;
    }

    public Object getCetvalStart() {
        return cetvalStart;
    }

    public String getChaNum() {
        return chaNum;
    }

    /**
     * Returns whatever instance was last passed to setDate, or null if it was never set; no
     * formatting or conversion happens on the way out.
     */
    public Object getDate() {
        return date;
    }

    public Object getDepartId() {
        return departId;
    }

    public Object getDepartName() {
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

    public Object getEntStr() {
        return entStr;
    }

    public Object getIdentElevel() {
        return identElevel;
    }

    public String getIdentLevel() {
        return identLevel;
    }

    public Object getIdentState() {
        return identState;
    }

    public Object getIssueDate() {
        return issueDate;
    }

    public String getLogState() {
        return logState;
    }

    public Object getMacId() {
        return macId;
    }

    public String getMaritState() {
        return maritState;
    }

    public Object getOperator() {
        return operator;
    }

    public Object getOrgId() {
        return orgId;
    }

    public Object getOrgName() {
        return orgName;
    }

    public Object getPetName() {
        return petName;
    }

    public Object getPostId() {
        return postId;
    }

    public Object getPostName() {
        return postName;
    }

    public String getRealName() {
        return realName;
    }

    public Object getRegCod() {
        return regCod;
    }

    public Object getRegGov() {
        return regGov;
    }

    public Object getRegStat() {
        return regStat;
    }

    public Object getRegionId() {
        return regionId;
    }

    public Object getRegionName() {
        return regionName;
    }

    public String getRegistState() {
        return registState;
    }

    public Object getRoleId() {
        return roleId;
    }

    public String getSecurityNum() {
        return securityNum;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Object getTxtHold1() {
        return txtHold1;
    }

    public Object getTxtHold10() {
        return txtHold10;
    }

    public Object getTxtHold2() {
        return txtHold2;
    }

    public Object getTxtHold3() {
        return txtHold3;
    }

    public Object getTxtHold4() {
        return txtHold4;
    }

    public Object getTxtHold5() {
        return txtHold5;
    }

    public Object getTxtHold6() {
        return txtHold6;
    }

    public Object getTxtHold7() {
        return txtHold7;
    }

    public Object getTxtHold8() {
        return txtHold8;
    }

    public Object getTxtHold9() {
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
     * Setters assign without copying or checking, so passing null clears the field, and when the
     * same setter runs twice the last call wins.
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

    /**
     * Accepts any Object and keeps its runtime type, so a later getCentHoldcode returns this exact
     * instance.
     */
    public void setCentHoldcode(Object centHoldcode) {
        this.centHoldcode = centHoldcode;
    }

    public void setCentHolder(Object centHolder) {
        this.centHolder = centHolder;
    }

    public void setCentHoldtype(Object centHoldtype) {
        this.centHoldtype = centHoldtype;
    }

    public void setCentId(Object centId) {
        this.centId = centId;
    }

    public void setCentName(Object centName) {
        this.centName = centName;
    }

    public void setCentNum(Object centNum) {
        this.centNum = centNum;
    }

    public void setCentSign(Object centSign) {
        this.centSign = centSign;
    }

    public void setCentType(Object centType) {
        this.centType = centType;
    }

    public void setCetvalEnd(Object cetvalEnd) {
        this.cetvalEnd = cetvalEnd;
    }

    public void setCetvalStart(Object cetvalStart) {
        this.cetvalStart = cetvalStart;
    }

    public void setChaNum(String chaNum) {
        this.chaNum = chaNum;
    }

    /**
     * No conversion happens here; a String set on one instance and a Long set on another read back
     * as different types from getDate.
     */
    public void setDate(Object date) {
        this.date = date;
    }

    public void setDepartId(Object departId) {
        this.departId = departId;
    }

    public void setDepartName(Object departName) {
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

    public void setEntStr(Object entStr) {
        this.entStr = entStr;
    }

    public void setIdentElevel(Object identElevel) {
        this.identElevel = identElevel;
    }

    public void setIdentLevel(String identLevel) {
        this.identLevel = identLevel;
    }

    public void setIdentState(Object identState) {
        this.identState = identState;
    }

    public void setIssueDate(Object issueDate) {
        this.issueDate = issueDate;
    }

    public void setLogState(String logState) {
        this.logState = logState;
    }

    public void setMacId(Object macId) {
        this.macId = macId;
    }

    public void setMaritState(String maritState) {
        this.maritState = maritState;
    }

    public void setOperator(Object operator) {
        this.operator = operator;
    }

    public void setOrgId(Object orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(Object orgName) {
        this.orgName = orgName;
    }

    public void setPetName(Object petName) {
        this.petName = petName;
    }

    public void setPostId(Object postId) {
        this.postId = postId;
    }

    public void setPostName(Object postName) {
        this.postName = postName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRegCod(Object regCod) {
        this.regCod = regCod;
    }

    public void setRegGov(Object regGov) {
        this.regGov = regGov;
    }

    public void setRegStat(Object regStat) {
        this.regStat = regStat;
    }

    public void setRegionId(Object regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(Object regionName) {
        this.regionName = regionName;
    }

    public void setRegistState(String registState) {
        this.registState = registState;
    }

    public void setRoleId(Object roleId) {
        this.roleId = roleId;
    }

    public void setSecurityNum(String securityNum) {
        this.securityNum = securityNum;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Like every txtHold setter, this writes only its own field; setting txtHold1 does not affect
     * txtHold10 despite the shared prefix.
     */
    public void setTxtHold1(Object txtHold1) {
        this.txtHold1 = txtHold1;
    }

    public void setTxtHold10(Object txtHold10) {
        this.txtHold10 = txtHold10;
    }

    public void setTxtHold2(Object txtHold2) {
        this.txtHold2 = txtHold2;
    }

    public void setTxtHold3(Object txtHold3) {
        this.txtHold3 = txtHold3;
    }

    public void setTxtHold4(Object txtHold4) {
        this.txtHold4 = txtHold4;
    }

    public void setTxtHold5(Object txtHold5) {
        this.txtHold5 = txtHold5;
    }

    public void setTxtHold6(Object txtHold6) {
        this.txtHold6 = txtHold6;
    }

    public void setTxtHold7(Object txtHold7) {
        this.txtHold7 = txtHold7;
    }

    public void setTxtHold8(Object txtHold8) {
        this.txtHold8 = txtHold8;
    }

    public void setTxtHold9(Object txtHold9) {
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
