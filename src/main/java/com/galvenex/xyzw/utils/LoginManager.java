/*
 * Runs the login lifecycle against the backend: password login for legal or nature users, Alipay
 * quick login, SMS verify-code login, code requests and logout. Each login sends a request on an
 * IO scheduler, handles the reply on the main thread, and treats only respCode "00000000" as
 * success. On success it calls saveLoginSession to fill the shared LoginSession, preferences and
 * encrypted account files before it calls the caller's LoginCallback. checkLoginExpired enforces
 * the login-free day count stored in SpUtils. handleKickedOut and handleLoginConflict log the
 * session out after a conflict message.
 */
package com.galvenex.xyzw.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.activity.ConfirmDialogActivity;
import com.galvenex.xyzw.activity.LegalConfirmActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.auth.AuthInfoSigner;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * @description: 登陆帮助类
 */
public class LoginManager {


    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily, exactly once, under the JVM's class-initialization locking.
     */
    private static class InstanceHolder {
        private static LoginManager INSTANCE = new LoginManager();
    }

    /**
     * Opened when LoginManager itself is initialized, so MyApplication.getAppContext() must
     * already return a usable context by then.
     */
    private static APSharedPreferences tipsPreferences = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), "tips");

    /**
     * Stores identLevel, userId, loginFlag and loginType. These are the values saveLoginSession
     * reads and writes between logins.
     */
    private APSharedPreferences loginPreferences = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), LoginActivity.accountInfoKey);

    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LoginManager() {
    }

    /**
     * Both branches use the same request code, so the caller's onActivityResult cannot tell the
     * overdue dialog from the legal confirmation by request code alone. The extra key is "phone"
     * for the first and "code" for the second.
     */
    public static void startConfirmActivity(Activity activity, boolean isOverDueTip, String value) {
        if (isOverDueTip) {
            Intent intent = new Intent(activity, ConfirmDialogActivity.class);
            intent.putExtra("phone", value);
            activity.startActivityForResult(intent, com.galvenex.xyzw.activity.LoginActivity.defaultRequestCode);
        } else {
            Intent intent = new Intent(activity, LegalConfirmActivity.class);
            intent.putExtra("code", value);
            activity.startActivityForResult(intent, com.galvenex.xyzw.activity.LoginActivity.defaultRequestCode);
        }
    }

    /**
     * 支付宝快捷登录
     */
    public void loginWithAliPay(String code, LoginCallback callBack) {

        JSONObject params = new JSONObject();
        params.put("code", code);
        params.put("appId", "");
        // The request is subscribed on the IO scheduler and observed on the Android main thread,
        // so the callbacks below may touch UI.
        NetWorkService.ServiceFactory.create().aliPayQuickLogin(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        try {
                            // An OkHttp body can be read only once, so the string is kept and
                            // reused for logging and parsing.
                            String responseString = responseBody.string();
                            AppLogger.debugPair("aliPayQuickLogin ", responseString);
                            CommonResponseModel commonResponseModel = JSON.parseObject(responseString, CommonResponseModel.class);
                            // A reply without respCode throws a NullPointerException here, and the
                            // catch below turns it into onFailure(null, ...).
                            if (commonResponseModel.respCode.equalsIgnoreCase("00000000")) {

                                JSONObject respData = JSON.parseObject(commonResponseModel.respData);
                                // The name stays null when respData or its userInfo object is
                                // missing. It then goes to saveLoginSession as the account name,
                                // with a null password, so no password is written.
                                String userName = null;
                                if (respData != null) {
                                    JSONObject userInfo = respData.getJSONObject("userInfo");
                                    if (userInfo != null) {
                                        userName = userInfo.getString("userName");
                                    }
                                }
                                // saveLoginSession runs before onSuccess and may throw. Its
                                // exception lands in the catch, so the caller then gets onFailure
                                // instead of success.
                                saveLoginSession(commonResponseModel,
                                        "nature",
                                        userName,
                                        null);

                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                            } else {
                                if (callBack != null) {
                                    // A server rejection passes its own code and message through
                                    // to the caller.
                                    callBack.onFailure(commonResponseModel.respCode, commonResponseModel.respMsg);
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.error(e.getMessage());
                            if (callBack != null) {
                                // A parse or IO failure carries no response code, so respCode is
                                // null.
                                callBack.onFailure(null, "");
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error(e.getMessage());
                        if (callBack != null) {
                            callBack.onFailure(null, "");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取蚂蚁 authInfo
     */
    public String getAlipayAuthInfo() {
        // The map from AuthInfoSigner is signed, and "sign=" is appended to the signed string
        // before it is logged and returned.
        Map<String, String> authInfoMap = AuthInfoSigner.buildAuthInfo("", "", "");
        String infoStr = AuthInfoSigner.sign(authInfoMap);
        infoStr += "sign=";
        AppLogger.debugPair("alipay authInfo", infoStr);
        return infoStr;
    }


    /**
     * onSuccess fires only after saveLoginSession has finished. onFailure gets a null respCode
     * when the failure is local or in transport rather than a server rejection.
     */
    public static interface LoginCallback {
        public void onSuccess();

        public void onFailure(String respCode, String respMsg);
    }

    /**
     * Falls back to 7 days when no value has been stored through setLoginFreeDays.
     */
    public int getLoginFreeDays() {
        return SpUtils.getInstance().getInt("loginFreeDays", 7);
    }


    /**
     * For an active session, loginFlag is put into the JSONObject that getUserInfo returns, with
     * null stored as an empty string, and that object is nested under "userInfo". A session that
     * is not logged in, or any exception, yields the same two-key shape that emptyLoginInfo
     * builds.
     */
    public JSONObject buildLoginInfo(LoginSession loginSession) {
        JSONObject loginInfo = new JSONObject();
        try {
            if (loginSession.isLoginSuccess()) {
                JSONObject loginInfoData = loginSession.getUserInfo();

                loginInfo.put("sgasession", loginSession.getSgasession());
                String loginFlag = loginSession.getLoginFlag();
                if (loginInfoData != null) {
                    loginInfoData.put("loginFlag", loginFlag == null ? "" : loginFlag);
                }
                loginInfo.put("userInfo", loginInfoData);
            } else {
                loginInfo.put("userInfo", "");
                loginInfo.put("sgasession", "");
            }
        } catch (Exception e) {
            loginInfo.put("userInfo", "");
            loginInfo.put("sgasession", "");
        }
        return loginInfo;
    }


    public JSONObject emptyLoginInfo() {
        JSONObject loginInfo = new JSONObject();
        loginInfo.put("userInfo", "");
        loginInfo.put("sgasession", "");
        return loginInfo;
    }

    /**
     * Measures from loginTime, not from lastActiveTime, so activity does not extend the window.
     * Example: aDay is 86,400,000 ms, so the default 7 days allow 604,800,000 ms. A login made 8
     * days ago exceeds that, is logged out, and the method returns true.
     */
    public boolean checkLoginExpired() {
        LoginSession session = LoginSession.getSession();

        if (session.isLoginSuccess()) {
            long loginTime = session.getLoginTime();
            long now = System.currentTimeMillis();
            // aDay is a long, so the product with the day count is computed in long. As an int it
            // would overflow past about 24 days.
            long aDay = 60 * 60 * 24 * 1000;
            if ((now - loginTime) > aDay * getLoginFreeDays()) {
                LoginSession.getSession().logout();
                return true;
            }
        }
        return false;
    }

    /**
     * Only the exact string "legal" picks the legal flow. Any other value, null included, uses the
     * nature flow.
     */
    public void loginByType(String type, String userName, String passWord, LoginCallback loginCallback) {
        if ("legal".equals(type)) {
            getInstance().loginLegal(userName, passWord, loginCallback);
        } else {
            getInstance().loginNature(userName, passWord, loginCallback);
        }
    }

    public void loginLegal(String userName, String passWord, LoginCallback loginCallback) {
        JSONObject params = new JSONObject();
        params.put("userLoginPwd", passWord);
        params.put("userLoginName", userName);

        // Both password logins post to the same gfInterfaceUrl. Only the X-Request-Url header
        // value tells the legal operation from the nature one.
        Map<String, String> header = new HashMap<>();
        header.put("X-Request-Url", "com.selvetro.xyl.loginLegalUser");
        NetWorkService.ServiceFactory.create().postTest(ApiUrls.gfInterfaceUrl, header, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            CommonResponseModel commonResponseModel = JSON.parseObject(responseBody.string(), CommonResponseModel.class);
                            if (commonResponseModel.respCode.equalsIgnoreCase("00000000")) {
                                // The password is passed on, so saveLoginSession writes it to the
                                // encrypted account-info file.
                                saveLoginSession(commonResponseModel, "legal", userName, passWord);

                                loginCallback.onSuccess();
                            } else {
                                loginCallback.onFailure(commonResponseModel.respCode, commonResponseModel.respMsg);
                            }
                        } catch (Exception e) {
                            AppLogger.error(e.toString());
                            loginCallback.onFailure(null, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error(e.toString());
                        if (loginCallback != null) {
                            loginCallback.onFailure(null, "");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void loginNature(String userName, String passWord, LoginCallback loginCallback) {

        JSONObject params = new JSONObject();
        params.put("userLoginPwd", passWord);
        params.put("userLoginName", userName);
        Map<String, String> header = new HashMap<>();
        header.put("X-Request-Url", "com.selvetro.xyl.loginNatureUser");
        NetWorkService.ServiceFactory.create().postTest(ApiUrls.gfInterfaceUrl, header, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {

                try {
                    String responseString = responseBody.string();
                    AppLogger.debugPair("login ", responseString);
                    CommonResponseModel commonResponseModel = JSON.parseObject(responseString, CommonResponseModel.class);
                    if (commonResponseModel.respCode.equalsIgnoreCase("00000000")) {
                        // The tips flag is set and committed before the session is saved, so it
                        // stays set even if saveLoginSession then throws.
                        tipsPreferences.putBoolean("tips", true);
                        tipsPreferences.commit();
                        saveLoginSession(commonResponseModel, "nature", userName, passWord);

                        if (loginCallback != null) {
                            loginCallback.onSuccess();
                        }
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onFailure(commonResponseModel.respCode, commonResponseModel.respMsg);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error(e.toString());
                    if (loginCallback != null) {
                        loginCallback.onFailure(null, "");
                    }
                }


            }

            @Override
            public void onError(Throwable e) {
                AppLogger.error(e.toString());
                if (loginCallback != null) {
                    loginCallback.onFailure(null, "");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 验证码登录
     */
    public void loginByVerifyCode(String phone, String vCode, LoginCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("mobiles", phone);
        param.put("verifyCode", vCode);
        // The scheduler choice is left to RxSchedulers.applySchedulers, not to explicit
        // subscribeOn and observeOn calls.
        NetWorkService.ServiceFactory.create().tempLogin(param).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject == null) {
                        AppLogger.debug("");
                        callback.onFailure(null, "");
                        return;
                    }
                    CommonResponseModel commonResponseModel = JSON.parseObject(jsonObject.toJSONString(), CommonResponseModel.class);
                    if (commonResponseModel == null) {
                        AppLogger.debugPair("", jsonObject.toJSONString());
                        callback.onFailure(null, "");
                        return;
                    }
                    // Putting the literal first avoids a NullPointerException when respCode is
                    // missing.
                    if ("00000000".equalsIgnoreCase(commonResponseModel.respCode)) {
                        // The phone number becomes the stored account name. The empty password
                        // means the password file keeps whatever it held.
                        saveLoginSession(commonResponseModel, "nature", phone, "");
                        callback.onSuccess();
                    } else {
                        AppLogger.debugPair("", jsonObject.toJSONString());
                        // Unlike the password flows, a server rejection here is not passed on: the
                        // caller gets a null code either way.
                        callback.onFailure(null, "");
                    }
                } catch (Exception e) {
                    AppLogger.errorPair("", e.toString());
                    callback.onFailure(null, "");
                }

            }

            @Override
            public void onError(Throwable e) {
                AppLogger.debugPair("", e.toString());
                callback.onFailure(null, "");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The shared loginOverdueIsShow flag limits the notice to one showing, and nothing in this
     * class resets it. The session is still logged out on every call.
     */
    public void handleKickedOut(String respMsg) {
        if (!GalveNexZhengWuConstant.loginOverdueIsShow) {
            if (respMsg.contains("")) {
                ToastUtils2.showShort("用户已在其他设备登录");
            }
            GalveNexZhengWuConstant.loginOverdueIsShow = true;
        }
        LoginSession.getSession().logout();
    }

    /**
     * The endpoint depends on the current session's login type. Both outcomes clear the local
     * session and report onSuccess, so the caller sees a completed logout even when the server
     * call fails.
     */
    public void logout(LoginCallback loginCallback) {
        LoginSession session = LoginSession.getSession();

        (session.getLoginType().equals(LoginSession.LoginType.NATURE)
                ? NetWorkService.ServiceFactory.create().logoutNatureUser("")
                : NetWorkService.ServiceFactory.create().loginOutLegalUser(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver(new ResultCallback<JSONObject>() {

            @Override
            public void onFailure(Throwable e) {
                LoginSession.getSession().logout();
                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }
                AppLogger.logError("logout onFailure", e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoginSession.getSession().logout();
                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }

            }
        }));

    }

    public void setLoginFreeDays(int loginFreeDays) {
        // Written under the same "loginFreeDays" key that getLoginFreeDays reads.
        SpUtils.getInstance().putInt3("loginFreeDays", loginFreeDays);
    }


    /**
     * Declared to throw. Every caller in this class calls it inside a try block whose catch
     * reports onFailure.
     */
    public void saveLoginSession(CommonResponseModel commonResponseModel, String loginType, String userName, String passWord) throws Exception {
        LoginSession loginSession = LoginSession.getSession();
        // Runs before any field is set, so whatever logout clears cannot wipe the values set
        // below.
        loginSession.logout();
        loginSession.setLastActiveTime(System.currentTimeMillis());
        loginSession.setLoginTime(System.currentTimeMillis());
        loginSession.setSgasession(commonResponseModel.sgasession);
        JSONObject respData = JSON.parseObject(commonResponseModel.respData);
        // The getters used below (getUserInfo, getIdentLevelStr, getUserId, getLoginFlag) are
        // called only after the parsed respData has been stored.
        loginSession.setLoginOriginData(respData);
        // Only "nature" maps to NATURE. Every other type string, "legal" included, becomes LEGAL.
        if ("nature".equals(loginType)) {
            loginSession.setLoginType(LoginSession.LoginType.NATURE);
        } else {
            loginSession.setLoginType(LoginSession.LoginType.LEGAL);
        }

        JSONObject userInfo = loginSession.getUserInfo();

        if (loginSession.getIdentLevelStr() != null) {
            // Only "1", "2" and "4" set a security level. Any other value, such as "3", leaves the
            // level as it was, but the raw string is still saved to preferences and the session.
            switch (loginSession.getIdentLevelStr()) {
                case "1":
                    loginSession.setLoginSecurityLevel(LoginSession.LoginSecurityLevel.ONE);
                    break;
                case "2":
                    loginSession.setLoginSecurityLevel(LoginSession.LoginSecurityLevel.TWO);
                    break;
                case "4":
                    loginSession.setLoginSecurityLevel(LoginSession.LoginSecurityLevel.FOUR);
                    break;
            }
            loginPreferences.putString("identLevel", loginSession.getIdentLevelStr());
            loginSession.putProperty("identLevel", loginSession.getIdentLevelStr());
        }
        if (loginSession.getUserId() != null) {
            loginPreferences.putString("userId", loginSession.getUserId());
        }
        if (userInfo != null && userInfo.getString("userType") != null) {
            loginSession.putProperty("userType", userInfo.getString("userType"));
        } else {
            // A missing user type is stored as the literal four-character string "null", not as a
            // Java null.
            loginSession.putProperty("userType", "null");
        }
        if (loginSession.getLoginFlag() != null) {
            loginSession.putProperty("loginFlag", loginSession.getLoginFlag());
            loginPreferences.putString("loginFlag", loginSession.getLoginFlag());
        }
        JSONObject data = LoginSession.getSession().getLoginOriginData();
        // The data is read back from the session rather than from the local respData. headInfo is
        // optional; when present, the base URL and its three picture fields are joined into one
        // property.
        JSONObject headInfo = data.getJSONObject("headInfo");
        if (headInfo != null) {
            loginSession.putProperty("", ApiUrls.getBaseUrl() + "" + headInfo.getString("pictureUrl") + headInfo.getString("pictureId") + headInfo.getString("pictureType"));
        }

        // Called only after every property has been set, so the session is marked logged in with
        // its data complete.
        loginSession.login();
        EncryptedConfigFile accountNameFile = new EncryptedConfigFile(LoginActivity.accountNameKey);
        // The previous account name is read before it is overwritten further down, so the
        // comparison sees the old value.
        String oldAccountStr = accountNameFile.read();
        if (oldAccountStr == null || !oldAccountStr.equals(userName)) {
            // The push registration is reset whenever no account name was stored or it differs
            // from the account now logging in.
            PushTokenManager.getInstance().resetPush();
        }

        String mOldLoginType = loginPreferences.getString("loginType", "");
        // This is the only commit on loginPreferences in this method, and it runs only when the
        // login type or the account has changed.
        if (!mOldLoginType.equals(loginType) || !oldAccountStr.equals(userName)) {
            loginPreferences.putString("loginType", loginType);
            loginPreferences.commit();
        }


        EncryptedConfigFile accountInfoFile = new EncryptedConfigFile(LoginActivity.accountInfoKey);
        // The password file is written only for a non-empty password, so verify-code and Alipay
        // logins keep any stored password. The account name is always overwritten.
        if (!TextUtils.isEmpty(passWord))
            accountInfoFile.write(passWord);
        accountNameFile.write(userName);
    }

    //获取验证码
    public void requestAuthVerifyCode(String mobile, LoginCallback callback) {
        // 验证码获取接口
        try {
            // This request uses the "userPhone" key, unlike requestVerifyCode and
            // requestCaVerifyCode, which send the number under other names to other endpoints.
            Map<String, String> param = new HashMap<>();
            param.put("userPhone", mobile);
            NetWorkService.ServiceFactory.create().getAuthVerityCode(param).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        AppLogger.debug("");
                        callback.onFailure(null, "");
                        return;
                    }
                    String respCode = jsonObject.getString("respCode");

                    // A missing or empty respCode counts as failure, and the server's code is
                    // never passed to the caller.
                    if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("00000000")) {
                        callback.onSuccess();
                    } else {
                        AppLogger.debug("" + jsonObject.toJSONString());
                        callback.onFailure(null, "");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.debug("" + e.toString());
                    callback.onFailure(null, "");
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            // The outer catch handles only exceptions thrown while building or subscribing.
            // Asynchronous errors arrive in onError instead.
            AppLogger.error("" + e.toString());
            callback.onFailure(null, "");
        }
    }

    //获取验证码
    public void requestVerifyCode(String mobile, LoginCallback callback) {
        // 验证码获取接口
        try {
            Map<String, String> param = new HashMap<>();
            // Uses the "mobiles" key, the same one loginByVerifyCode sends, so this code request
            // pairs with that login.
            param.put("mobiles", mobile);
            NetWorkService.ServiceFactory.create().getVerityCode(param).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        AppLogger.debug("");
                        callback.onFailure(null, "");
                        return;
                    }
                    String respCode = jsonObject.getString("respCode");

                    if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("00000000")) {
                        callback.onSuccess();
                    } else {
                        AppLogger.debug("" + jsonObject.toJSONString());
                        callback.onFailure(null, "");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.debug("" + e.toString());
                    callback.onFailure(null, "");
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            // Catches only synchronous exceptions from building the request. Network errors go to
            // onError.
            AppLogger.error("" + e.toString());
            callback.onFailure(null, "");
        }
    }

    //从CA获取验证码
    public void requestCaVerifyCode(String mobile, final LoginCallback callback) {
        // 验证码获取接口
        try {
            Map<String, String> param = new HashMap<>();
            // The number is sent as "loginName", along with a fixed type parameter.
            param.put("loginName", mobile);
            param.put("type", "23");
            NetWorkService.ServiceFactory.create().getCodeFromCA(param).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        AppLogger.debug("");
                        callback.onFailure(null, "");
                        return;
                    }
                    String respCode = jsonObject.getString("respCode");

                    // As with the other code requests, success is reported only for the "00000000"
                    // code.
                    if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("00000000")) {
                        callback.onSuccess();
                    } else {
                        AppLogger.debug("" + jsonObject.toJSONString());
                        callback.onFailure(null, "");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.debug("" + e.toString());
                    callback.onFailure(null, "");
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            AppLogger.error("" + e.toString());
            callback.onFailure(null, "");
        }
    }

    /**
     * Returns true only when the message is non-empty, passes the text check, and a login session
     * is active. In that case it calls handleKickedOut, which logs the session out. In every other
     * case nothing changes and it returns false.
     */
    public boolean handleLoginConflict(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("") || message.contains("")) {
                if (LoginSession.getSession().isLoginSuccess()) {
                    handleKickedOut(message);
                    return true;
                }
            }
        }
        return false;
    }
}
