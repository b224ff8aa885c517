/*
 * Five-string body that NetWorkService.registerNature posts to naturalReg/. The reply comes back
 * as an unparsed ResponseBody, so the caller reads the result itself.
 */
package com.galvenex.xyzw.network.requestModel;

public class NaturalRegisterRequest {


    private String userName;
    private String userCardnum;
    private String userPhone;
    private String encrypId;
    private String code;

    /**
     * This is the only constructor, so each instance starts from userName, userCardnum, userPhone,
     * encrypId and code, stored in that order without checks. There is no empty constructor; the
     * setters can replace any value afterward, including with null.
     */
    public NaturalRegisterRequest(String userName, String userCardnum, String userPhone, String encrypId, String code) {
        this.userName = userName;
        this.userCardnum = userCardnum;
        this.userPhone = userPhone;
        this.encrypId = encrypId;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getEncrypId() {
        return encrypId;
    }

    public String getUserCardnum() {
        return userCardnum;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEncrypId(String encrypId) {
        this.encrypId = encrypId;
    }

    public void setUserCardnum(String userCardnum) {
        this.userCardnum = userCardnum;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
