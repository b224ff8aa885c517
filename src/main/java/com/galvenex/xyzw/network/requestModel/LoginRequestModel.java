package com.galvenex.xyzw.network.requestModel;

/**
 * 登录请求: the same fields LoginManager sends through the gateway.
 */
public class LoginRequestModel {
    private String userLoginName;
    private String userLoginPwd;

}
