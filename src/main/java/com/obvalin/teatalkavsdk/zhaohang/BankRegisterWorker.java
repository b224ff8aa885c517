/*
 * Drives registration and login against a server whose addresses come from a navigation lookup.
 * Each request method first checks getNavOk. Before navigation has succeeded, it stores its
 * arguments in fields and sends a GetNav request instead; onGetNavOK then saves the returned
 * settings, sets getNavOk and replays the pending request chosen by the mIDLogin code. After
 * navigation has succeeded, the same methods build the matching account handler against acpAddress
 * and send it, and most of them let SDKApp.isHttp() choose between the handle and handle1
 * variants. Results arrive through the handler listener callbacks and go to a single
 * RegisterWorkerListener, with each failure tagged by the stage it occurred in.
 */
package com.obvalin.teatalkavsdk.zhaohang;

import android.content.Context;

import com.dalnetix.cinclient.register.GetNavHandler;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.core.worker.ProfileWatcherWorker;
import com.obvalin.teatalk.database.dao.ActiveRegionDAO;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.settings.CommonSetting;
import com.obvalin.teatalkavsdk.SDKApp;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import com.galvenex.xyzw.utils.AppLogger;
import app.common.android.env.device.DeviceInfo;

import java.util.Locale;

/**
 * The fields written by a request method are what the navigation callback reads back, so a second
 * request made before navigation completes overwrites the pending arguments of the first.
 */
public class BankRegisterWorker implements LoginAccountHandler.LoginAccountListener, GetNavHandler.GetNavListener,
		RegAccountHandler.RegAccountListener {
	/**
	 * Receives the final outcome; onRegisterFailed gets a "stage:code" string built in
	 * onHandleFailed.
	 */
	public static interface RegisterWorkerListener {
		void onRegAccountOK(long idAccount);

		void onLoginOk(long idAccount, String token, String mUserImpu, String name, String mobile, boolean bitSetFlow);

		public void onRegisterFailed(String message);
	}

	private RegisterWorkerListener mListener;

	/**
	 * Both addresses are picked by SystemParamsConfig.env_key when the instance is created; the
	 * address returned by navigation is written to the settings, not back into these fields.
	 */
	private String acpAddress = SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key];
	private String navAddress = SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key];
	private String mobile = null;
	private String domain = null;
	private int language = 0;
	private String devId = null;
	/**
	 * Version string sent with every navigation and account request.
	 */
	private String clientVersion = "4.2.0";
	/**
	 * Becomes true only in onGetNavOK and nothing shown resets it, so after one successful lookup
	 * every request skips navigation.
	 */
	private boolean getNavOk = false;
	/**
	 * Code of the pending request kind, which onGetNavOK reads to pick what to replay. 0 is key
	 * registration, 1 is mobile registration and 2 is name and password login. Other values are
	 * the idLogin passed by the caller: 4, 5, 6 and 7 route to the manager, mac, string-key and
	 * ID-card logins, and anything else goes to the byte-array key login.
	 */
	private long mIDLogin = 0L;
	private String name;
	private String IDCardNo;
	private String resourceId;
	private String resourceCode;
	private String identifyingCode;
	private String pwd;
	private byte[] mAESKey;
	private String mNonce;
	private String mChannelID;
	private byte[] mSignKey = null;
	private String mSignKey1 = null;
	private String mLoginToken;
	private String authCode;
	/**
	 * Set by getNavOnly; while true, onGetNavOK stops after saving settings and replays nothing.
	 * Nothing shown clears it, so a later lookup on the same instance also skips the replay.
	 */
	private boolean mNavOnly=false;
	
	
	
	/** 密码重置 */
	
	
	public void ResetPwdByForget(String login_id ,String new_pwd)
	{
		try{
			// Acts only once navigation has succeeded; before that the call returns without
			// sending or reporting anything.
			if (getNavOk){
				ResetPwdByForgetHandler handler = new ResetPwdByForgetHandler();
				handler.buildUrl(login_id, new_pwd);
				handler.setListener(this);
				handler.handle();
			}
		}catch(Exception e){
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}

	/**
	 * Maps the configured language index to the value used in requests: 1 when its language code
	 * equals Locale.CHINA's language "zh", otherwise 0. For example, an index resolving to "en"
	 * gives 0.
	 */
	public int getLanguage(CommonSetting setting) {
		int languageIndex = setting.getLanguageIndex();
		String languageCode = InternationalManager.getInstance().getLanguageCode(languageIndex);
		if (languageCode.equals(Locale.CHINA.getLanguage())) {
			return 1;
		} 
		return 0;
	}

	/**
	 * Takes the domain from the common settings when a setting manager exists, otherwise leaves it
	 * null until navigation supplies one. The device id is read once here and sent with account
	 * requests.
	 */
	public BankRegisterWorker(Context appContext, int language) {
		this.language = language;
		if (RCSAppContext.getInstance().getSettingManager() != null) {
			domain = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getDomain();
		}
		devId = DeviceInfo.getDeviceId(appContext);
	}
	
	/**
	 * Same as the other constructor, but the domain is given by the caller instead of read from
	 * settings.
	 */
	public BankRegisterWorker(Context appContext, int language,String domain) {
		this.language = language;
		this.domain = domain;
		devId = DeviceInfo.getDeviceId(appContext);
	}
	
	/**
	 * Runs a navigation lookup against the caller's address with no pending request, so onGetNavOK
	 * only stores settings. It always uses handle(), and mobile is whatever setMobile last set,
	 * possibly null.
	 */
	public void getNavOnly(String acqAddress, long currentRegionVersion){
		Trace.T(acqAddress+" "+currentRegionVersion);
		try {
			mNavOnly=true;
			GetNavHandler handler = new GetNavHandler();
			handler.setListener(this);
			handler.buildUrl(acqAddress, clientVersion, mobile, language, currentRegionVersion);
			handler.handle();
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}

	/**
	 * Key login with a byte-array sign key. mIDLogin takes the caller's idLogin, so after
	 * navigation the replay follows the dispatch in onGetNavOK for that value. This overload
	 * always uses handle(), whatever SDKApp.isHttp() returns.
	 */
	public void loginAccount(long idLogin, byte[] signKey, String nonce, int language, long currentRegionVersion, String channelID) {
		this.language = language;
		mIDLogin = idLogin;
		mSignKey = signKey;
		mNonce = nonce;
		mChannelID = channelID;
		try {
			if (getNavOk) {
				AppLogger.log("login", "login getacp start:" + System.currentTimeMillis());
				Trace.T(idLogin + " " + signKey);
				Trace.T(idLogin + "acpAddress: " + acpAddress);
				LoginAccountHandler handler = new LoginAccountHandler();
				handler.buildUrl(acpAddress, idLogin, signKey, clientVersion, devId, nonce, channelID);
				handler.setListener(this);
				handler.handle();
			} else {
				AppLogger.log("login", "login getNav start:" + System.currentTimeMillis());
				Trace.T("getNav");
				Trace.T("getNav:" + navAddress);
				GetNavHandler handler = new GetNavHandler();
				handler.setListener(this);
				handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
				handler.handle();
			}
		} catch (Exception e) {
			Trace.T("loginAccount exception");
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}

	/**
	 * Name and password login. mIDLogin is fixed at 2 so that onGetNavOK replays this overload
	 * with the stored name and pwd; name is also what onLoginOK later reports.
	 */
	public void loginAccount(String name, String pwd, int language, long currentRegionVersion, String channelID) {
		this.language = language;
		this.mIDLogin = 2;
		this.name = name;
		this.pwd = pwd;
		mChannelID = channelID;
		try {
			if (getNavOk) {
				Trace.T("name " + name);
				LoginAccountHandler handler = new LoginAccountHandler();
				// Each builder is paired with its own send call: buildUrl with handle, buildUrl1
				// with handle1.
				if(SDKApp.isHttp()){
					handler.buildUrl(acpAddress, name, pwd, channelID, clientVersion, devId);
					handler.setListener(this);
					handler.handle();
				}else{
					handler.buildUrl1(acpAddress, name, pwd, channelID, clientVersion, devId);
					handler.setListener(this);
					handler.handle1();
				}
				
			} else {
				Trace.T("getNav");
				GetNavHandler handler = new GetNavHandler();
				if(SDKApp.isHttp()){
					handler.setListener(this);
					handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle();
				}else{
					handler.setListener(this);
					handler.buildUrl1(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle1();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}
	
	/**
	 * Login with token, ID card, resource data and authCode; all of them are stored so the replay
	 * can resend them. After navigation, the replay reaches this method again only when the
	 * caller's idLogin is 5.
	 */
	public void macLoginAccount(long idLogin, String loginToken, String idCardNo,
			String resourceId, String resourceCode, String authCode,
			String nonce, int language,
			long currentRegionVersion, String channelID){
		this.language = language;
		mIDLogin = idLogin;
		mLoginToken = loginToken;
		IDCardNo = idCardNo;
		this.resourceId = resourceId;
		this.resourceCode = resourceCode;
		mNonce = nonce;
		mChannelID = channelID;
		this.authCode=authCode;
		try {
			if (getNavOk) {
				LoginAccountHandler handler = new LoginAccountHandler();
				if(SDKApp.isHttp()){
					handler.macbuildUrl(acpAddress, idLogin, loginToken, idCardNo, resourceId, resourceCode,authCode, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle();
				}else{
					handler.macbuildUrl1(acpAddress, idLogin, loginToken, idCardNo, resourceId, resourceCode,authCode, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle1();
				}
			} else {
				GetNavHandler handler = new GetNavHandler();
				if(SDKApp.isHttp()){
					handler.setListener(this);
					handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle();
				}else{
					handler.setListener(this);
					handler.buildUrl1(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle1();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}
	
	
	/**
	 * Same stored fields as macLoginAccount but without authCode; the replay reaches it again only
	 * when the caller's idLogin is 4.
	 */
	public void managerLoginAccount(long idLogin, String loginToken, String idCardNo,
										String resourceId, String resourceCode, String nonce,
										 int language,
										long currentRegionVersion, String channelID) {
		this.language = language;
		mIDLogin = idLogin;
		mLoginToken = loginToken;
		IDCardNo = idCardNo;
		this.resourceId = resourceId;
		this.resourceCode = resourceCode;
		mNonce = nonce;
		mChannelID = channelID;
		try {
			if (getNavOk) {
				LoginAccountHandler handler = new LoginAccountHandler();
				if(SDKApp.isHttp()){
					handler.managerbuildUrl(acpAddress, idLogin, loginToken, idCardNo, resourceId, resourceCode, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle();
				}else{
					handler.managerbuildUrl1(acpAddress, idLogin, loginToken, idCardNo, resourceId, resourceCode, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle1();
				}
			} else {
				GetNavHandler handler = new GetNavHandler();
				if(SDKApp.isHttp()){
					handler.setListener(this);
					handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle();
				}else{
					handler.setListener(this);
					handler.buildUrl1(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle1();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}

	/**
	 * ID-card login; the replay reaches it only for idLogin 7. When isHttp is true it pairs
	 * buildUrl11 with handle, otherwise buildUrl1 with handle1.
	 */
	public void loginAccount(long idLogin, String idCardNo, String resourceId, String resourceCode, String nonce,
							 int language, long currentRegionVersion, String channelID) {
		this.language = language;
		mIDLogin = idLogin;
		IDCardNo = idCardNo;
		this.resourceId = resourceId;
		this.resourceCode = resourceCode;
		mNonce = nonce;
		mChannelID = channelID;
		try {
			if (getNavOk) {
				LoginAccountHandler handler = new LoginAccountHandler();
				if(SDKApp.isHttp()){
					handler.buildUrl11(acpAddress, idLogin, idCardNo, resourceId, resourceCode, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle();
				}else{
					handler.buildUrl1(acpAddress, idLogin, idCardNo, resourceId, resourceCode, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle1();
				}
			} else {
				GetNavHandler handler = new GetNavHandler();
				handler.setListener(this);
				if(SDKApp.isHttp()){
					handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle();
				}else{
					handler.buildUrl1(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle1();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}
	
	/**
	 * Sign-key login with a string key, kept in mSignKey1 apart from the byte-array key of the
	 * other overload; it is replayed only for idLogin 6.
	 */
	public void loginAccount(long idLogin, String signKey, String nonce, int language, long currentRegionVersion, String channelID) {
		this.language = language;
		mIDLogin = idLogin;
		mSignKey1 = signKey;
		mNonce = nonce;
		mChannelID = channelID;
		try {
			if (getNavOk) {
				AppLogger.log("login", "login getacp start:" + System.currentTimeMillis());
				Trace.T(String.valueOf(idLogin));
				Trace.T(idLogin + "acpAddress: " + acpAddress);
				LoginAccountHandler handler = new LoginAccountHandler();
				if(SDKApp.isHttp()){
					handler.buildUrl(acpAddress, idLogin, signKey, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle();
				}else{
					handler.buildUrl1(acpAddress, idLogin, signKey, clientVersion, devId, nonce, channelID);
					handler.setListener(this);
					handler.handle1();
				}
				
			} else {
				AppLogger.log("login", "login getNav start:" + System.currentTimeMillis());
				Trace.T("getNav");
				Trace.T("getNav:" + navAddress);
				GetNavHandler handler = new GetNavHandler();
				if(SDKApp.isHttp()){
					handler.setListener(this);
					handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle();
				}else{
					handler.setListener(this);
					handler.buildUrl1(navAddress, clientVersion, mobile, language, currentRegionVersion);
					handler.handle1();
				}
			}
		} catch (Exception e) {
			Trace.T("loginAccount exception");
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}
	

	/**
	 * Registration with an AES key; setting mIDLogin to 0 marks it for replay. It always uses
	 * handle().
	 */
	public void regAccount(byte[] aesKey, String nonce, int language, long currentRegionVersion, String channelID) {
		this.language = language;
		mAESKey = aesKey;
		mChannelID = channelID;
		mIDLogin = 0;
		try {
			if (getNavOk) {
				Trace.T("getNavOk");
				RegAccountHandler handler = new RegAccountHandler();
				handler.setListener(this);
				handler.buildUrl(acpAddress, aesKey, clientVersion, devId, nonce, channelID);
				handler.handle();
			} else {
				Trace.T("getNav");
				GetNavHandler handler = new GetNavHandler();
				handler.setListener(this);
				handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
				handler.handle();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}

	/**
	 * Registration with name, password, mobile and verification code; mIDLogin 1 marks it for
	 * replay. The domain from the constructor or from navigation is sent with it, and mobile is
	 * kept for onLoginOK.
	 */
	public void regAccountWithMB(String name, String pwd, String mobileNo, String identifyingCode, String channelID, int language, long currentRegionVersion) {
		this.language = language;
		mIDLogin = 1;
		mChannelID = channelID;
		this.name = name;
		mobile = mobileNo;
		this.identifyingCode = identifyingCode;
		this.pwd = pwd;
		try {
			if (getNavOk) {
				Trace.T("getNavOk");
				RegAccountHandler handler = new RegAccountHandler();
				handler.setListener(this);
				handler.buildUrlWithMB(acpAddress, name, pwd, mobileNo, identifyingCode, channelID, clientVersion, devId, domain);
				handler.handle();
			} else {
				Trace.T("getNav");
				GetNavHandler handler = new GetNavHandler();
				handler.setListener(this);
				handler.buildUrl(navAddress, clientVersion, mobile, language, currentRegionVersion);
				handler.handle();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onHandleFailed(Integer.toString(4003));
		}
	}

	/**
	 * Runs after a successful lookup. It records getNavOk and the domain and copies the returned
	 * addresses and URLs into the common settings. It then replays the pending request, which now
	 * takes its getNavOk branch and goes straight to the account handler.
	 */
	@Override
	public void onGetNavOK(String acpAddress, String domain, String IMApplicationServerUrl, GetNavHandler.GetNavInfo navInfo) {
		AppLogger.log("login", "login getNav ok:" + System.currentTimeMillis());
		boolean replayStarted = false;
		try {
			getNavOk = true;
			this.domain = domain;
			CommonSetting cs = null;
			// local_query decides which context's setting manager holds the settings to update.
			if (InnerProvider.local_query()) {
				cs = CoreContext.getInstance().getSettingManager().getCommonSetting();
			} else {
				cs = RCSAppContext.getInstance().getSettingManager().getCommonSetting();
			}
			cs.setDomain(domain);
			cs.setSMSServiceNumber(IMApplicationServerUrl);
			cs.setServerIpEndPoint(acpAddress);
			cs.setBaseQRUrl(navInfo.baseQRUrl);
			cs.setAppCenterUrl(navInfo.appCenterUrl);
			cs.setPwdPattern(navInfo.pwdPattern);
			cs.setChannelUrl(navInfo.channelUrl);
			cs.setDownloadUrl(navInfo.downloadUrl);
			cs.setDownloadDetailUrl(navInfo.downloadDetailUrl);
			cs.setInviteUrl(navInfo.invitationUrl);
			cs.setFAQUrl(navInfo.faqUrl);
			cs.setAgreementUrl(navInfo.agreementUrl);
			cs.setCrashUrl(navInfo.crashUrl);
			cs.setPublicMessageHistoryUrl(navInfo.publicPlatformHistoryMessageUrl);
			cs.setWebPageAuthorizedUrl(navInfo.webpathAuthorizeUrl);
			cs.setGroupHistoryMsgUrl(navInfo.groupHistoryMsgUrl);
			cs.setGroupAuthorizedUrl(navInfo.groupAuthorizeUrl);
			cs.setPublicPlatformListUrl(navInfo.publicListUrl);
			cs.setNewEnterpriseUrl(navInfo.newEnterpriseUrl);
			cs.setNewEnterprisePortraitUrl(navInfo.newEnterprisePortraitUrl);

			cs.setPublicTokenUrl(navInfo.tokenUrl);
			// A returned region version of zero or less keeps the stored one. For example, with 12
			// stored and 0 returned, 12 stays and the replay below sends 12.
			if (navInfo.currentRegionVersion > 0) {
				cs.setCurrentRegionVersion(navInfo.currentRegionVersion);
			}
			// Signals that the navigation settings are in place; this also runs in nav-only mode,
			// before the early return.
			ProfileWatcherWorker.navSetted();
			// In nav-only mode the method returns here, so the active-region table below is not
			// updated either.
			if(mNavOnly){
				Trace.T("get nav only");
				return;
			}
			Trace.T("mIDLogin\t"+mIDLogin);
			replayStarted = true;
			// Each replayed method catches its own exceptions and reports them through
			// onHandleFailed, whose prefix is now 2 because getNavOk is already true.
			if (mIDLogin == 0) {
				regAccount(mAESKey, mNonce, language, cs.getCurrentRegionVersion(), mChannelID);
			} else if (mIDLogin == 1) {
				regAccountWithMB(name, pwd, mobile, identifyingCode, mChannelID, language, cs.getCurrentRegionVersion());
			} else if(mIDLogin == 2){
				loginAccount(name,pwd,language,cs.getCurrentRegionVersion(),mChannelID);
			} else if (mIDLogin == 4) {
				managerLoginAccount(mIDLogin, mLoginToken, IDCardNo, resourceId, resourceCode, mNonce, language, cs.getCurrentRegionVersion(), mChannelID);
			} else if(mIDLogin==5){
				macLoginAccount(mIDLogin, mLoginToken, IDCardNo, resourceId, resourceCode,authCode, mNonce, language, cs.getCurrentRegionVersion(), mChannelID);
			}  else if(mIDLogin ==6){
				loginAccount(mIDLogin, mSignKey1, mNonce, language, cs.getCurrentRegionVersion(), mChannelID);
			} else if(mIDLogin==7){
				loginAccount(mIDLogin, IDCardNo, resourceId, resourceCode, mNonce, language, cs.getCurrentRegionVersion(), mChannelID);
			} else {
				loginAccount(mIDLogin, mSignKey, mNonce, language, cs.getCurrentRegionVersion(), mChannelID);
			}
			// Marks all regions not enabled, then enables each non-empty region from the
			// navigation info; with a null list every region stays disabled. This runs after the
			// replay call has returned.
			ActiveRegionDAO.updateNotEnabled(RCSAppContext.getInstance().getContext().getContentResolver());
			if (navInfo.currentRegions != null) {
				for (String region : navInfo.currentRegions) {
					if (region != null && region.length() > 0) {
						ActiveRegionDAO.updateEnabled(RCSAppContext.getInstance().getContext().getContentResolver(), region);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions before the replay starts are reported to the listener. Later ones are only printed.
			e.printStackTrace();
			if (!replayStarted) {
				onHandleFailed(Integer.toString(4003));
			}
		}

	}

	public void setListener(RegisterWorkerListener listener) {
		mListener = listener;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Reports a failure once. Prefix 1 means navigation had not succeeded and 2 means it had, so
	 * an exception caught before navigation gives "1:4003". The listener is then cleared, so later
	 * failures are dropped.
	 */
	@Override
	public void onHandleFailed(String state) {
		if (mListener != null) {
			mListener.onRegisterFailed((getNavOk ? 2 : 1) + ":" + state);
			mListener = null;
		}
	}

	/**
	 * Forwarded without a null check, so a listener must be set and not yet cleared by
	 * onHandleFailed.
	 */
	@Override
	public void onRegAccountOK(long idAccount) {
		mListener.onRegAccountOK(idAccount);
	}

	/**
	 * name and mobile come from fields. name is set only by the name and password login and by
	 * mobile registration; mobile is set only by setMobile or mobile registration. Key logins
	 * therefore report them as null unless they were set earlier.
	 */
	@Override
	public void onLoginOK(long idAccount, String token, String mUserImpu, boolean bitSetFlow) {
		AppLogger.log("login", "login getacp end:" + System.currentTimeMillis());
		mListener.onLoginOk(idAccount, token, mUserImpu, name, mobile, bitSetFlow);
	}
	
}
