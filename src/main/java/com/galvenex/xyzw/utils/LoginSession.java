/*
 * Holds the logged-in user's session in a process-wide singleton: the session id, timestamps,
 * login type and level, the raw login response, and a string map of temporary data. login
 * serializes the state with toJsonString and saves it through EncryptedConfigFile. checkLogin
 * reads that file back through fromJsonString, and logout resets the fields and deletes the file.
 * login, fromJsonString and logout also copy the session id into GalveNexZhengWuConstant.SESSION,
 * so other code sees the current session through that constant. User details such as the name, id
 * card and phone are not stored separately; they are read on demand from the "userInfo" object
 * inside loginOriginData.
 */
package com.galvenex.xyzw.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginSession implements Serializable {

    private static final String TAG            = LoginSession.class.getSimpleName();
    private static final TraceLogger logger = LoggerFactory.getTraceLogger();
    /**
     * Created eagerly; getSession only replaces it if setSession(null) cleared it.
     */
    private static       LoginSession session  = new LoginSession();

    /**
     * Name of the encrypted file that login writes, checkLogin reads and logout deletes.
     */
    public static String LoginInfoSession = "LoginInfoSession";

    private int   pid;
    private String sgasession;
    private long loginTime;
    private boolean loginSuccess;
    private long lastActiveTime;
    private int timeOutSeconds;
    private LoginType loginType = LoginType.NATURE;
    private LoginSecurityLevel loginSecurityLevel = LoginSecurityLevel.ONE;
    private int securityCode=0;
    private JSONObject loginOriginData;

    private static String getSessionKey() {
        return LoginInfoSession;
    }

    /**
     * Free-form string pairs saved with the session; putProperty and putPropertyAll add to it.
     */
    private HashMap<String, String> sessionData = new HashMap<String, String>();  // 用户存储临时数据

    public enum LoginType {
        NATURE, LEGAL;
    }

    public enum LoginSecurityLevel {
        ONE, TWO, THREE, FOUR, FIVE, SIX;
    }

    private LoginSession() {
    }

    public static TraceLogger getLogger() {
        return logger;
    }

    /**
     * Synchronized so that two threads finding null here don't each create their own instance.
     */
    public synchronized static LoginSession getSession() {
        if (session == null) {
            session = new LoginSession();
        }
        return session;
    }

    /**
     * Not synchronized; swaps the shared instance that every later getSession call returns.
     */
    public static void setSession(LoginSession session) {
        LoginSession.session = session;
    }


    /**
     * A missing or unreadable file comes back from read as "", which fromJsonString then tries to
     * parse.
     */
    public void checkLogin() {
        EncryptedConfigFile encryptedConfigFile = new EncryptedConfigFile(getSessionKey());
        String json = encryptedConfigFile.read();
        this.fromJsonString(json);
    }

    /**
     * Assigns fields in order inside one try. Any exception stops there: fields set before it keep
     * their new values, and later ones keep their old values. For example, a JSON without
     * "sessionData" fails at entrySet, so loginOriginData, loginType and loginSecurityLevel are
     * not restored.
     */
    public void fromJsonString(String json) {
        if (null == json)
            return;
        try {
            JSONObject obj = JSON.parseObject(json);
            pid = obj.getIntValue("pid");
            sgasession = obj.getString("sessionId");
            loginTime = obj.getLongValue("loginTime");
            loginSuccess = obj.getBooleanValue("loginSuccess");
            lastActiveTime = obj.getLongValue("lastActiveTime");
            timeOutSeconds = obj.getIntValue("timeOutSeconds");
            JSONObject sessionDataJsonObj = obj.getJSONObject("sessionData");
            this.sessionData.clear();
            for (Map.Entry<String, Object> entry : sessionDataJsonObj.entrySet()) {
                // Each value is cast to String, so any non-string value in sessionData aborts the
                // rest of the parse.
                sessionData.put(entry.getKey(), (String) entry.getValue());
            }
            GalveNexZhengWuConstant.SESSION = sgasession;
            loginOriginData = obj.getJSONObject("loginOriginData");
            // The enums are rebuilt from the constant names that toJsonString writes, such as
            // "LEGAL" or "THREE".
            loginType = obj.getObject("loginType", LoginSession.LoginType.class);
            loginSecurityLevel = obj.getObject("loginSecurityLevel", LoginSession.LoginSecurityLevel.class);
        } catch (Exception e) {
            AppLogger.debug(e.getMessage());
        }
    }

    public HashMap<String, String> getAllProperties() {
        // Returns a copy, so changes to the result do not reach the session.
        return new HashMap<String, String>(sessionData);
    }

    /**
     * Prefers "userCardnum" and falls back to "idCard" when the first is null or empty.
     */
    public String getIDCard() {
        JSONObject jo = getUserInfo();
        if (jo == null)
            return null;
        String idCard = jo.getString("userCardnum");
        if (TextUtils.isEmpty(idCard)) {
            idCard = jo.getString("idCard");
        }
        return idCard;
    }

    /**
     * Parses identLevel as an integer. For example, "3" gives 3, while a missing value or "abc"
     * gives -1.
     */
    public int getIdentLevel() {
        if (getIdentLevelStr() == null)
            return -1;

        try {
            return Integer.parseInt(getIdentLevelStr());
        } catch (Exception e) {

        }
        return -1;
    }

    public String getIdentLevelStr() {
        if (getUserInfo() == null)
            return null;
        return getUserInfo().getString("identLevel");
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public String getLoginFlag() {
        if (loginOriginData == null)
            return null;
        return loginOriginData.getString("loginFlag");
    }

    public JSONObject getLoginOriginData() {
        return loginOriginData;
    }

    public LoginSecurityLevel getLoginSecurityLevel() {
        return loginSecurityLevel;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public LoginSession.LoginType getLoginType() {
        return loginType;
    }

    public int getPid() {
        return pid;
    }

    public String getUserId() {
        JSONObject jo = getUserInfo();
        if (jo == null)
            return null;
        return jo.getString("userId");
    }

    /**
     * Null when there is no login data. After logout, loginOriginData is an empty object, so this
     * also returns null.
     */
    public JSONObject getUserInfo() {
        if (loginOriginData == null)
            return null;
        return loginOriginData.getJSONObject("userInfo");
    }

    /**
     * Prefers "realName" and falls back to "name" when the first is empty.
     */
    public String getName() {
        JSONObject jo = getUserInfo();
        if (jo == null)
            return null;
        String name = jo.getString("realName");
        if (TextUtils.isEmpty(name)) {
            name = jo.getString("name");
        }
        return name;
    }

    public String getUserName() {
        JSONObject jo = getUserInfo();
        if (jo == null)
            return null;
        return jo.getString("userName");
    }

    public String getMobilePhone() {
        if (getUserInfo() == null)
            return null;
        return getUserInfo().getString("mobilePhone");
    }

    public String getProperty(String key) {
        return sessionData.get(key);
    }

    public int getSecurityCode() {
        return securityCode;
    }

    public HashMap<String, String> getSessionData() {
        // Returns the live map, unlike getAllProperties, so edits through it change the session
        // directly.
        return sessionData;
    }

    /**
     * Never null: an unset session id reads as "".
     */
    public String getSgasession() {
        if(sgasession == null)
            return "";
        return sgasession;
    }

    public int getTimeOutSeconds() {
        return timeOutSeconds;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    /**
     * The pid is taken from the current process at save time. The value returned by write is not
     * checked, and the global SESSION is updated afterward whether or not the file was saved.
     */
    public void login() {
    	loginSuccess = true;
        pid = android.os.Process.myPid();
        String jsonString = this.toJsonString();
        logger.debug(TAG,"Session信息保存到文件La");
        
        logger.debug(TAG,"Session信息:"+LoginInfoSession);
        EncryptedConfigFile encryptedConfigFile = new EncryptedConfigFile(LoginInfoSession);
		encryptedConfigFile.write(jsonString);
        GalveNexZhengWuConstant.SESSION = sgasession;
    }

    /**
     * Restores the same defaults as a new instance, except loginOriginData (an empty object here,
     * not null) and timeOutSeconds (left unchanged). It then deletes the saved file, so a later
     * checkLogin finds nothing.
     */
    public void logout() {
        AppLogger.debug("Session信息清空");
        pid = 0;
        sgasession = null;
        loginTime = 0;
        loginSuccess = false;
        lastActiveTime = 0;
        securityCode=0;
        loginType = LoginSession.LoginType.NATURE;
        loginSecurityLevel = LoginSecurityLevel.ONE;
        loginOriginData = new JSONObject();
        sessionData.clear();
        GalveNexZhengWuConstant.SESSION = "";
        logger.debug(TAG,"删除Session缓存文件"+getSessionKey());
        EncryptedConfigFile encryptedConfigFile = new EncryptedConfigFile(getSessionKey());
        encryptedConfigFile.delete();
    }    
    
    // 临时数据隔离存储
    public void putProperty(String key,String value) {
    	this.sessionData.put(key, value);
    }
    // 临时数据隔离存储
    public void putPropertyAll(Map<String, String> m) {
    	this.sessionData.putAll(m);
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLoginOriginData(JSONObject loginOriginData) {
        this.loginOriginData = loginOriginData;
    }

    public void setLoginSecurityLevel(LoginSecurityLevel loginSecurityLevel) {
        this.loginSecurityLevel = loginSecurityLevel;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSecurityCode(int securityCode) {
		this.securityCode = securityCode;
	}

	/**
	 * Replaces the map reference itself, so the caller's map becomes the session's storage.
	 */
	public void setSessionData(HashMap<String, String> sessionData) {
        this.sessionData = sessionData;
    }

    public void setSgasession(String sgasession) {
        this.sgasession = sgasession;
    }

    public void setTimeOutSeconds(int timeOutSeconds) {
        this.timeOutSeconds = timeOutSeconds;
    }

    /**
     * Key names for values in the user or login data. No method here reads them.
     */
    public static final String HEADPIC          = "headPic";
    public static final String USERTYPE         = "userType";
    public static final String IDENTLEVEL       = "identLevel";
    public static final String LOGINFLAG 		= "loginFlag";
    
    /**
     * 转变为Json字符串
     */
    public String toJsonString() {
        // securityCode is not written, so it is not restored by fromJsonString.
        JSONObject jo = new JSONObject();
        jo.put("pid", pid);
        jo.put("sessionId", sgasession);
        jo.put("loginTime", loginTime);
        jo.put("loginSuccess", loginSuccess);
        jo.put("lastActiveTime", lastActiveTime);
        jo.put("timeOutSeconds", timeOutSeconds);
        // sessionData is stored as a JSON text string, not as a nested object.
        jo.put("sessionData", JSON.toJSONString(sessionData));
        jo.put("loginOriginData", loginOriginData);
        // toString on these enums gives the constant name, which fromJsonString maps back to the
        // same constant.
        jo.put("loginType", loginType.toString());
        jo.put("loginSecurityLevel", loginSecurityLevel.toString());
        return jo.toJSONString();
    }    
}
