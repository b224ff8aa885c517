/*
 * Exposes a singleton facade over account checks, login, registration, SMS codes, password resets
 * and picture codes. Each public call creates a short-lived helper that stores the caller's
 * callback, starts a new thread, builds a worker there, reads the language and region version from
 * the common settings where that request needs them, and sends the request. The worker's listener
 * hands the outcome to the helper's onResult, which posts the caller's callback onto the
 * application handler. The ACP-guarded login overloads share one ACP state on the singleton: they
 * refuse to start while a login is pending or already authorized, and each helper's setResult
 * moves the state to success or back to empty. Successful logins and SMS checks store the account
 * and trigger logon and data initialization on the handler thread.
 */
package com.obvalin.teatalkavsdk.zhaohang;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.core.worker.CheckAccountWorker;
import com.obvalin.teatalk.core.worker.ModifyPasswordWorker;
import com.obvalin.teatalk.core.worker.RandomPicCodeWorker;
import com.obvalin.teatalk.core.worker.RegisterWorker;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalkavsdk.SDKApp;
import com.obvalin.teatalkavsdk.SDKProfile;

public class RegApi {
  /**
   * Authorization state of the login flow. EMPTY lets a guarded login start, REQUESTING makes
   * further guarded logins return early, and AUTH_SUC makes them return early for good.
   */
  public enum AcpState {
    ACP_EMPTY, ACP_REQUESTING, ACP_AUTH_SUC
  }

  /**
   * Written by the guarded login entry points on the caller's thread, and by each LoginAccount's
   * setResult, which runs inside a runnable posted to the handler. getACPState may also promote
   * it.
   */
  private AcpState mAcp = AcpState.ACP_EMPTY;

  /**
   * Client-side error codes sit in the 4000s, with server-status codes from 4010 up. changeErrCode
   * adds 1000 to codes whose type field is "1", so a reported 4010 with that type reaches the
   * caller as 5010, the value of the matching NAV constant below.
   */
  public final static int ERR_UNKNOWN_ERROR = 4003;
  public final static int ERR_CONNECT_FAILED = 4002;
  public final static int ERR_TIMEOUT = 4001;

  public final static int ERR_SERVER_NotAvailable = 4010;
  public final static int ERR_SERVER_Error = 4011;
  public final static int ERR_SERVER_Busy = 4012;
  public final static int ERR_SERVER_ClientOffLine = 4013;
  public final static int ERR_SERVER_NeedVerifycation = 4014;
  public final static int ERR_SERVER_NotExist = 4015;
  public final static int ERR_SERVER_NotSupport = 4016;
  public final static int ERR_SERVER_Pending = 4017;
  public final static int ERR_SERVER_Processing = 4018;
  public final static int ERR_SERVER_Trying = 4019;
  public final static int ERR_SERVER_Unknown = 4020;
  public final static int ERR_SERVER_Msg = 4021;

  /**
   * The NAV group mirrors the 40xx group one thousand higher, code for code.
   */
  public final static int ERR_NAV_TIMEOUT = 5001;
  public final static int ERR_NAV_CONNECT_FAILED = 5002;
  public final static int ERR_NAV_UNKNOWN_ERROR = 5003;

  public final static int ERR_NAV_SERVER_NotAvailable = 5010;
  public final static int ERR_NAV_SERVER_Error = 5011;
  public final static int ERR_NAV_SERVER_Busy = 5012;
  public final static int ERR_NAV_SERVER_ClientOffLine = 5013;
  public final static int ERR_NAV_SERVER_NeedVerifycation = 5014;
  public final static int ERR_NAV_SERVER_NotExist = 5015;
  public final static int ERR_NAV_SERVER_NotSupport = 5016;
  public final static int ERR_NAV_SERVER_Pending = 5017;
  public final static int ERR_NAV_SERVER_Processing = 5018;
  public final static int ERR_NAV_SERVER_Trying = 5019;
  public final static int ERR_NAV_SERVER_Unknown = 5020;
  public final static int ERR_NAV_SERVER_Msg = 5021;

  /**
   * Writes the same ID to two stores, the DAO's channel field and the common settings, after
   * tracing it. LoginAccount calls this on every successful login with the channel ID it was
   * given.
   */
  public static void saveChannelID(String snapshot) {
    Trace.T(snapshot);
    String chid = snapshot;
    UserAccountDAO.setChannelID(chid);
    RCSAppContext.getInstance().getSettingManager().getCommonSetting().writeChannelID(chid);
  }

  /**
   * The setting holds text, so the raw key bytes are stored as Base64. LoginAccount calls this
   * only when its key is not null.
   */
  public static void saveLoginKey(byte[] key) {
    RCSAppContext.getInstance().getSettingManager().getCommonSetting().writeLoginKey(CinBase64.encode(key));
  }

  /**
   * Checks a phone number and channel on a background thread and reports on the handler thread.
   * Success passes the user ID as decimal text, and failure passes the worker's snapshot
   * unchanged.
   */
  static class CheckAccount {
    private CheckAccountWorker mReg;
    private onCheckedResult mResult;

    private CheckAccountWorker.CheckWorkerListener m_reg_listener = new CheckAccountWorker.CheckWorkerListener() {

      @Override
      public void onCheckedFailed(String snapshot) {
        onResult(false, snapshot);
      }

      @Override
      public void onCheckedOk(long userId) {
        // Turns the numeric ID into text, so both outcomes fit the onOK(String) and
        // onFailed(String) shape of onCheckedResult.
        onResult(true, "" + userId);
      }
    };

    /**
     * Use one instance per check. mResult is overwritten on each call and only read when the
     * result is posted back.
     */
    public void checkAccount(final String phoneNum, final String channelId, onCheckedResult result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          // The worker is built and the settings are read inside the new thread, so none of that
          // work runs on the caller's thread.
          mReg = new CheckAccountWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();
          mReg.checkAccount(phoneNum, channelId, language, version);
        }
      }.start();
    }

    /**
     * Posting to the application handler makes the callback run on that handler's thread, whatever
     * thread the worker reports from. mResult is not null-checked here.
     */
    protected void onResult(final boolean suc, final String snapshot) {
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (suc) {
            mResult.onOK(snapshot);
          }
          else {
            mResult.onFailed(snapshot);
          }
        }
      });
    }
  }

  /**
   * setResult is abstract so each RegApi entry point can decide what happens to the ACP state. It
   * runs on the handler thread just before the caller's callback. One instance serves one login:
   * the credentials and channel ID it stores are read back when the reply arrives.
   */
  static abstract class LoginAccount {
    public abstract void setResult(boolean suc, String snapshot);

    private BankRegisterWorker mReg;
    private onLogin mResult;
    private byte[] mKey;
    private String mKey1;
    private String login_token;
    private String mChannelID;

    /**
     * Set on the worker's thread in onLoginOk and read later on the handler thread, when an
     * OnLoginExt caller is told whether this was a first logon. It stays false when success comes
     * from onRegAccountOK.
     */
    private boolean mIsFirstLogon;

    private BankRegisterWorker.RegisterWorkerListener m_reg_listener = new BankRegisterWorker.RegisterWorkerListener() {

      @Override
      public void onRegAccountOK(long userId) {
        // The ID text reaches only setResult. The caller's onOK receives no ID on this path.
        onResult(true, "" + userId);
      }

      // Builds the local account from the server reply, using the mobile number for both mobileNum
      // and phoneNumber and marking status 1. It then moves all persistence onto the handler
      // thread.
      @Override
      public void onLoginOk(long userId, String pwd, String token, String name, String mobile, boolean isFirstLogon) {
        Trace.T();
        final UserAccount account = new UserAccount();
        account.userId = userId;
        account.setPwd(pwd);
        account.setToken(token);
        account.mobileNum = mobile;
        account.phoneNumber = mobile;
        account.name = name;
        account.status = 1;
        mIsFirstLogon = isFirstLogon;

        RCSAppContext.getInstance().mHandler.post(new Runnable() {

          @Override
          public void run() {
            Trace.T("begin logon");

            // The account row, channel ID and optional key are stored before logon and initData
            // are called, and all of these steps run in this order on the handler thread.
            UserAccountDAO.insert(null, account);
            RegApi.saveChannelID(mChannelID);
            if (mKey != null) {
              RegApi.saveLoginKey(mKey);
            }
            RCSAppContext.getInstance().getBroadcast().c("SDK_NOTIFY_UI_REGISTER", 1048579);
            RCSAppContext.getInstance().getAidlManager().logon();
            RCSAppContext.getInstance().initData();

            // onResult posts once more, so the caller hears of success on a later handler turn,
            // after logon and initData have been called.
            onResult(true, null);
          }
        });
      }

      @Override
      public void onRegisterFailed(String snapshot) {
        // The failure text goes through changeErrCode. The caller gets the code without the type
        // prefix, plus 1000 when the type is "1".
        onResult(false, changeErrCode(snapshot));
      }

    };

    /**
     * Only this overload sets mKey. RegApi makes a new LoginAccount for every call, so mKey is
     * null on every other path and no login key is saved for them.
     */
    public void login(final long userId, final byte[] key, final String nonce, final String chID,
                      onLogin result) {
      mResult = result;
      mKey = key;
      this.mChannelID = chID;

      new Thread() {
        @Override
        public void run() {
          Trace.T("示例银行id + sinkey登录 login:" + userId + " " + mKey);
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.loginAccount(userId, mKey, nonce, language, version, chID);
        }
      }.start();
    }

    /**
     * Follows the same thread-and-worker steps as the key login, forwarding the token, card,
     * resource and na fields unchanged to the worker's mac login.
     */
    public void macLogin(final long userId, final String tokenData, final String cardId,
                         final String resourceId, final String resourceCode, final String na,
                         final String nonce, final String chID, onLogin result) {
      mResult = result;
      login_token = tokenData;
      this.mChannelID = chID;

      new Thread() {
        @Override
        public void run() {
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.macLoginAccount(userId, tokenData, cardId, resourceId, resourceCode, na, nonce,
                               language, version, chID);
        }
      }.start();
    }

    /**
     * Same as macLogin but without na, and it calls the worker's manager login.
     */
    public void managerLogin(final long userId, final String tokenData, final String cardId,
                             final String resourceId, final String resourceCode, final String nonce,
                             final String chID, onLogin result) {
      mResult = result;
      login_token = tokenData;
      this.mChannelID = chID;

      new Thread() {
        @Override
        public void run() {
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.managerLoginAccount(userId, tokenData, cardId, resourceId, resourceCode, nonce, language,
                                   version, chID);
        }
      }.start();
    }

    /**
     * Same as the byte-array login but sends the key as text kept in mKey1. mKey stays null, so
     * the success path saves no login key.
     */
    public void login(final long userId, final String key1, final String nonce, final String chID,
                      onLogin result) {
      mResult = result;
      mKey1 = key1;
      this.mChannelID = chID;

      new Thread() {
        @Override
        public void run() {
          Trace.T("示例银行id + sinkey登录 login:" + userId + " " + mKey);
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.loginAccount(userId, mKey1, nonce, language, version, chID);
        }
      }.start();
    }

    /**
     * Login by tid, app ID and user number. These values go straight to the worker on its thread
     * and are not stored on the instance.
     */
    public void login(final long userId, final String tid, final String appId,
                      final String userNo, final String nonce, final String chID,
                      onLogin result) {
      mResult = result;
      login_token = login_token;
      this.mChannelID = chID;

      new Thread() {
        @Override
        public void run() {
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.loginAccount(userId, tid, appId, userNo, nonce, language, version, chID);
        }
      }.start();
    }

    /**
     * Password login. RegApi calls this without checking the ACP state, and supplies an empty
     * setResult, so the state is never changed by this path.
     */
    public void login(final String userId, final String pwd, final String chID,
                      final onLogin result) {
      mResult = result;
      this.mChannelID = chID;
      new Thread() {
        @Override
        public void run() {
          Trace.T("示例银行用户+密码登录 login:" + userId + " ");
          
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();
          
          mReg.loginAccount(userId, pwd, language, version, chID);
        }
      }.start();
    }

    /**
     * setResult runs first, so the ACP state is already updated when the caller's callback sees
     * the outcome.
     */
    protected void onResult(final boolean suc, final String snapshot) {
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          setResult(suc, snapshot);
          if (suc) {
            // An OnLoginExt caller gets onOK(boolean) with the first-logon flag. A plain onLogin
            // caller gets onOK().
            if (mResult instanceof OnLoginExt) {
              ((OnLoginExt) mResult).onOK(mIsFirstLogon);
            }
            else {
              mResult.onOK();
            }
          }
          else {
            mResult.onFailed(snapshot);
          }
        }
      });
    }
  }

  /**
   * Traces the request, does nothing when the state is unchanged, and otherwise broadcasts the
   * change notice before storing the new state. For example, EMPTY to REQUESTING broadcasts once,
   * and a second REQUESTING broadcasts nothing.
   */
  public void setAcpState(AcpState pAcp) {
    Trace.T(pAcp + "");
    if (pAcp == mAcp)
      return;

    RCSAppContext.getInstance().getBroadcast().c("NOTIFY_ACP_CONNECT_STATE_CHANGE", 1048581);
    mAcp = pAcp;
  }

  /**
   * A pending request takes priority over everything else. Otherwise, if the app reports a login,
   * the field is set to AUTH_SUC directly, bypassing setAcpState, so no change notice is
   * broadcast. This method never moves the state back to EMPTY.
   */
  public AcpState getACPState() {
    if (mAcp == AcpState.ACP_REQUESTING) {
      Trace.T("setting " + mAcp);
      return mAcp;
    }

    if (SDKApp.app().is_logined()) {
      mAcp = AcpState.ACP_AUTH_SUC;
      Trace.T("current " + mAcp);
      return mAcp;
    }

    Trace.T(mAcp + "");
    return mAcp;
  }

  /**
   *
   * 功能描述：重置密码
   * @param mobile 手机号码
   * @param code smsCode
   * @param pwd
   * @param channel
   */
  public void resetPwd(String mobile, String code, String pwd, String channel, onGetSMS sms) {
    // The channel goes first in the helper's arguments, which selects its five-argument request
    // overload; that overload calls the worker's SMS-code password reset.
    Trace.T(mobile);
    new GetSMSImpl().request(channel, mobile, code, pwd, sms);
  }

  /**
   *
   * 功能描述：获取短信验证码
   *
   * @param mobile 手机号码
   * @param sms 回调函数
   */
  public void getSMS(String mobile, onGetSMS sms) {
    Trace.T(mobile);
    // Uses the helper's two-argument request, which also sets the mobile on the worker before
    // asking for a code.
    new GetSMSImpl().request(mobile, sms);
  }

  /**
   *
   * 功能描述：获取短信验证码
   *
   * @param mobile 手机号码
   * @param sms 回调函数
   */
  public void getSMSForReg(String mobile, String chID, onGetSMS sms) {
    Trace.T(mobile);
    // Unlike getSMS, this path does not call setMobile on the worker; the mobile and channel ID go
    // only into getSmsForReg.
    new GetSMSImpl().requestForReg(mobile, chID, sms);
  }

  public void getSMSByIdAndNum(String custID, String mobileNum, onGetSMS sms) {
    // The mobile number lands in the helper parameter named channelID and is passed to
    // getSmsByIdAndNum as its second argument.
    new GetSMSImpl().request(custID, mobileNum, sms);
  }

  /**
   *
   * 功能描述：短信验证码校验获取密码
   *
   * @param mobile 手机号码
   * @param smscode 短信验证码
   * @param sms 回调函数
   */
  public void checkSMS(String mobile, String smscode, onCheckSMS sms) {
    Trace.T(mobile);
    // The result arrives through onCheckSMS.onResult on the handler thread. On success the account
    // has already been stored and logon started.
    new CheckSMSImpl().request(mobile, smscode, sms);
  }

  /**
   * 功能描述：账号注册
   *
   */
  public void regAccount(byte[] key, final String nonce, String chID, onRegAccount account) {
    Trace.T(key + "");
    // The key, nonce and channel ID go to the worker's regAccount. This path does not touch the
    // ACP state.
    new RegAccount().reg(key, nonce, chID, account);
  }

  /**
   * 功能描述：手机号注册
   *
   */
  public void regAccountWithMB(String na, String pwd, String mb,
                               String identifyingCode, String channelID, onRegAccount account) {
    // Registration with the na, password, mobile and code given. For V6 profiles the helper also
    // strips "+86" from na to use as the worker's mobile.
    new RegAccount().regWithMB(na, pwd, mb, identifyingCode, channelID,
                               account);
  }

  /**
   *
   * 功能描述：密码重置
   * @param userId 用户id
   * @param oldPwd 旧的密码
   * @param newPwd 新的密码
   * @param cseq 序列号
   * @param event 事件
   * @param sms 回调函数
   */
  public void resetPwd(String userId, String oldPwd, String newPwd, String cseq, String event,
                       onGetSMS sms) {
    // The six-argument helper overload sends user ID, both passwords, cseq and event to the
    // worker's resetPwd, without a region version.
    new GetSMSImpl().request(userId, oldPwd, newPwd, cseq, event, sms);
  }

  /**
   *
   * 功能描述: 修改密码
   *
   * @param oldPwd 旧的密码
   * @param newPwd 新的密码
   */
  public void ModifyPassword(String oldPwd, String newPwd) {
    // Runs on the caller's thread with no callback: the message built by ModifyPasswordWorker is
    // handed straight to the AIDL manager.
    RCSAppContext.getInstance().getAidlManager().sendCinMessageWithFrom(ModifyPasswordWorker.modifyPassword(oldPwd, newPwd));
  }

  /**
   * Every ACP-guarded login follows the same steps. It reads the state, returns after only a trace
   * when a login is pending or authorized, and otherwise marks REQUESTING before starting the
   * worker. On those early returns the caller's callback is never called.
   */
  public void login(long userId, byte[] key, String nonce, String chID, onLogin result) {
    Trace.T2(userId + " " + chID);
    AcpState acp = getACPState();
    switch (acp) {
      case ACP_REQUESTING:
        Trace.T("error cancel repeat acp auth request");
        return;
      case ACP_AUTH_SUC:
        Trace.T("error acp authorized alread");
        return;
      case ACP_EMPTY:
        Trace.T("prepare acp auth");
        break;
    }

    // Marking REQUESTING on the caller's thread, before the worker thread starts, is what makes a
    // second call made before the reply see a pending request.
    setAcpState(AcpState.ACP_REQUESTING);
    new LoginAccount() {

      @Override
      public void setResult(boolean suc, final String snapshot) {
        // Success moves the state to AUTH_SUC. Failure resets it to EMPTY so a later login can
        // start.
        RegApi.this.setAcpState(suc ? AcpState.ACP_AUTH_SUC : AcpState.ACP_EMPTY);
      }
    }.login(userId, key, nonce, chID, result);
  }

  /**
   * Same guard and state handling as the byte-key login, without the entry trace.
   */
  public void macLogin(long userId, String tokenData, String cardId, String resourceId, String resourceCode,
                       String na, String nonce, String chID, onLogin result) {
    AcpState acp = getACPState();
    switch (acp) {
      case ACP_REQUESTING:
        Trace.T("error cancel repeat acp auth request");
        return;
      case ACP_AUTH_SUC:
        Trace.T("error acp authorized alread");
        return;
      case ACP_EMPTY:
        Trace.T("prepare acp auth");
        break;
    }

    setAcpState(AcpState.ACP_REQUESTING);
    new LoginAccount() {

      @Override
      public void setResult(boolean suc, final String snapshot) {
        RegApi.this.setAcpState(suc ? AcpState.ACP_AUTH_SUC : AcpState.ACP_EMPTY);
      }
    }.macLogin(userId, tokenData, cardId, resourceId, resourceCode, na, nonce, chID, result);
  }

  /**
   * Same guard and state handling, forwarding to the manager login.
   */
  public void managerLogin(long userId, String tokenData, String cardId, String resourceId,
                           String resourceCode, String nonce, String chID, onLogin result) {
    AcpState acp = getACPState();
    switch (acp) {
      case ACP_REQUESTING:
        Trace.T("error cancel repeat acp auth request");
        return;
      case ACP_AUTH_SUC:
        Trace.T("error acp authorized alread");
        return;
      case ACP_EMPTY:
        Trace.T("prepare acp auth");
        break;
    }

    setAcpState(AcpState.ACP_REQUESTING);
    new LoginAccount() {

      @Override
      public void setResult(boolean suc, final String snapshot) {
        RegApi.this.setAcpState(suc ? AcpState.ACP_AUTH_SUC : AcpState.ACP_EMPTY);
      }
    }.managerLogin(userId, tokenData, cardId, resourceId, resourceCode, nonce, chID, result);
  }

  /**
   * Same guard as the byte-key login, but the key travels as text.
   */
  public void login(long userId, String key1, String nonce, String chID, onLogin result) {
    Trace.T2(userId + " " + chID);
    AcpState acp = getACPState();
    switch (acp) {
      case ACP_REQUESTING:
        Trace.T("error cancel repeat acp auth request");
        return;
      case ACP_AUTH_SUC:
        Trace.T("error acp authorized alread");
        return;
      case ACP_EMPTY:
        Trace.T("prepare acp auth");
        break;
    }

    setAcpState(AcpState.ACP_REQUESTING);
    new LoginAccount() {

      @Override
      public void setResult(boolean suc, final String snapshot) {
        RegApi.this.setAcpState(suc ? AcpState.ACP_AUTH_SUC : AcpState.ACP_EMPTY);
      }
    }.login(userId, key1, nonce, chID, result);
  }

  /**
   * Same guard and state handling, forwarding tid, app ID and user number.
   */
  public void login(long userId, String tid, String appId, String userNo, String nonce,
                    String chID, onLogin result) {
    AcpState acp = getACPState();
    switch (acp) {
      case ACP_REQUESTING:
        Trace.T("error cancel repeat acp auth request");
        return;
      case ACP_AUTH_SUC:
        Trace.T("error acp authorized alread");
        return;
      case ACP_EMPTY:
        Trace.T("prepare acp auth");
        break;
    }

    setAcpState(AcpState.ACP_REQUESTING);
    new LoginAccount() {

      @Override
      public void setResult(boolean suc, final String snapshot) {
        RegApi.this.setAcpState(suc ? AcpState.ACP_AUTH_SUC : AcpState.ACP_EMPTY);
      }
    }.login(userId, tid, appId, userNo, nonce, chID, result);
  }

  /**
   * Not guarded by the ACP state: each call starts its own request, and the empty setResult leaves
   * the state as it was.
   */
  public void login(String userId, String pwd, String chID, onLogin result) {
    Trace.T2(userId + "");
    new LoginAccount() {

      @Override
      public void setResult(boolean suc, final String snapshot) {
      }
    }.login(userId, pwd, chID, result);
  }

  public static interface onLogin {

    public void onOK();

    public void onFailed(String snapshot);
  }

  /**
   * LoginAccount checks for this subtype on success and calls onOK(boolean) in place of onOK().
   */
  public static interface OnLoginExt extends onLogin {
    public void onOK(boolean first);
  }

  public static interface onReg {

    public void onOK();

    public void onFailed(String snapshot);
  }

  /**
   * accountId is the user ID as decimal text. A failure carries the worker's snapshot as given.
   */
  public static interface onCheckedResult {

    public void onOK(String accountId);

    public void onFailed(String snapshot);
  }

  /**
   * On success the snapshot is null. On failure it is the last colon-separated field when the
   * worker's text is not empty, and the text as given otherwise.
   */
  public static interface onCheckSMS {

    public void onResult(boolean suc, String snapshot);
  }

  /**
   * On success the snapshot is an empty string. Failures are trimmed the same way as for
   * onCheckSMS.
   */
  public static interface onGetSMS {

    public void onResult(boolean suc, String snapshot);
  }

  /**
   * onOK receives the ID the helper recorded from the server reply.
   */
  public static interface onRegAccount {

    public void onOK(long userId);

    public void onFailed(String snapshot);
  }

  /**
   * Registration helper. It reports the new user ID taken from onRegAccountOK, or, when the server
   * logs the user in directly, from onLoginOk after the account is stored and logon started.
   */
  static class RegAccount {
    private BankRegisterWorker mReg;
    private onRegAccount mResult;
    private byte[] mKey;

    /**
     * Written on the listener side before onResult is posted, and read inside the posted runnable,
     * so onOK gets the ID from the same reply.
     */
    private long mRegID;

    private BankRegisterWorker.RegisterWorkerListener m_reg_listener = new BankRegisterWorker.RegisterWorkerListener() {

      @Override
      public void onRegAccountOK(long userId) {
        mRegID = userId;

        // The snapshot is ignored on success; the caller only sees mRegID.
        onResult(true, "");
      }

      @Override
      public void onRegisterFailed(String snapshot) {
        onResult(false, changeErrCode(snapshot));
      }

      // Stores the account and starts logon like LoginAccount does, but saves no channel ID or key
      // and ignores the first-logon flag.
      @Override
      public void onLoginOk(long userId, String pwd, String token, String name, String mobile, boolean isFirstLogon) {
        Trace.T();
        final UserAccount account = new UserAccount();
        account.userId = userId;
        account.setPwd(pwd);
        account.setToken(token);
        account.mobileNum = mobile;
        account.phoneNumber = mobile;
        account.name = name;
        account.status = 1;

        RCSAppContext.getInstance().mHandler.post(new Runnable() {
          @Override
          public void run() {
            Trace.T("begin logon");

            UserAccountDAO.insert(null, account);
            RCSAppContext.getInstance().getBroadcast().c("SDK_NOTIFY_UI_REGISTER", 1048579);
            RCSAppContext.getInstance().getAidlManager().logon();
            RCSAppContext.getInstance().initData();

            // Set before onResult, so the later posted runnable hands this ID to onOK.
            mRegID = account.userId;
            onResult(true, null);
          }
        });
      }
    };

    protected void onResult(final boolean suc, final String snapshot) {
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (suc) {
            mResult.onOK(mRegID);
          }
          else {
            mResult.onFailed(snapshot);
          }
        }
      });
    }

    /**
     * mKey is read inside the thread, after being stored here on the caller's thread.
     */
    public void reg(final byte[] key, final String nonce, final String chID, onRegAccount account) {
      mResult = account;
      mKey = key;
      new Thread() {
        @Override
        public void run() {
          Trace.T("samplebank reg:" + mKey);
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.regAccount(mKey, nonce, language, version, chID);
        }
      }.start();
    }

    /**
     * No trace and no key on this path; the caller's values are passed through, plus a derived
     * mobile for V6 profiles.
     */
    public void regWithMB(final String na, final String pwd,
                          final String mb, final String identifyingCode,
                          final String channelID, onRegAccount account) {
      mResult = account;
      new Thread() {
        @Override
        public void run() {
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          // For V6 profiles with a non-empty na, the worker's mobile is na with every "+86"
          // removed; for example, "+86123" becomes "123".
          if (SDKProfile.inst().isV6() && !TextUtils.isEmpty(na)) {
            mReg.setMobile(na.replace("+86", ""));
          }
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();
          mReg.regAccountWithMB(na, pwd, mb, identifyingCode,
                                channelID, language, version);
        }
      }.start();
    }
  }

  // Turns "type:code[:msg]" into "code[:msg]", adding 1000 to the code when type is "1".
  private static String changeErrCode(String snapshot) {
    // For example, "1:4010:busy" has type "1", so the result is "5010:busy", and "0:4010" gives
    // "4010". Only the third field is kept, so "1:12:a:b" gives "1012:a".
    String[] parts = null;
    // Empty or null text, or text with no colon (a single part), is returned unchanged.
    if (!TextUtils.isEmpty(snapshot)) {
      parts = snapshot.split(":");
    }
    if (parts != null && parts.length >= 2) {
      // A second field that is not an integer makes Integer.parseInt throw NumberFormatException,
      // which is not caught here.
      int code = Integer.parseInt(parts[1]);
      if (parts[0].equals("1")) {
        code += 1000;
      }
      if (parts.length >= 3) {
        return code + ":" + parts[2];
      }
      else {
        return Integer.toString(code);
      }
    }
    return snapshot;
  }

  /**
   * Verifies an SMS code on a background thread. On success it stores the returned account and
   * starts logon on the handler thread, like the login path, but without saving a channel ID or
   * key.
   */
  static class CheckSMSImpl {
    private RegisterWorker mReg;
    private onCheckSMS mResult;
    private RegisterWorker.RegisterWorkerListener m_reg_listener = new RegisterWorker.RegisterWorkerListener() {

      @Override
      public void onCheckSmsOk(long userId, String pwd, String token, String name, String mobile) {
        Trace.T(userId);
        final UserAccount account = new UserAccount();
        account.userId = userId;
        account.setPwd(pwd);
        account.setToken(token);
        account.mobileNum = mobile;
        account.name = name;
        account.status = 1;

        RCSAppContext.getInstance().mHandler.post(new Runnable() {
          @Override
          public void run() {
            Trace.T("begin logon");

            UserAccountDAO.insert(null, account);
            RCSAppContext.getInstance().getBroadcast().c("SDK_NOTIFY_UI_REGISTER", 1048579);
            RCSAppContext.getInstance().getAidlManager().logon();
            RCSAppContext.getInstance().initData();

            onResult(true, null);
          }
        });
      }

      @Override
      public void onRegisterFailed(String snapshot) {

        // Keeps only the last colon-separated field. For example, "1:4010:busy" gives "busy", and
        // text without a colon is kept whole.
        String[] parts = null;
        if (!TextUtils.isEmpty(snapshot)) {
          parts = snapshot.split(":");
        }

        if (parts != null) {
          snapshot = parts[parts.length - 1];
        }
        onResult(false, snapshot);
      }

      @Override
      public void onPicCodeCheckError(String str) {
      }

      @Override
      public void onNeedVerifycation(String msg, byte[] uuid) {
      }

      @Override
      public void onGetSmsOk(String msg) {
      }

      @Override
      public void onResetPwdOk() {
      }
    };

    /**
     * mResult is null-checked here, unlike CheckAccount and LoginAccount, so a missing callback
     * only drops the result.
     */
    protected void onResult(final boolean suc, final String snapshot) {
      Trace.T("checkSMS " + suc + " " + snapshot);
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (mResult != null) {
            mResult.onResult(suc, snapshot);
          }
        }
      });
    }

    /**
     * Sends the code and mobile together with the device ID from TelephonyManager, the device
     * brand and the Android release string.
     */
    public void request(final String mobile, final String smscode, onCheckSMS sms) {
      mResult = sms;
      new Thread() {
        @Override
        public void run() {
          Trace.T("samplebank checksms:" + mobile);
          mReg = new RegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setMobile(mobile);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());

          String imsi = "";
          TelephonyManager tm = (TelephonyManager) RCSAppContext.getInstance().getContext()
                                                                .getSystemService(Context.TELEPHONY_SERVICE);
          imsi = tm.getDeviceId();

          String facture = Build.BRAND;
          String phoneVersionType = Build.VERSION.RELEASE;
          mReg.checkSms(smscode, mobile, language, imsi, facture, phoneVersionType);
        }
      }.start();
    }

  }

  /**
   * One helper serves SMS requests and password resets alike. onGetSmsOk and onResetPwdOk both
   * report success with an empty snapshot, and failures keep only the last colon-separated field.
   * Which request overload runs depends on the argument count.
   */
  static class GetSMSImpl {
    private RegisterWorker mReg;
    private onGetSMS mResult;
    private RegisterWorker.RegisterWorkerListener m_reg_listener = new RegisterWorker.RegisterWorkerListener() {

      @Override
      public void onGetSmsOk(String msg) {
        onResult(true, "");
      }

      @Override
      public void onCheckSmsOk(long userId, String pwd, String token, String name, String mobile) {
      }

      @Override
      public void onResetPwdOk() {
        onResult(true, "");
      }

      @Override
      public void onRegisterFailed(String snapshot) {
        // Same trimming as in CheckSMSImpl. For example, "0:4012:try later" reaches the caller as
        // "try later".
        String[] parts = null;
        if (!TextUtils.isEmpty(snapshot)) {
          parts = snapshot.split(":");
        }

        if (parts != null) {
          snapshot = parts[parts.length - 1];
        }
        onResult(false, snapshot);
      }

      @Override
      public void onPicCodeCheckError(String str) {
      }

      @Override
      public void onNeedVerifycation(String msg, byte[] uuid) {
      }
    };

    protected void onResult(final boolean suc, final String snapshot) {
      Trace.T("onGetSMS " + suc + " " + snapshot);
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (mResult != null) {
            mResult.onResult(suc, snapshot);
          }
        }
      });
    }

    /**
     * This is the only SMS-request overload that calls setMobile on the worker before getSms.
     */
    public void request(final String mobile, onGetSMS result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          Trace.T("get sms:");
          mReg = new RegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setMobile(mobile);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();
          mReg.getSms(false, mobile, language, version);
        }
      }.start();
    }

    /**
     * Registration code request. The mobile and channel ID go only into getSmsForReg, not
     * setMobile.
     */
    public void requestForReg(final String mobile, final String chID, onGetSMS result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          Trace.T("get smsForReg:");
          mReg = new RegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();
          mReg.getSmsForReg(mobile, chID, language, version);
        }
      }.start();
    }

    /**
     * The second argument, whatever its name, is forwarded as given to getSmsByIdAndNum; RegApi
     * passes a mobile number here.
     */
    public void request(final String id, final String channelID, onGetSMS result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          Trace.T("get sms:");
          mReg = new RegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();
          mReg.getSmsByIdAndNum(id, channelID, language, version);
        }
      }.start();
    }

    /**
     * Reset by SMS code. The mobile is also set on the worker, and the channel, mobile, code and
     * new password go to resetPwd with language and region version.
     */
    public void request(final String chID, final String mobile, final String smsCode,
                        final String pwd, onGetSMS result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          Trace.T("get sms:");
          mReg = new RegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setMobile(mobile);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());
          long version = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion();

          mReg.resetPwd(chID, mobile, smsCode, pwd, language, version);
        }
      }.start();
    }

    /**
     * Reset by old password, with cseq and event passed through. No region version is read on this
     * path.
     */
    public void request(final String userID, final String oldPwd, final String newPwd,
                        final String cseq, final String event, onGetSMS result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          Trace.T("get sms:");
          mReg = new RegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          int language = mReg.getLanguage(RCSAppContext.getInstance().getSettingManager().getCommonSetting());

          mReg.resetPwd(userID, oldPwd, newPwd, cseq, event, language);
        }
      }.start();
    }
  }

  /**
   * Created eagerly when the class loads. The private constructor makes inst() the only way to
   * reach it, so every caller shares one ACP state.
   */
  private static RegApi gRegApi = new RegApi();

  public static RegApi inst() {
    return gRegApi;
  }

  private RegApi() {
  }

  /**
   * The callback's onChechOk fires on a successful check, and onFailed carries the worker's
   * snapshot as given.
   */
  public void checkRandomPicCode(String mPhoneNumber,String picId,String picCode,OnRandomPicCode result){
    new RandomPicCode().checkRandomPicCode(mPhoneNumber, picId, picCode, result);
  }


  /**
   * On success, the callback's onGetOK receives the picture code ID, the code and the picture
   * bytes.
   */
  public void getRandomPicCode(OnRandomPicCode result){
    new RandomPicCode().getRandomPicCode(result);
  }

  /**
   * 忘记密码时重置密码
   *
   * @param mAccount
   * @param mPwdStr
   * @param result
   */
  public void ResetPwdByForget(String mAccount, String mPwdStr,onLogin result){
    // Reports through onLogin: onOK on success, onFailed with the trimmed failure text otherwise.
    new ResetPwdByForget().ResetPwdByForget(mAccount, mPwdStr, result);
  }

  /**
   * Reuses the login callback shape. A login-ok reply from the worker counts as a successful
   * reset, its fields are ignored, and onRegAccountOK produces no result at all.
   */
  static class ResetPwdByForget {

    private BankRegisterWorker mReg;
    private onLogin mResult;

    private BankRegisterWorker.RegisterWorkerListener m_reg_listener = new BankRegisterWorker.RegisterWorkerListener() {

      @Override
      public void onRegisterFailed(String s) {
        String[] parts = null;
        if (!TextUtils.isEmpty(s)) {
          parts = s.split(":");
        }

        if (parts != null) {
          s = parts[parts.length - 1];
        }
        onResult(false, s);
      }

      @Override
      public void onLoginOk(long userId, String s, String snapshot, String s1, String s2, boolean b) {
        onResult(true, null);
      }

      @Override
      public void onRegAccountOK(long l) {

      }
    };

    public void ResetPwdByForget(final String phoneNumber, final String pwdStr, onLogin result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          mReg = new BankRegisterWorker(RCSAppContext.getInstance().getContext(), 1);
          mReg.setListener(m_reg_listener);
          // Unlike the other helpers, this path reads no language or region version; only the
          // phone number and password are sent.
          mReg.ResetPwdByForget(phoneNumber, pwdStr);
        }
      }.start();
    }


    protected void onResult(final boolean suc, final String snapshot) {
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (suc) {
            mResult.onOK();
          }
          else {
            mResult.onFailed(snapshot);
          }
        }
      });
    }

  }

  /**
   * Fetches and checks picture codes. The two onResult overloads split the outcomes: the
   * five-argument one carries the picture to onGetOK, and the two-argument one reports a check to
   * onChechOk or any failure to onFailed.
   */
  static class RandomPicCode {
    private RandomPicCodeWorker mWorker;
    private OnRandomPicCode mResult;

    private RandomPicCodeWorker.RandomPicCodeWorkerListener randomPicCodeListener = new RandomPicCodeWorker.RandomPicCodeWorkerListener() {
      @Override
      public void onCheckOk() {
        onResult(true, null);
      }

      @Override
      public void onGetOk(String mPicCodeID, String picCode, byte[] pic) {
         // A fetch always takes the five-argument overload with success set, while a worker
         // failure goes through the two-argument overload to onFailed.
         onResult(true,mPicCodeID,picCode,pic,null);
      }

      @Override
      public void onFailed(String snapshot) {
        onResult(false, snapshot);
      }
    };

    public void checkRandomPicCode(String id, String picID, String imgcode, OnRandomPicCode result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          mWorker = new RandomPicCodeWorker();
          mWorker.setListener(randomPicCodeListener);
          // The worker takes the typed code before the picture ID, the reverse of this method's
          // parameter order.
          mWorker.checkRandomPicCode(id, imgcode, picID);
        }
      }.start();
    }

    public void getRandomPicCode(OnRandomPicCode result) {
      mResult = result;
      new Thread() {
        @Override
        public void run() {
          mWorker = new RandomPicCodeWorker();
          mWorker.setListener(randomPicCodeListener);
          mWorker.getRandomPicCode();
        }
      }.start();
    }

    /**
     * The picture fields are passed through unchanged; no copy of the byte array is made here.
     */
    protected void onResult(final boolean suc, final String picCodeID,final String imgCode,final byte[] pic,final String snapshot) {
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (suc) {
            mResult.onGetOK(picCodeID,imgCode,pic);
          }
          else {
            mResult.onFailed(snapshot);
          }
        }
      });
    }

    protected void onResult(final boolean suc, final String snapshot) {
      RCSAppContext.getInstance().mHandler.post(new Runnable() {

        @Override
        public void run() {
          if (suc) {
            mResult.onChechOk();
          }
          else {
            mResult.onFailed(snapshot);
          }
        }
      });
    }
  }

  /**
   * Implementations receive every call on the application handler's thread, because RandomPicCode
   * posts each result there.
   */
  public static interface OnRandomPicCode {

    public void onChechOk();

    public void onGetOK(String ransencode,String an,byte[] pic);

    public void onFailed(String snapshot);
  }
}
