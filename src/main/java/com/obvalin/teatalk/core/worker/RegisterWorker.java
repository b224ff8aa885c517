/*
 * Drives sign-up and password-reset requests against the server. Each public request method saves
 * its inputs in fields, builds one handler from the register package, registers itself as that
 * handler's listener and calls handle(). Requests that depend on server configuration check
 * getNavOk first. If it is false they fetch the nav configuration instead and record in tmp which
 * request to resume; onGetNavOK then saves that configuration into CommonSetting and re-issues the
 * marked request. Handler callbacks go to the single RegisterWorkerListener, so setListener must
 * be called before any request completes. Any exception while building or starting a request is
 * printed and reported through onHandleFailed(null).
 */
package com.obvalin.teatalk.core.worker;

import android.content.Context;

import com.dalnetix.cinclient.register.GetNavHandler;
import com.dalnetix.cinclient.register.GetPicCodeHandler;
import com.dalnetix.cinclient.register.GetSmsCodeHandler;
import com.dalnetix.cinclient.register.RegisterUserHandler;
import com.dalnetix.cinclient.register.ResetPwdHandler;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.database.dao.ActiveRegionDAO;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.settings.CommonSetting;

import app.common.base.util.device.DeviceUtils;

import java.util.Locale;

/**
 * 
 * @ClassName: RegisterWorker
 * @Description: 注册账号worker
 */
public class RegisterWorker implements GetSmsCodeHandler.GetSmsCodeListener, RegisterUserHandler.RegisterUserListener,
        GetNavHandler.GetNavListener, GetPicCodeHandler.GetPicCodeListener, ResetPwdHandler.ResetPwdHandlerListener {
    /**
     * onGetNavOK reads this to choose the request to resume: 0 for getSms, 1 for getSmsByIdAndNum,
     * 2 for the six-argument resetPwd, 3 for getSmsForReg. Any other value resumes nothing.
     * getSmsWithPicCode and the other resetPwd leave it unchanged.
     */
    private int tmp;// 标记获取Nav后要继续执行的动作

    /**
     * Every callback below dereferences this without a null check, so a result that arrives before
     * setListener throws NullPointerException.
     */
    private RegisterWorkerListener mListener; // 监听器

    /**
     * Both addresses read the same system property. When it is set, ACP and NAV requests go to
     * that one value; otherwise each address comes from its own array indexed by
     * SystemParamsConfig.env_key.
     */
    private String acpAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key]);// ACP服务器地址
    private String navAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key]);// 加载NAV服务器地址
    private String mobile = null;// 用户手机号码
    private String id = null; // 账号id
    private String channelID = null;// 渠道ID
    private String code = null;// 验证码
    private String pwd = null;// 新密码
    private String name;// 用户名

    /**
     * Starts as the stored CommonSetting domain when the setting manager exists and as null
     * otherwise. onGetNavOK replaces it with the host returned by nav.
     */
    private String domain = null;// 域名
    private boolean isForResetPwd;// 是否重置密码
    private int language = 0;// 语言
    private String devId = null;// 设备的唯一标识
    private String clientVersion = "4.2.0"; // 客户端版本号
    /**
     * Only onGetNavOK sets this, to true. After that, every later request on this object skips the
     * nav fetch.
     */
    private boolean getNavOk = false; // Nav是否获取到

    public RegisterWorker(Context context, int spinnerLang) {
        language = spinnerLang;
        CommonSetting commonSetting = null;
        // The setting manager may be absent at this point. In that case domain stays null until
        // onGetNavOK fills it in.
        if (RCSAppContext.getInstance().getSettingManager() != null) {
            commonSetting = RCSAppContext.getInstance().getSettingManager().getCommonSetting();
            domain = commonSetting.getDomain();
        }
        devId = DeviceUtils.getDeviceId(context);
    }

    /**
     * Submits the registration with the SMS code. It uses the mobile saved by an earlier getSms,
     * getSmsForReg or setMobile call, and the domain from the constructor or nav. The name is
     * stored so onRegisterUserOK can pass it back to the listener.
     */
    public void checkSms(String smsCode, String _name, int spinnerLang, String picCode,
            String picCodeKey, String guestToken) {
        language = spinnerLang;
        name = _name;
        RegisterUserHandler registerUserHandler = new RegisterUserHandler();
        try {
            registerUserHandler.buildUrl(acpAddress, clientVersion, this.mobile, spinnerLang,
                    domain,
                    smsCode, devId, name, picCode, picCodeKey, guestToken);
            registerUserHandler.setListener(this);
            registerUserHandler.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    /**
     * 当前语言为中文时返回1，否则返回0
     * 
     * @return int
     */
    public int getLanguage(CommonSetting commonSetting) {
        // Maps the stored index to a language code through InternationalManager and compares it
        // with Locale.CHINA's language, "zh". A code of "zh" gives 1; any other code gives 0.
        int languageIndex = commonSetting.getLanguageIndex();
        return InternationalManager.getInstance().getLanguageCode(languageIndex)
                .equals(Locale.CHINA.getLanguage()) ? 1 : 0;
    }

    /***
     * Fetch Picture Code
     * 
     * @param guestToken
     */
    public void getPicCode(String guestToken) {
        GetPicCodeHandler hander = null;
        try {
            hander = new GetPicCodeHandler();
            // The result arrives in onGetPicCodeOK, which hands the token and image bytes to the
            // listener's onNeedVerifycation.
            hander.buildUrl(acpAddress, clientVersion, guestToken);
            hander.setListener(this);
            hander.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    public void getSms(boolean _isForResetPwd, String _mobile, int language, long regionVersion) {
        this.language = language;
        this.mobile = _mobile;
        this.isForResetPwd = _isForResetPwd;
        // Marks getSms as the request for onGetNavOK to resume.
        this.tmp = 0;
        try {
            // With nav loaded, the SMS code is requested directly. Otherwise nav goes first and
            // onGetNavOK calls this method again with tmp 0. getNavOk is true by then, so the
            // second pass takes the direct branch and regionVersion is not read.
            if (this.getNavOk) {
                GetSmsCodeHandler getSmsCodeHandler = new GetSmsCodeHandler();
                getSmsCodeHandler.setListener(this);
                getSmsCodeHandler.buildUrl(acpAddress, clientVersion, isForResetPwd, _mobile,
                        language);
                getSmsCodeHandler.handle();
            } else {
                GetNavHandler getNav = new GetNavHandler();
                getNav.setListener(this);
                getNav.buildUrl(navAddress, clientVersion, _mobile, language, regionVersion);
                getNav.handle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);

        }

    }

    public void getSmsByIdAndNum(String id, String channelID, int language, long regionVersion) {
        this.language = language;
        this.channelID = channelID;
        this.id = id;
        this.tmp = 1;

        try {
            if (getNavOk) {
                Trace.T("getNavOk");
                GetSmsCodeHandler getSmsCodeHandler = new GetSmsCodeHandler();
                getSmsCodeHandler.setListener(this);
                // Uses the id-and-channel form of buildUrl, which carries no client version or
                // language.
                getSmsCodeHandler.buildUrl(acpAddress, id, channelID);
                getSmsCodeHandler.handle();
            } else {
                Trace.T("getNav");
                GetNavHandler getNav = new GetNavHandler();
                getNav.setListener(this);
                // The nav request is keyed by the mobile field, which this method does not set. It
                // therefore carries whatever an earlier call or setMobile left there, possibly
                // null.
                getNav.buildUrl(navAddress, clientVersion, mobile, language, regionVersion);
                getNav.handle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    public void getSmsForReg(String id, String channelID, int language, long regionVersion) {
        this.language = language;
        this.channelID = channelID;
        // The id is stored in mobile. Both the resumed call in onGetNavOK (case 3) and
        // onRegisterUserOK read it back from there as the mobile number.
        this.mobile = id;
        this.tmp = 3;
        try {
            if (getNavOk) {
                Trace.T("getNavOk");
                GetSmsCodeHandler getSmsCodeHandler = new GetSmsCodeHandler();
                getSmsCodeHandler.setListener(this);
                getSmsCodeHandler.buildUrlForReg(acpAddress, id, channelID);
                getSmsCodeHandler.handle();
            } else {
                Trace.T("getNav");
                GetNavHandler getNav = new GetNavHandler();
                getNav.setListener(this);
                getNav.buildUrl(navAddress, clientVersion, mobile, language, regionVersion);
                getNav.handle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }

    }

    /***
     * Request the SMS code together with the picture code
     * 
     * @param _isForResetPwd
     * @param token
     * @param _mobile
     */
    public void getSmsWithPicCode(boolean _isForResetPwd, String token, String _mobile,
            String serId, int language) {
        this.language = language;
        this.isForResetPwd = _isForResetPwd;
        try {
            // Always requests directly: there is no getNavOk check, and neither tmp nor mobile is
            // updated.
            GetSmsCodeHandler getSmsCodeHandler = new GetSmsCodeHandler();
            getSmsCodeHandler.setListener(this);
            getSmsCodeHandler.buildUrl(acpAddress, clientVersion, isForResetPwd, token, language,
                    _mobile, serId);
            getSmsCodeHandler.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }

    }

    /**
     * 保存Nav返回的配置，然后继续执行tmp标记的请求
     */
    @Override
    public void onGetNavOK(String ip, String domain_host, String smsSvrNumber, GetNavHandler.GetNavInfo getNavInfo) {
        try {
            // Set before the switch below, so the resumed request takes its direct branch instead
            // of fetching nav again.
            this.getNavOk = true;
            this.domain = domain_host;
            // If getSettingManager() returns null here, the resulting NullPointerException is
            // caught below and reported through onHandleFailed.
            CommonSetting commonSetting = RCSAppContext.getInstance().getSettingManager()
                    .getCommonSetting();
            commonSetting.setDomain(domain_host);
            commonSetting.setSMSServiceNumber(smsSvrNumber);
            commonSetting.setServerIpEndPoint(ip);
            commonSetting.setBaseQRUrl(getNavInfo.baseQRUrl);
            commonSetting.setAppCenterUrl(getNavInfo.appCenterUrl);
            commonSetting.setPwdPattern(getNavInfo.pwdPattern);
            commonSetting.setChannelUrl(getNavInfo.channelUrl);
            commonSetting.setDownloadUrl(getNavInfo.downloadUrl);
            commonSetting.setDownloadDetailUrl(getNavInfo.downloadDetailUrl);
            commonSetting.setInviteUrl(getNavInfo.invitationUrl);
            commonSetting.setFAQUrl(getNavInfo.faqUrl);
            commonSetting.setAgreementUrl(getNavInfo.agreementUrl);
            commonSetting.setCrashUrl(getNavInfo.crashUrl);
            commonSetting.setPublicMessageHistoryUrl(getNavInfo.publicPlatformHistoryMessageUrl);
            commonSetting.setNewEnterpriseUrl(getNavInfo.newEnterpriseUrl);
            commonSetting.setNewEnterprisePortraitUrl(getNavInfo.newEnterprisePortraitUrl);
            commonSetting.setPublicTokenUrl(getNavInfo.tokenUrl);

            // A version of zero or below keeps the stored one. For example, with 5 stored and 0
            // returned, case 0 reads 5.
            if (getNavInfo.currentRegionVersion > 0) {
                commonSetting.setCurrentRegionVersion(getNavInfo.currentRegionVersion);
            }
            Trace.T("tmp" + "\t\t" + tmp);
            switch (tmp) {
                case 0:
                    getSms(isForResetPwd, mobile, this.language,
                            commonSetting.getCurrentRegionVersion());

                    // Region flags are refreshed only on the getSms path. updateNotEnabled runs
                    // first, then updateEnabled runs for each non-null, non-empty region code. A
                    // null list leaves only the first call's effect.
                    ActiveRegionDAO.updateNotEnabled(RCSAppContext.getInstance().getContext()
                            .getContentResolver());

                    if (getNavInfo.currentRegions != null) {
                        for (String reg : getNavInfo.currentRegions) {
                            if (reg != null && reg.length() > 0) {
                                ActiveRegionDAO.updateEnabled(RCSAppContext.getInstance()
                                        .getContext().getContentResolver(), reg);
                            }
                        }
                    }

                    break;
                case 1:
                    // The literal 1 for regionVersion has no effect, because getNavOk is already
                    // true and only the nav branch reads it.
                    getSmsByIdAndNum(id, channelID, language, 1);
                    break;
                case 2:
                    // Resumes with the channel, mobile, code and password that resetPwd saved
                    // before fetching nav.
                    resetPwd(this.channelID, mobile, code, this.pwd, language, 1);
                    break;
                case 3:
                    getSmsForReg(mobile, channelID, language, 1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Failures here are printed and reported to the listener. getNavOk and domain
            // may already have changed.
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    @Override
    public void onGetPicCodeOK(String token, byte[] pic) {
        // Both this callback and onNeedVerifycation lead to the listener's onNeedVerifycation.
        mListener.onNeedVerifycation(token, pic);
    }

    @Override
    public void onGetSmsCodeOK(String name) {
        // Kept until checkSms overwrites it with its own name argument.
        this.name = name;
        mListener.onGetSmsOk(name);
    }

    @Override
    public void onHandleFailed(String reason) {
        // Also the failure path for every exception caught in this class, which always passes null
        // as the reason.
        mListener.onRegisterFailed(reason);
    }

    @Override
    public void onNeedVerifycation(String token, byte[] pic) {
        mListener.onNeedVerifycation(token, pic);
    }

    /**
     * picture code check wrong
     */
    @Override
    public void onPicCodeCheckError(String reason) {
        mListener.onPicCodeCheckError(reason);
    }

    @Override
    public void onRegisterUserOK(long sid, String jid, String uid) {
        // Sends the server's ids together with the stored name and mobile. The mobile is whatever
        // getSms, getSmsForReg, resetPwd or setMobile last set.
        mListener.onCheckSmsOk(sid, jid, uid, this.name, this.mobile);
    }

    @Override
    public void onResetPwdOk() {
        mListener.onResetPwdOk();
    }

    /**
     * All inputs are saved before branching. If nav must be fetched first, onGetNavOK can then
     * resume through case 2 with the same values.
     */
    public void resetPwd(String channelID, String mobile2, String code, String pwd,
            int spinnerLang, long regionVersion) {
        this.channelID = channelID;
        this.mobile = mobile2;
        this.code = code;
        this.pwd = pwd;
        this.tmp = 2;
        this.language = spinnerLang;

        
        try {
            if (getNavOk) {
                ResetPwdHandler resetPwdHandler = new ResetPwdHandler();
                resetPwdHandler.setListener(this);
                resetPwdHandler.buildUrl4reset(channelID, acpAddress, mobile2, code, pwd,
                        clientVersion, spinnerLang, domain);
                resetPwdHandler.handle();
            } else {
                Trace.T("getNav");
                GetNavHandler getNav = new GetNavHandler();
                getNav.setListener(this);
                getNav.buildUrl(navAddress, clientVersion, mobile2, spinnerLang, regionVersion);
                getNav.handle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    public void setListener(RegisterWorkerListener listener) {
        mListener = listener;
    }

    /**
     * @param mobile the mobile to set
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Goes straight to ResetPwdHandler.buildUrl, with no nav check and no tmp update. It passes
     * whatever domain holds at that moment, which may still be null.
     */
    public void resetPwd(String channelID, String nickName, String securityCode,
            String newPassword, String confirmPassword, int spinnerLang) {
        this.language = spinnerLang;

        try {
            ResetPwdHandler resetPwdHandler = new ResetPwdHandler();
            resetPwdHandler.setListener(this);

            resetPwdHandler.buildUrl(acpAddress, clientVersion, spinnerLang, domain, channelID,
                    nickName, securityCode, newPassword, confirmPassword);
            resetPwdHandler.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }

    }

    /**
     * 
     * @ClassName: RegisterWorkerListener
     * @Description: 注册worker监听器
     */
    public interface RegisterWorkerListener {

        /**
         * @param reason
         */
        void onRegisterFailed(String reason);

        void onGetSmsOk(String name);

        /**
         * onRegisterUserOK fills these, in order, with sid, jid, uid, the stored name and the
         * stored mobile.
         */
        void onCheckSmsOk(long sid, String imUriOfMobile, String jid, String name, String account);

        void onResetPwdOk();

        /**
         * @param token
         * @param pic
         */
        void onNeedVerifycation(String token, byte[] pic);

        /**
         * picture code check wrong call Back Function
         */
        void onPicCodeCheckError(String reason);

    }
}
