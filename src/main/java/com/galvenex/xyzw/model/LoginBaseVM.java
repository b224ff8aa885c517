/*
 * Provides shared login support for view models. It keeps the account name and password in
 * encrypted files, reads the userId and login type from a preferences group, and stores a
 * fingerprint-login flag for each user. Fingerprint setup runs through FingerprintHelper and, on
 * success, writes that flag before calling the caller's FingerCall. An image-code request stores
 * the returned codeKey in pictureKey and posts the picture through LiveData. sendAuthCodeImg later
 * sends that key with the phone number and typed code, so getImageCode must succeed first or the
 * key is null.
 */
package com.galvenex.xyzw.model;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.base.BaseViewModel;
import com.galvenex.xyzw.fingerprint.FingerprintHelper;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.LoginManager;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录逻辑的viewModel基类
 */
public class LoginBaseVM extends BaseViewModel {
    public static int REQ_AUTH_GO_FINGER = 502;
    public static int REQ_LOGIN_GO_FINGER = 501;
    public static int RESULT_GO_FINGER = 500;

    //账号和密码信息
    public static String LoginAccountInfo = "LoginAccountInfo";
    /**
     * LoginAccountInfo names both the encrypted password file and the preferences group opened by
     * getPreferences; LoginAccountName names the encrypted account-name file.
     */
    public static String LoginAccountName = "LoginAccountName";

    /**
     * Prefix for the per-user fingerprint flag key built by getFingerKey.
     */
    public static String FINGER_OPENED = "fingerOpened";


    /**
     * Created lazily by getPreferences and reused after that.
     */
    private APSharedPreferences preferences;
    /**
     * Cache for getOldName, filled on the first read and updated by putOldName only after a
     * successful write.
     */
    private String oldName;
    private String oldPwd;


    /**
     * For a stored userId of "u7" this yields "fingerOpened_u7", so each account has its own flag;
     * the key follows whatever userId is stored at call time, so switching users switches which
     * flag is read or written.
     */
    public String getFingerKey() {
        return FINGER_OPENED + "_" + getUserId();
    }

    public String getLoginType() {
        // Returns the empty default when no loginType has been stored.
        return getPreferences().getString("loginType", "");
    }

    public String getOldName() {
        // Only a null cache triggers a read, so once a non-null name has been read, later calls do
        // not reread the file; if read returns null, the cache stays null and the next call tries
        // again.
        if (oldName == null) {
            oldName = new EncryptedConfigFile(LoginAccountName).read();
        }
        return oldName;
    }

    public String getOldPwd() {
        // Unlike getOldName, this reads the encrypted file on every call and keeps no copy in this
        // object.
        return new EncryptedConfigFile(LoginAccountInfo).read();
    }

    public APSharedPreferences getPreferences() {
        if (preferences == null) {
            // Built from the application context rather than an Activity, so it can be used before
            // any screen exists and does not tie the preferences to one Activity's lifetime.
            preferences = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), LoginAccountInfo);
        }
        return preferences;
    }

    public String getUserId() {
        return getPreferences().getString("userId", "");
    }

    /**
     * 打开指纹登录
     */
    public void goOpenFinger(Activity activity, FingerCall fingerCall) {
        // When fingerprint authentication is not available, nothing runs: no callback fires and no
        // toast appears, so the caller gets no answer.
        if (FingerprintHelper.checkAvailability(activity)) {
            FingerprintHelper.create(activity).authenticate(new FingerprintHelper.AuthenticationCallback() {
                @Override
                public void onCancel() {
                    if (fingerCall != null) {
                        fingerCall.onCancel();
                    }
                }

                // Errors reach the caller as onFailed; errorCode and errString are not passed on.
                public void onError(int errorCode, String errString) {
                    if (fingerCall != null) {
                        fingerCall.onFailed();
                    }
                    ToastUtils2.showShort("开启指纹失败");
                }

                @Override
                public void onFailed() {
                    if (fingerCall != null) {
                        fingerCall.onFailed();
                    }
                    ToastUtils2.showShort("开启指纹失败");
                }

                @Override
                public void onSucceeded() {
                    AppLogger.debug("-----------开启指纹");
                    // The flag is saved before fingerCall.onSuccess, so code inside that callback
                    // already sees isOpenFinger return true.
                    putOpenFinger(true);
                    if (fingerCall != null) {
                        fingerCall.onSuccess();
                    }
                    ToastUtils2.showShort("开启指纹登录成功");
                }
            });
        }
    }

    public boolean isOpenFinger() {
        // Defaults to false when no flag exists under the current user's key.
        return SpUtils.getInstance().getBoolean(getFingerKey(), false);
    }

    public void putOldName(String name) {
        // The cache changes only when the write reports success, so oldName never holds a name
        // that failed to reach the file.
        if (new EncryptedConfigFile(LoginAccountName).write(name)) {
            oldName = name;
        }
    }

    public void putOpenFinger(boolean isOpen) {
        SpUtils.getInstance().putBoolean(getFingerKey(), isOpen);
    }

    public void removeOpenFinger() {
        // Removes the key rather than writing false; because isOpenFinger defaults to false, both
        // give the same result.
        SpUtils.getInstance().remove(getFingerKey());
    }

    public void saveLastPwd(String pwd) {
        // The write result is ignored, so a failed write goes unreported.
        new EncryptedConfigFile(LoginAccountInfo).write(pwd);
    }

    /**
     * Callback for goOpenFinger: onSuccess after the flag is saved, onFailed for both errors and
     * failed matches, and onCancel when authentication is cancelled.
     */
    public interface FingerCall {
        void onSuccess();

        void onFailed();

        void onCancel();
    }


    /**
     * Set only by a successful getImageCode response and sent as codeKey by sendAuthCodeImg; null
     * until then.
     */
    protected String pictureKey;


    //图像验证码
    private MutableLiveData<String> imgCodeData;

    private void postImgCodeData(String code) {
        // Makes sure the LiveData exists before posting; postValue hands the value to the main
        // thread, so this can be called from any thread.
        getImgCodeData();
        imgCodeData.postValue(code);
    }

    /**
     * 获取图像验证码
     */
    public void getImageCode() {
        try {
            NetWorkService.ServiceFactory.create()
                    .getImageCode()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject object) {
                            // A null response only logs and returns, so image-code observers get
                            // no update.
                            if (object == null) {
                                AppLogger.debug("网络请求 认证界面短信验证码 object is null ");
                                return;
                            }
                            String respCode = object.getString("respCode");
                            JSONObject data = object.getJSONObject("respData");
                            // Success requires this exact code string, ignoring case; a null or
                            // empty respCode takes the failure branch.
                            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("00000000")) {
                                pictureKey = data.getString("codeKey");
                                String code = data.getString("codePic");
                                postImgCodeData(code);
                            } else {
                                // Posting null tells observers there is no picture, while
                                // pictureKey keeps any earlier key.
                                postImgCodeData(null);
                                AppLogger.debug("网络请求 认证界面短信验证码 失败 " + object.toJSONString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network error is only logged; nothing is posted, so observers keep
                            // the last picture.
                            AppLogger.debug("认证界面短信验证码 onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            AppLogger.error("网络请求 认证界面短信验证码 失败Exception " + e.toString());
        }
    }

    public MutableLiveData<String> getImgCodeData() {
        if (imgCodeData == null) {
            imgCodeData = new MutableLiveData<>();
        }
        return imgCodeData;
    }

    /**
     * Every path ends in exactly one callback: onSuccess on success, onFailure otherwise. An
     * exception while building the request produces a different message from a server refusal.
     */
    public void sendAuthCodeImg(String phone, String inputCode, LoginManager.LoginCallback codeCall) {
        try {
            Map<String, String> maps = new HashMap<>();
            maps.put("userPhone", phone);
            maps.put("inputCode", inputCode);
            // Null if getImageCode has not yet succeeded; HashMap accepts a null value, so the
            // request is still sent.
            maps.put("codeKey", pictureKey);
            NetWorkService.ServiceFactory.create()
                    .getAuthVerityCode(maps)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject object) {
                            if (object == null) {
                                AppLogger.debug("网络请求 认证界面短信验证码 object is null ");
                                codeCall.onFailure(null, "认证界面验证码获取失败");
                                return;
                            }
                            String respCode = object.getString("respCode");
                            // Uses the same success test as getImageCode; any other code,
                            // including an empty one, gets the same failure message as a null
                            // response.
                            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("00000000")) {
                                codeCall.onSuccess();
                            } else {
                                AppLogger.debug("网络请求 认证界面短信验证码 失败 " + object.toJSONString());
                                codeCall.onFailure(null, "认证界面验证码获取失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.debug("认证界面短信验证码 onError " + e.toString());
                            codeCall.onFailure(null, "认证界面验证码获取失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            AppLogger.error("网络请求 认证界面短信验证码 失败Exception " + e.toString());
            codeCall.onFailure(null, "网络异常，请重试");
        }
    }

}
