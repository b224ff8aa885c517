/*
 * Checks a customer account name with the server in two steps. The first checkAccount call sends a
 * nav request. onGetNavOK then saves the returned domain, URLs and region version into
 * CommonSetting, sets getNavOk and calls checkAccount again, which now sends the account check to
 * acpAddress. Results go to the CheckWorkerListener: onCheckAccountOK becomes onCheckedOk, while
 * onHandleFailed and any exception caught while building or sending a request become
 * onCheckedFailed. setListener must be called before any request, because the callbacks use
 * mListener without a null check.
 */
package com.obvalin.teatalk.core.worker;

import android.content.Context;

import com.dalnetix.cinclient.register.CheckAccountHandler;
import com.dalnetix.cinclient.register.GetNavHandler;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.settings.CommonSetting;

import app.common.base.util.device.DeviceUtils;

import java.util.Locale;

/**
 * 校验客户帐号
 *
 */
public class CheckAccountWorker implements CheckAccountHandler.CheckAccountListener, GetNavHandler.GetNavListener {

    /**
     * Both server addresses are picked from their arrays by SystemParamsConfig.env_key (or are
     * "galvenex.im.http"), once, when the worker is created.
     */
    private String acpAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
    /**
     * Stored by checkAccount so that onGetNavOK can repeat the call with the same channel.
     */
    private String mChannelID = null;
    private String navAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
    /**
     * Set through setMobile; this class sends it only in the nav request.
     */
    private String mobile = null;
    private String mobileBackup=null;
    private String domain = null;
    private int language = 0;
    private String name = null;
    private String devId = null;
    /**
     * Sent as the client version in the nav request.
     */
    private String clientVersion = "4.2.0";
    private String pwd = null;
    private String mNonce;
    private CheckWorkerListener mListener;
    private byte[] mAESKey;

    public interface CheckWorkerListener {
        void onCheckedOk(long serverVersion);

        void onCheckedFailed(String reason);
    }

    /**
     * domain is read from the settings only when a setting manager exists; otherwise it stays null
     * until a nav reply arrives. The device id is read once, here.
     */
    public CheckAccountWorker(Context ctx, int languageIndex) {
        language = languageIndex;
        if (RCSAppContext.getInstance().getSettingManager() != null) {
            domain = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getDomain();
        }
        devId = DeviceUtils.getDeviceId(ctx);
    }

    /**
     * name and channelID are stored before branching, so the repeated call from onGetNavOK sends
     * the same account. currentRegionVersion is used only when the nav request is sent.
     */
    public void checkAccount(String name,String channelID, int lang, long currentRegionVersion) {
        language = lang;
        this.name = name;
        mChannelID = channelID;
        try {
            // getNavOk starts false and is set only by onGetNavOK. After a nav reply, later calls
            // go straight to the account check.
            if (getNavOk) {
                Trace.T("getNavOk");
                CheckAccountHandler handler = new CheckAccountHandler();
                handler.setListener(this);
                handler.buildUrl(acpAddress, name, channelID);
                handler.handle();
            } else {
                Trace.T("getNav");
                GetNavHandler handler = new GetNavHandler();
                handler.setListener(this);
                handler.buildUrl(navAddress, clientVersion, mobile, lang, currentRegionVersion);
                handler.handle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors caught here reach the listener with a null reason, not a message.
            onHandleFailed(null);
        }

    }

    /**
     * Reads the language index from the given setting. It returns 1 when that index maps
     * to Locale.CHINA's language code ("zh") and 0 for any other code, e.g. "en" gives 0.
     */
    public int getLanguage(CommonSetting pSetting) {
        int langIndex = pSetting.getLanguageIndex();
        String code = InternationalManager.getInstance().getLanguageCode(langIndex);
        if (code.equals(Locale.CHINA.getLanguage())) {
            return 1;
        }
        return 0;

    }

    @Override
    public void onCheckAccountOK(long serverVersion) {
        // The server version is passed through unchanged.
        mListener.onCheckedOk(serverVersion);

    }

    /**
     * Set by onGetNavOK and read by checkAccount to choose between the nav request and the account
     * check.
     */
    private boolean getNavOk = false;
    private byte[] mSignKey = null;


    @Override
    public void onGetNavOK(String ipEndpoint, String domain, String servicemobile, GetNavHandler.GetNavInfo info) {
        try {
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
            // A value of 0 or less keeps the stored version. For example, a reply with 0 makes the
            // call below pass the version saved earlier.
            if(info.currentRegionVersion>0) {
                settings.setCurrentRegionVersion(info.currentRegionVersion);
            }
            //update version
            checkAccount(name,mChannelID, language,settings.getCurrentRegionVersion());
        } catch (Exception e) {
            // An exception here is printed and reaches the listener as a failure with a null
            // reason.
            e.printStackTrace();
            onHandleFailed(null);
        }

    }

    @Override
    public void onHandleFailed(String errorMsg) {

        // errorMsg is the handler's message, or null when this worker caught the exception itself.
        mListener.onCheckedFailed(errorMsg);
    }

    public void setListener(CheckWorkerListener listener) {
        mListener = listener;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
