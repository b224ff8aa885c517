/*
 * Runs the SMS-code registration and password flow. getSms, getSmsWithPicCode, getPicCode,
 * checkPwd and resetPwd each build one handler request and send it, with this worker as the
 * listener. checkPwd and getSms first need a nav reply; until onGetNavOK sets getNavOk, they send
 * a nav request instead. onGetNavOK saves the server settings, resumes the pending call and
 * refreshes the enabled-region rows. Handler callbacks are forwarded to RegisterWorkerListener,
 * and any exception while building or sending becomes onRegisterFailed with a null reason.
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

public class CheckPasswordWorker implements GetSmsCodeHandler.GetSmsCodeListener, RegisterUserHandler.RegisterUserListener, GetNavHandler.GetNavListener, GetPicCodeHandler.GetPicCodeListener, ResetPwdHandler.ResetPwdHandlerListener {

    /**
     * Both addresses come from the "galvenex.im.http" property or from their arrays indexed by
     * SystemParamsConfig.env_key, and are fixed when the worker is created.
     */
    private String acpAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
    private String navAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
    /**
     * Set by setMobile or getSms. It is sent by checkPwdImpl and reported back in onCheckSmsOk.
     */
    private String mobile = null;
    private String domain = null;
    private int language = 0;
    /**
     * Written by checkPwdImpl and by onGetSmsCodeOK. onRegisterUserOK reports whichever was
     * written last.
     */
    private String name = null;
    private String devId = null;
    private String clientVersion = "4.2.0";
    private RegisterWorkerListener mListener;
    /**
     * Kept so that onGetNavOK can repeat getSms with the same flag.
     */
    private boolean isForResetPwd;
    /**
     * Set by setRegVersion and sent in checkPwd's nav request. onGetNavOK passes it to getSms too,
     * but by then getNavOk is true, so getSms does not use the version.
     */
    private long regVersin=0;

    public interface RegisterWorkerListener {
        void onRegisterFailed(String reason);

        void onNeedVerifycation(String picCodeId, byte[] picCodeImage);

        void onCheckSmsOk(long uid, String imToken, String token, String name, String mobile);

        void onGetSmsOk(String mobile);

        void onResetPwdOk();
        void onPicCodeCheckError(String reason);
    }

    /**
     * Same set-up as the account worker: the domain comes from the settings when a setting manager
     * exists, and the device id is read once.
     */
    public CheckPasswordWorker(Context ctx, int lang) {
        language = lang;
        if (RCSAppContext.getInstance().getSettingManager() != null) {
            domain = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getDomain();
        }
        devId = DeviceUtils.getDeviceId(ctx);
    }

    /**
     * Holds the checkPwd arguments while the nav request is pending. The imsi argument goes in
     * imei, model in brand and version in osVersion.
     */
    private class CheckPwdParam {
        String code;
        String name;
        int language;
        String imei;
        String brand;
        String osVersion;
    }



    /**
     * Sends the check-password request with the stored mobile, domain and devId. A success arrives
     * as onRegisterUserOK.
     */
    private void checkPwdImpl(String code, String name, int lang, String imsi, String model, String version) {
        Trace.T(name+" ");
        language = lang;
        this.name = name;
        RegisterUserHandler handler = new RegisterUserHandler();
        try {
            handler.buildCheckPwdUrl(acpAddress, clientVersion, mobile, lang, domain, code, devId, name, imsi, model, version);

            handler.setListener(this);
            handler.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    /**
     * Before any nav reply, the arguments are saved and only the nav request is sent. onGetNavOK
     * then calls checkPwdImpl with them.
     */
    public void checkPwd(String code, String name, int lang, String imsi, String model, String version) {
        if (getNavOk) {
            Trace.T();
            checkPwdImpl(code, name, lang, imsi, model, version);
        } else {
            Trace.T("get nav first");
            // A second call before the nav reply replaces the saved arguments and sends another
            // nav request.
            m_check_pwd_param = new CheckPwdParam();
            m_check_pwd_param.code = code;
            m_check_pwd_param.name = name;
            m_check_pwd_param.language = lang;
            m_check_pwd_param.imei = imsi;
            m_check_pwd_param.brand = model;
            m_check_pwd_param.osVersion = version;
            try {
                GetNavHandler handler = new GetNavHandler();
                handler.setListener(this);
                handler.buildUrl(navAddress, clientVersion, mobile, lang, regVersin);
                handler.handle();
            } catch (Exception e) {
                e.printStackTrace();
                onHandleFailed(null);
            }
        }
    }

    /**
     * Sent without waiting for a nav reply. It uses whatever domain is stored at the time, and a
     * success arrives as onResetPwdOk.
     */
    public void resetPwd(String uid, String token, String pwd, int lang) {
        language = lang;
        try {
            ResetPwdHandler handler = new ResetPwdHandler();
            handler.setListener(this);
            handler.buildUrl(acpAddress, clientVersion, lang, domain, uid, token, pwd);
            handler.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }

    }

    /**
     * Returns 1 when the setting's language index maps to Locale.CHINA's language code ("zh"), and
     * 0 for any other code.
     */
    public int getLanguage(CommonSetting pSetting) {
        int langIndex = pSetting.getLanguageIndex();
        String code = InternationalManager.getInstance().getLanguageCode(langIndex);
        if (code.equals(Locale.CHINA.getLanguage())) {
            return 1;
        }
        return 0;

    }

    /**
     * The picture comes back through onGetPicCodeOK and reaches the listener as
     * onNeedVerifycation.
     */
    public void getPicCode(String clientId) {
        try {
            GetPicCodeHandler handler = new GetPicCodeHandler();
            handler.buildUrl(acpAddress, clientVersion, clientId);
            handler.setListener(this);
            handler.handle();
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    /**
     * Before a nav reply, this sends only the nav request. onGetNavOK then replays a stored
     * checkPwd call, or else sends this SMS request.
     */
    public void getSms(boolean isForResetPwd, String mobile, int lang,long regVer) {
        language = lang;
        this.mobile = mobile;
        this.isForResetPwd = isForResetPwd;
        try {
            if (getNavOk) {
                GetSmsCodeHandler handler = new GetSmsCodeHandler();
                handler.setListener(this);
                handler.buildUrl(acpAddress, clientVersion, isForResetPwd, mobile, lang);
                handler.handle();
            } else {
                GetNavHandler handler = new GetNavHandler();
                handler.setListener(this);
                handler.buildUrl(navAddress, clientVersion, mobile, language, regVer);
                handler.handle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    /**
     * Skips the nav check and does not store mobile, so this.mobile keeps its earlier value for
     * later requests.
     */
    public void getSmsWithPicCode(boolean isForResetPwd, String mobile, String picCodeId, String code, int lang) {
        language = lang;
        this.isForResetPwd = isForResetPwd;
        try {
            GetSmsCodeHandler handler = new GetSmsCodeHandler();
            handler.setListener(this);
            handler.buildUrl(acpAddress, clientVersion, isForResetPwd, mobile, lang, picCodeId, code);
            handler.handle();

        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    @Override
    public void onRegisterUserOK(long uid, String imToken, String token) {
        // name and mobile are the values held from the last checkPwdImpl, getSms or
        // onGetSmsCodeOK.
        mListener.onCheckSmsOk(uid, imToken, token, name, mobile);
    }

    @Override
    public void onHandleFailed(String errorMsg) {
        mListener.onRegisterFailed(errorMsg);
    }

    /**
     * Starts false and is set only in onGetNavOK. It decides whether checkPwd and getSms send
     * their own request or the nav request first.
     */
    private boolean getNavOk = false;
    /**
     * Non-null only after checkPwd ran before a nav reply. It is not cleared after the replay, so
     * any later nav reply would replay it again.
     */
    private CheckPwdParam m_check_pwd_param;

    @Override
    public void onGetNavOK(String ipEndpoint, String domain, String servicemobile, GetNavHandler.GetNavInfo info) {
        try {
            Trace.T();
            getNavOk = true;
            this.domain = domain;
            CommonSetting settings = RCSAppContext.getInstance().getSettingManager().getCommonSetting();
            settings.setDomain(domain);
            settings.setSMSServiceNumber(servicemobile);
            settings.setServerIpEndPoint(ipEndpoint);
            settings.setBaseQRUrl(info.baseQRUrl);
            settings.setAppCenterUrl(info.appCenterUrl);
            settings.setPwdPattern(info.pwdPattern);
            settings.setChannelUrl(info.channelUrl);
            settings.setDownloadUrl(info.downloadUrl);
            settings.setDownloadDetailUrl(info.downloadDetailUrl);
            settings.setInviteUrl(info.invitationUrl);
            settings.setFAQUrl(info.faqUrl);
            settings.setAgreementUrl(info.agreementUrl);
            settings.setCrashUrl(info.crashUrl);
            settings.setPublicMessageHistoryUrl(info.publicPlatformHistoryMessageUrl);
            settings.setNewEnterpriseUrl(info.newEnterpriseUrl);
            settings.setNewEnterprisePortraitUrl(info.newEnterprisePortraitUrl);
            settings.setPublicTokenUrl(info.tokenUrl);
            // A version of 0 or less leaves the stored region version as it was.
            if(info.currentRegionVersion>0)
            {
                settings.setCurrentRegionVersion(info.currentRegionVersion);
            }

            // Replays a stored checkPwd call. Without one, the nav was requested by getSms, so
            // the SMS request is sent now.
            if (m_check_pwd_param != null) {
                checkPwdImpl(m_check_pwd_param.code, m_check_pwd_param.name, m_check_pwd_param.language, m_check_pwd_param.imei, m_check_pwd_param.brand, m_check_pwd_param.osVersion);
            } else {
                getSms(isForResetPwd, mobile, language, regVersin);
            }

            //call once getnav return
            // reset list
            ActiveRegionDAO.updateNotEnabled(RCSAppContext.getInstance().getContext().getContentResolver());
            if(info.currentRegions!=null) {
                for (String regionId : info.currentRegions) {
                    if(regionId!=null && regionId.length()>0) {
                        ActiveRegionDAO.updateEnabled(RCSAppContext.getInstance().getContext().getContentResolver(),regionId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onHandleFailed(null);
        }

    }

    @Override
    public void onNeedVerifycation(String picCodeId, byte[] picCodeImage) {
        mListener.onNeedVerifycation(picCodeId, picCodeImage);
    }

    @Override
    public void onGetSmsCodeOK(String mobileBackup) {
        // name holds this value until checkPwdImpl replaces it with its own argument.
        this.name = mobileBackup;
        mListener.onGetSmsOk(mobileBackup);
    }

    @Override
    public void onGetPicCodeOK(String picCodeId, byte[] picCodeImage) {
        // A requested picture code reaches the listener through the same method as a server demand
        // for verification.
        mListener.onNeedVerifycation(picCodeId, picCodeImage);
    }

    @Override
    public void onResetPwdOk() {
        mListener.onResetPwdOk();

    }

    public void setListener(RegisterWorkerListener listener) {
        mListener = listener;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Must be called before checkPwd for its nav request to carry this version.
     */
    public void setRegVersion(long currentVer) {
        regVersin=currentVer;
    }

    @Override
    public void onPicCodeCheckError(String reason) {
        mListener.onPicCodeCheckError(reason);
    }
}
