/*
 * Persists app-wide settings as typed key-value pairs through the read and write helpers inherited
 * from BaseSetting, one storage key per value. Most members are paired setters and getters that
 * share a key constant and pass a fixed fallback, usually null, "", 0 or false, so a getter called
 * before its setter returns that fallback. Two notification builder objects are flattened into one
 * key per field and rebuilt from the same keys, so each save method and its get method must list
 * identical keys. Server addresses move between SystemParamsConfig's static arrays and storage,
 * and smiley resource ids are stored as one space-separated string that restoreSmileyResources
 * parses before initialising SmileyManager.
 */
package com.obvalin.teatalk.settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.manager.SmileyManager;
import com.obvalin.teatalkavsdk.NotificationBuilder;
import com.obvalin.teatalkavsdk.SocialNotificationBuilder;

/**
 * Holds only the storage key names; all stored state lives in BaseSetting, so each call reads or
 * writes through it rather than caching a value in a field.
 */
public class CommonSetting extends BaseSetting
{
	/**
	 * Each key constant's string is the name the value is stored under, so changing a string
	 * leaves values written under the old name unread by these getters.
	 */
	private static final String LAST_DIALER_NUMBER = "LAST_DIALER_NUMBER";
	private static final String CURRENT_VERSION = "CURRENT_VERSION";
	private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	private static final String DOWNLOAD_DETAIL_URL = "DOWNLOAD_DETAIL_URL";
	private static final String LAST_GET_SMS_BASE_TIME = "LAST_GET_SMS_BASE_TIME";
	private static final String LAST_GET_REGISTER_SMS_TIME = "LAST_GET_REGISTER_SMS_TIME";
	private static final String SMS_SERVER_NUMBER = "SMS_SERVER_NUMBER";
	private static final String DOMAIN = "DOMAIN";
    private static final String CURRENT_REGION_VERSION = "CURRENT_REGION_VERSION";
    /**
     * The stored key is spelled exactly as this string, and getRegisterSMSMobile and
     * setRegisterSMSMobile both go through this constant, so they stay matched.
     */
    private static final String REIGSTER_GET_SMS_MOBILE = "REIGSTER_GET_SMS_MOBILE";

    private static final String COUNTRY_CODE = "COUNTRY_CODE";
    private static final String REGISTER_SMS_REGION = "REGISTER_SMS_REGION";
    private static final String REGISTER_SMS_REGION_ABBR = "REGISTER_SMS_REGION_ABBR";

    private static final String LAST_LOCATION_LONGITUDE = "LAST_LOCATION_LONGITUDE";
    private static final String LAST_LOCATION_LATITUDE = "LAST_LOCATION_LATITUDE";
    private static final String CURRENT_LANGUAGE_INDEX = "CURRENT_LANGUAGE_INDEX";
    private static final String CRASH_URL = "CRASH_URL";
    private final static String READ_GUIDE = "READ_GUIDE";
    private final static String INVITE_URL = "INVITE_URL";
	private final static String DETAIL_URL = "DETAIL_URL";
	private final static String SHORTCUT_BUILDED = "SHORTCUT_BUILDED";
	private final static String PWD_PATTERN = "PWD_PATTERN";
	private final static String PUBLIC_TOKEN_URL = "PUBLIC_TOKEN_URL";
	private final static String PUBLIC_PLATFORM_LIST_URL = "PUBLIC_PLATFORM_LIST_URL";
	private final static String CHANNEL_URL = "CHANNEL_URL";
	private final static String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	private final static String KICK_OFF_WARNING = "KICK_OFF_WARNING";
	private final static String LOG_OFF_ERROR_MSG = "LOG_OFF_ERROR_MSG";
	private final static String IS_SHOW_LOG_OFF_ERROR_MSG = "IS_SHOW_LOG_OFF_ERROR_MSG";
	private final static String PC_UPLOAD_CONTACT = "PC_UPLOAD_CONTACT";
	private final static String CONTACT_VIEW_ITEM_FILE_NAME = "CONTACT_VIEW_ITEM_FILE_NAME";
	private final static String FORCE_UPGRADE_ERROR_MSG = "FORCE_UPGRADE_ERROR_MSG";
	private final static String IS_SHOW_FORCE_UPGRADE_ERROR_MSG = "IS_SHOW_FORCE_UPGRADE_ERROR_MSG";
	private final static String FORCE_UPGRADE_DOWNLOAD_URL = "FORCE_UPGRADE_DOWNLOAD_URL";
	private final static String PUBLIC_PLATFORM_HISTORY_MESSAGE_URL = "PUBLIC_PLATFORM_HISTORY_MESSAGE_URL";
	private final static String BASE_QR_URL = "BASE_QR_URL";
	private final static String APP_CENTER_URL = "APP_CENTER_URL";
	private final static String GROUPAUTHORIZE_WEBPAGE_URL = "GROUPAUTHORIZE_WEBPAGE_URL";
	private final static String SERVER_IPENDPOINT = "SERVER_IPENDPOINT";
	private final static String GROUPHISTORY_WEBPAGE_URL = "GROUPHISTORY_WEBPAGE_URL";
	private final static String AUTHORIZED_WEBPAGE_URL = "AUTHORIZED_WEBPAGE_URL";
	/**
	 * The constant name and its stored string differ; the position is saved under
	 * "DIALPAD_SETTING".
	 */
	private final static String DIALPAD_POSITION = "DIALPAD_SETTING";
	private final static String SIM_SERIAL_NUMBER = "SIM_SERIAL_NUMBER";
	private final static String NAV_STATUS = "NAV_STATUS";
    private final static String FAQ_URL = "FAQ_URL";
    private final static String AGREEMENT_URL = "AGREEMENT_URL";
    private final static String FIRST_TIME_ENTER_APP = "FIRST_TIME_ENTER_APP";
    private final static String THEME_BACKGROUND_COLOR = "THEME_BACKGROUND_COLOR";
    private final static String THEME_TEXT_COLOR = "THEME_TEXT_COLOR";
    private final static String EMOTICON_LIST_VERSION = "EMOTICON_LIST_VERSION";
    private final static String LAST_EMOTICON_LIST_VERSION_TIME = "LAST_EMOTICON_LIST_VERSION_TIME";
    /**
     * Forwards the context and Uri unchanged to BaseSetting; this class adds no state of its own.
     */
    public CommonSetting(Context ctx, Uri s)
	{
		super(ctx, s);
	}

    /**
     * Writes every field of n under a key formed as "NotificationBuilder." plus the field name, so
     * n must not be null. Any field added here also needs a matching read in
     * getNotificationBuilder, or the value is saved but never restored.
     */
    public void saveNotificationBuilder(NotificationBuilder n)
	{
		writeStringValue("NotificationBuilder.mLaunchIntentFilter", n.mLaunchIntentFilter);
		writeStringValue("NotificationBuilder.mLaunchClassName", n.mLaunchClassName);
		writeIntValue("NotificationBuilder.mResAppName", n.mResAppName);
		writeIntValue("NotificationBuilder.mResAppIcon", n.mResAppIcon);
		writeIntValue("NotificationBuilder.mResTickerText", n.mResTickerText);
		writeIntValue("NotificationBuilder.mResContentText", n.mResContentText);
		writeIntValue("NotificationBuilder.mResTypeFile", n.mResTypeFile);
		writeIntValue("NotificationBuilder.mResTypeImage", n.mResTypeImage);
		writeIntValue("NotificationBuilder.mResTypeLocation", n.mResTypeLocation);
		writeIntValue("NotificationBuilder.mResTypeVideo", n.mResTypeVideo);
		writeIntValue("NotificationBuilder.mResTypeVoice", n.mResTypeVoice);
		writeIntValue("NotificationBuilder.mResTypeUserDefinedText", n.mResTypeUserDefinedText);
		writeIntValue("NotificationBuilder.mResTypeUserDefinedFile", n.mResTypeUserDefinedFile);
		writeIntValue("NotificationBuilder.mResTypeEmotion", n.mResTypeEmotion);
		writeIntValue("NotificationBuilder.mResTypeRichText", n.mResTypeRichText);
		writeIntValue("NotificationBuilder.mResGroupChatJoin", n.mResGroupChatJoin);
		writeIntValue("NotificationBuilder.mResGroupChatQRCodeJoin", n.mResGroupChatQRCodeJoin);
		writeIntValue("NotificationBuilder.mResGroupChatRemove", n.mResGroupChatRemove);
		writeIntValue("NotificationBuilder.mResGroupForcedUpdatesNote", n.mResGroupForcedUpdatesNote);
		writeIntValue("NotificationBuilder.mResGroupForceLogoutComment", n.mResGroupForceLogoutComment);
		writeIntValue("NotificationBuilder.mResGroupGroupName", n.mResGroupGroupName);
		writeIntValue("NotificationBuilder.mImageText", n.mImageText);
		writeIntValue("NotificationBuilder.mEmailTips", n.mEmailTips);
		writeIntValue("NotificationBuilder.mGroupCreaterChange", n.mGroupCreaterChange);
        writeIntValue("NotificationBuilder.mResGroupChatExit", n.mResGroupChatExit);
        writeIntValue("NotificationBuilder.mOrganizeChatJoin", n.mOrganizeChatJoin);
        writeIntValue("NotificationBuilder.mOrganizeChatQRCodeJoin", n.mOrganizeChatQRCodeJoin);
        writeIntValue("NotificationBuilder.mOrganizeChatRemove", n.mOrganizeChatRemove);
        writeIntValue("NotificationBuilder.mOrganizeForcedUpdatesNote", n.mOrganizeForcedUpdatesNote);
        writeIntValue("NotificationBuilder.mOrganizeForceLogoutComment", n.mOrganizeForceLogoutComment);
        writeIntValue("NotificationBuilder.mOrganizeName", n.mOrganizeName);
        writeIntValue("NotificationBuilder.mOrganizeCreaterChange", n.mOrganizeCreaterChange);
        writeIntValue("NotificationBuilder.mOrganizeChatExit", n.mOrganizeChatExit);
		// mresTypeSmiley is read back in getNotificationBuilder by direct assignment rather than
		// through the constructor call.
		writeIntValue("NotificationBuilder.mresTypeSmiley", n.mresTypeSmiley);
	}

	public NotificationBuilder getNotificationBuilder()
	{
		// Arguments are positional, so their order must follow the NotificationBuilder
		// constructor's parameter order; swapping two resource ids would compile and silently mix
		// up notification texts. With nothing saved, the builder gets empty strings and resource
		// id 0 for every field.
		NotificationBuilder nb = new NotificationBuilder(
				getStringValue("NotificationBuilder.mLaunchIntentFilter", ""),
				getStringValue("NotificationBuilder.mLaunchClassName", ""),
				getIntValue("NotificationBuilder.mResAppName", 0),
				getIntValue("NotificationBuilder.mResAppIcon", 0),
				getIntValue("NotificationBuilder.mResTickerText", 0),
				getIntValue("NotificationBuilder.mResContentText", 0),
				getIntValue("NotificationBuilder.mResTypeFile", 0),
				getIntValue("NotificationBuilder.mResTypeImage", 0),
				getIntValue("NotificationBuilder.mResTypeLocation", 0),
				getIntValue("NotificationBuilder.mResTypeVideo", 0),
				getIntValue("NotificationBuilder.mResTypeVoice", 0),
												getIntValue("NotificationBuilder.mResTypeUserDefinedText", 0),
												getIntValue("NotificationBuilder.mResTypeUserDefinedFile", 0),
												getIntValue("NotificationBuilder.mResTypeEmotion", 0),
												getIntValue("NotificationBuilder.mResTypeRichText", 0),
												getIntValue("NotificationBuilder.mResGroupChatJoin", 0),
												getIntValue("NotificationBuilder.mResGroupChatQRCodeJoin", 0),
												getIntValue("NotificationBuilder.mResGroupChatRemove", 0),
												getIntValue("NotificationBuilder.mResGroupForcedUpdatesNote", 0),
												getIntValue("NotificationBuilder.mResGroupForceLogoutComment", 0),
                getIntValue("NotificationBuilder.mResGroupGroupName", 0),
                getIntValue("NotificationBuilder.mImageText", 0),
                getIntValue("NotificationBuilder.mEmailTips", 0),
                getIntValue("NotificationBuilder.mGroupCreaterChange", 0),
                getIntValue("NotificationBuilder.mResGroupChatExit", 0),
                getIntValue("NotificationBuilder.mOrganizeChatJoin", 0),
                getIntValue("NotificationBuilder.mOrganizeChatQRCodeJoin", 0),
                getIntValue("NotificationBuilder.mOrganizeChatRemove", 0),
                getIntValue("NotificationBuilder.mOrganizeForcedUpdatesNote", 0),
                getIntValue("NotificationBuilder.mOrganizeForceLogoutComment", 0),
                        getIntValue("NotificationBuilder.mOrganizeName", 0),
                        getIntValue("NotificationBuilder.mOrganizeCreaterChange", 0),
                getIntValue("NotificationBuilder.mOrganizeChatExit", 0));
				// Assigned after construction because the constructor call above takes no value
				// for this field; it falls back to 0 when never saved.
				nb.mresTypeSmiley = getIntValue("NotificationBuilder.mresTypeSmiley", 0);
		// Logs the restored launch intent filter, which is an empty string if
		// saveNotificationBuilder has not yet run.
		Trace.T(nb.mLaunchIntentFilter);

		return nb;
	}

	/**
	 * Same flattening scheme as saveNotificationBuilder, using the "SocialNotificationBuilder."
	 * prefix so the two builders' identically named fields, such as mResAppName, keep separate
	 * keys.
	 */
	public void saveSocialNotificationBuilder(SocialNotificationBuilder n)
	{
		writeStringValue("SocialNotificationBuilder.mLaunchIntentFilter", n.mLaunchIntentFilter);
		writeStringValue("SocialNotificationBuilder.mLaunchClassName", n.mLaunchClassName);
		writeIntValue("SocialNotificationBuilder.mResAppName", n.mResAppName);
		writeIntValue("SocialNotificationBuilder.mResAppIcon", n.mResAppIcon);
		writeIntValue("SocialNotificationBuilder.mResSocialFriendsText", n.mResSocialFriendsText);
		writeIntValue("SocialNotificationBuilder.mResSocialRequestAddFrientText", n.mResSocialRequestAddFrientText);
		writeIntValue("SocialNotificationBuilder.mResSocialAcceptRequestText", n.mResSocialAcceptRequestText);
		writeIntValue("SocialNotificationBuilder.mResSocialText", n.mResSocialText);
		writeIntValue("SocialNotificationBuilder.mResARepliedToB", n.mResARepliedToB);
		writeIntValue("SocialNotificationBuilder.mResARepliedToYou", n.mResARepliedToYou);
		writeIntValue("SocialNotificationBuilder.mResACommentedToB", n.mResACommentedToB);
		writeIntValue("SocialNotificationBuilder.mResACommentedToYou", n.mResACommentedToYou);
		writeIntValue("SocialNotificationBuilder.mResALikedToB", n.mResALikedToB);
		writeIntValue("SocialNotificationBuilder.mResALikedToYou", n.mResALikedToYou);
		writeIntValue("SocialNotificationBuilder.mResMentionedYou", n.mResMentionedYou);
	}

	public SocialNotificationBuilder getSocialNotificationBuilder()
	{
		// Positional arguments again; their order must match the SocialNotificationBuilder
		// constructor, and unsaved fields come back as "" or 0.
		SocialNotificationBuilder nb = new SocialNotificationBuilder(
				getStringValue("SocialNotificationBuilder.mLaunchIntentFilter", ""),
				getStringValue("SocialNotificationBuilder.mLaunchClassName", ""),
				getIntValue("SocialNotificationBuilder.mResAppName", 0),
				getIntValue("SocialNotificationBuilder.mResAppIcon", 0),
				getIntValue("SocialNotificationBuilder.mResSocialFriendsText", 0),
				getIntValue("SocialNotificationBuilder.mResSocialRequestAddFrientText", 0),
				getIntValue("SocialNotificationBuilder.mResSocialAcceptRequestText", 0),
				getIntValue("SocialNotificationBuilder.mResSocialText", 0),
				getIntValue("SocialNotificationBuilder.mResARepliedToB", 0),
				getIntValue("SocialNotificationBuilder.mResARepliedToYou", 0),
				getIntValue("SocialNotificationBuilder.mResACommentedToB", 0),
				getIntValue("SocialNotificationBuilder.mResACommentedToYou", 0),
				getIntValue("SocialNotificationBuilder.mResALikedToB", 0),
				getIntValue("SocialNotificationBuilder.mResALikedToYou", 0),
				getIntValue("SocialNotificationBuilder.mResMentionedYou", 0));
		Trace.T(nb.mLaunchIntentFilter);
		return nb;
	}

	/**
	 * Keeps one entry per uid by appending it to the key, so uid 42 is stored under
	 * "NotificationCenter:42" and different users never overwrite each other.
	 */
	public void saveNotificationCenter(String content, int uid)
	{
		writeStringValue("NotificationCenter:" + uid, content);
	}

	public String getNotificationCenter(int uid)
	{
		// Passes "" as the fallback, so callers can test for an absent entry by checking for an
		// empty string.
		return getStringValue("NotificationCenter:" + uid, "");
	}
    public void setAppCenterUrl(String url)
    {
        writeStringValue(APP_CENTER_URL, url);
    }

    public String getAppCenterUrl()
    {
        // URL getters in this class pass null as the fallback, so callers must check for null
        // before using the result.
        return getStringValue(APP_CENTER_URL, null);
    }
	public void setBaseQRUrl(String url)
	{
		writeStringValue(BASE_QR_URL, url);
	}

	public String getBaseQRUrl()
	{
		return getStringValue(BASE_QR_URL, null);
	}
	public void setFAQUrl(String url)
	{
		writeStringValue(FAQ_URL, url);
	}

	public String getFAQUrl()
	{
		return getStringValue(FAQ_URL, null);
	}
	public void setForceUpgradeDownloadUrl(String url)
	{
		writeStringValue(FORCE_UPGRADE_DOWNLOAD_URL, url);
	}

	public String getForceUpgradeDownloadUrl()
	{
		return getStringValue(FORCE_UPGRADE_DOWNLOAD_URL, null);
	}
	public void setInviteUrl(String url)
    {
        writeStringValue(INVITE_URL, url);
    }

    public String getInviteUrl()
    {
        return getStringValue(INVITE_URL, null);
    }
	public void setDetailUrl(String url)
	{
		writeStringValue(DETAIL_URL, url);
	}

	public String getDetailURL()
	{
		return getStringValue(DETAIL_URL, null);
	}
	
    public void setAgreementUrl(String url)
    {
        writeStringValue(AGREEMENT_URL, url);
    }

    public String getAgreementUrl()
    {
        return getStringValue(AGREEMENT_URL, null);
    }


    public void setForceUpgradeErrorMsg(String errorMsg)
	{
		writeStringValue(FORCE_UPGRADE_ERROR_MSG, errorMsg);
	}

	public String getForceUpgradeErrorMsg()
	{
		return getStringValue(FORCE_UPGRADE_ERROR_MSG, null);
	}

	public void setIsShowForceUpgradeErrorMsg(boolean isShow)
	{
		writeBooleanValue(IS_SHOW_FORCE_UPGRADE_ERROR_MSG, isShow);
	}

	/**
	 * Passes false as the fallback, so a warning counts as not shown until
	 * setIsShowForceUpgradeErrorMsg(true) has been called.
	 */
	public boolean getIsShowForceUpgradeErrorMsg()
	{
		return getBooleanValue(IS_SHOW_FORCE_UPGRADE_ERROR_MSG, false);
	}

	public void setLogOffErrorMsg(String errorMsg)
	{
		writeStringValue(LOG_OFF_ERROR_MSG, errorMsg);
	}

	public String getLogOffErrorMsg()
	{
		return getStringValue(LOG_OFF_ERROR_MSG, null);
	}

	public void setIsShowLogOffErrorMsg(boolean isShow)
	{
		writeBooleanValue(IS_SHOW_LOG_OFF_ERROR_MSG, isShow);
	}

	public boolean getIsShowLogOffErrorMsg()
	{
		// Passes false as the fallback, so the log-off message counts as not shown unless
		// setIsShowLogOffErrorMsg(true) was stored.
		return getBooleanValue(IS_SHOW_LOG_OFF_ERROR_MSG, false);
	}
    /**
     * Saves only the entry for the current environment, selected by SystemParamsConfig.env_key;
     * entries for other environments are not saved.
     */
    public void saveServerAddr()
    {
        writeStringValue("NAVServer", SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
        writeStringValue("ACPServer", SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
    }
    /**
     * Copies the saved addresses back into the current environment's slot of the static arrays, so
     * it affects every later reader of SystemParamsConfig in the process.
     */
    public void restoreServerAddr()
    {
        // The "" fallback lets the length checks below detect a missing value without a null
        // check.
        String navServer = getStringValue("NAVServer", "");
        String acpServer = getStringValue("ACPServer", "");
        // Both addresses must be present before either is written; if only NAVServer was stored,
        // both arrays keep their current values rather than ending up with one restored entry and
        // one default.
        if (navServer.length() != 0 && acpServer.length() != 0)
        {
            SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key] = navServer;
            SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key] = acpServer;
        }
    }
    /**
     * Joins the ids with a trailing space after each one, so [5, 7] is stored as "5 7 "; an empty
     * array stores "", which restoreSmileyResources treats as nothing saved.
     */
    public void saveSmileyResources(int[] imgs, int patterns)
    {
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < imgs.length; ++i)
        {
            v.append(imgs[i]);
            v.append(" ");
        }
        writeStringValue("SmileyImgs", v.toString());
        writeIntValue("SmileyPatterns", patterns);
    }

    /**
     * Returns true only after SmileyManager has been initialised from the saved data; it returns
     * false when no id string was saved or when the stored pattern count is 0.
     */
    public boolean restoreSmileyResources()
    {
        String values = getStringValue("SmileyImgs", null);
        // TextUtils.isEmpty covers both the null fallback and an empty saved string.
        if (TextUtils.isEmpty(values))
        {
            return false;
        }
        // String.split drops trailing empty strings, so the trailing space from
        // saveSmileyResources does not produce an extra element: "5 7 " splits into ["5", "7"].
        String[] parts = values.split(" ");
        int[] imgs = new int[parts.length];
        for (int i = 0; i < parts.length; ++i)
        {
            // Integer.parseInt throws NumberFormatException on any part that is not a plain
            // integer, and the exception leaves this method before the pattern check below.
            imgs[i] = Integer.parseInt(parts[i]);
        }
        int patterns = getIntValue("SmileyPatterns", 0);
        // The ids are parsed before this check, so a pattern count of 0 discards them and returns
        // false without touching SmileyManager.
        if (patterns == 0)
        {
            return false;
        }
        Trace.T("restore smileys");
        // init runs before init_out_resources, and it receives the application context from
        // CoreContext rather than the context this setting was built with.
        SmileyManager.getInstance().init(CoreContext.getInstance().getContext());
        SmileyManager.getInstance().init_out_resources(imgs, patterns, 0, 0);
        return true;
    }
	public void setGroupHistoryMsgUrl(String groupHistoryMsgUrl)
    {
        writeStringValue(GROUPHISTORY_WEBPAGE_URL, groupHistoryMsgUrl);
    }

    public String getGroupHistoryMsgUrl()
    {
        return getStringValue(GROUPHISTORY_WEBPAGE_URL, null);
    }
    public void setWebPageAuthorizedUrl(String webPageAuthorizedUrl)
    {
        writeStringValue(AUTHORIZED_WEBPAGE_URL, webPageAuthorizedUrl);
    }
	
    public String getWebPageAuthorizedUrl()
    {
        return getStringValue(AUTHORIZED_WEBPAGE_URL, null);
    }
	public void setGroupAuthorizedUrl(String groupAuthorizedUrl)
    {
        writeStringValue(GROUPAUTHORIZE_WEBPAGE_URL, groupAuthorizedUrl);
    }

    public String getGroupAuthorizedUrl()
    {
        return getStringValue(GROUPAUTHORIZE_WEBPAGE_URL, null);
    }
	
    public void setPublicMessageHistoryUrl(String url)
    {
        writeStringValue(PUBLIC_PLATFORM_HISTORY_MESSAGE_URL, url);
    }

    public String getPublicMessageHistoryUrl()
    {
        return getStringValue(PUBLIC_PLATFORM_HISTORY_MESSAGE_URL, null);
    }
	
    public void setPublicPlatformListUrl(String list)
    {
        writeStringValue(PUBLIC_PLATFORM_LIST_URL, list);
    }

    public String getPublicPlatformListUrl()
    {
        return getStringValue(PUBLIC_PLATFORM_LIST_URL, null);
    }

    public void setPublicTokenUrl(String token)
    {
        writeStringValue(PUBLIC_TOKEN_URL, token);
    }

    public String getPublicTokenUrl()
    {
        return getStringValue(PUBLIC_TOKEN_URL, null);
    }
	
	public void setChannelUrl(String channel)
    {
        writeStringValue(CHANNEL_URL, channel);
    }

    public String getChannelUrl()
    {
        return getStringValue(CHANNEL_URL, null);
    }
    /**
     * Coordinates are stored as doubles; the getters pass 0 as the fallback, so an unset location
     * reads as latitude 0, longitude 0 and cannot be told apart from a stored zero.
     */
    public void setLastLocationLongitude(double longitude)
    {
        writeDoubleValue(LAST_LOCATION_LONGITUDE, longitude);
    }

    public double getLastLocationLongitude()
    {
        return getDoubleValue(LAST_LOCATION_LONGITUDE, 0);
    }

    public void setLastLocationLatitude(double latitude)
    {
        writeDoubleValue(LAST_LOCATION_LATITUDE, latitude);
    }

    public double getLastLocationLatitude()
    {
        return getDoubleValue(LAST_LOCATION_LATITUDE, 0);
    }

    public byte getNavStatus()
    {
        // Stored as an int and narrowed back to a byte; setNavStatus widens the byte, so every
        // byte value round-trips unchanged, for example -3 is stored as -3 and read back as (byte)
        // -3.
        return (byte)getIntValue(NAV_STATUS, 0);
    }

    public void setNavStatus(byte navStatus)
    {
        writeIntValue(NAV_STATUS, navStatus);
    }

    /**
     * The setter and getter names differ, but both use SMS_SERVER_NUMBER, so they read and write
     * the same entry.
     */
    public void setSMSServiceNumber(String number)
    {
    	writeStringValue(SMS_SERVER_NUMBER, number);
    }
    
    public String getSMSServerNumber()
    {
    	 // Falls back to "" rather than null, unlike most string getters here.
    	 return getStringValue(SMS_SERVER_NUMBER, "");
    }
    
    /**
     * The version is kept as an opaque string; getCurrentVersion returns null until it is set.
     */
    public void setCurrentVersion(String version) {
	writeStringValue(CURRENT_VERSION, version);
    }

    public String getCurrentVersion() {
	return getStringValue(CURRENT_VERSION, null);
    }

    public void setDownloadUrl(String url) {
	writeStringValue(DOWNLOAD_URL, url);
    }

    public void setDownloadDetailUrl(String url) {
	writeStringValue(DOWNLOAD_DETAIL_URL, url);
    }

    public String getDownloadDetailUrl() {
	return getStringValue(DOWNLOAD_DETAIL_URL, null);
    }

    public String getDownloadURL() {
	return getStringValue(DOWNLOAD_URL, null);
    }
    
    /**
     * The login time is stored as a long; getLastLoginTime returns 0 when it was never set.
     */
    public void setLastLoginTime(long lastLoginTime)
    {
    	writeLongValue(LAST_LOGIN_TIME, lastLoginTime);
    }
    
    public long getLastLoginTime()
    {
    	return getLongValue(LAST_LOGIN_TIME, 0);
    }
    
    
    public void setSimSerialNumber(String simSerialNumber)
    {
    	writeStringValue(SIM_SERIAL_NUMBER, simSerialNumber);
    }
    
    public String getSimSerialNumber()
    {
    	return getStringValue(SIM_SERIAL_NUMBER, null);
    }
    
    public void setLastDialerNumber(String calleer) {
	writeStringValue(LAST_DIALER_NUMBER, calleer);
    }

    public String getLastDialerNumber() {
	return getStringValue(LAST_DIALER_NUMBER, null);
    }

    public void setPwdPattern(String patternaa)
    {
        writeStringValue(PWD_PATTERN, patternaa);
    }

    public String getPwdPattern()
    {
        return getStringValue(PWD_PATTERN, null);
    }
    public void setKickoffWarning(String warningMsg)
    {
    	writeStringValue(KICK_OFF_WARNING, warningMsg);
    }

    public String getKickoffWarning()
    {
        return getStringValue(KICK_OFF_WARNING, null);
    }
	public void setCrashUrl(String url) {
	writeStringValue(CRASH_URL, url);
    }

    public String getCrashUrl() {
	return getStringValue(CRASH_URL, null);
    }
	public void setShortcutBuilded(boolean builded)
    {
        writeBooleanValue(SHORTCUT_BUILDED, builded);
    }

    public boolean isShortcutBuilded()
    {
        return getBooleanValue(SHORTCUT_BUILDED, false);
    }
	public void setReadGuide(boolean b)
    {
        writeBooleanValue(READ_GUIDE, b);
    }

    public boolean isReadGuide()
    {
        return getBooleanValue(READ_GUIDE, false);
    }

    
    /**
     * Uses the caller's defaultFilter as the fallback, so the value returned before
     * setContactFilter runs depends on the caller.
     */
    public int getContactFilter(int defaultFilter)
    {
    	return getIntValue("contact_filter", defaultFilter);
    }
    
    public void setContactFilter(int filter)
    {
    	writeIntValue("contact_filter", filter);
    }
    
    /**
     * Stored under the literal key "channelID"; getChannelID falls back to "".
     */
    public void writeChannelID(String v) 
    {
    	writeStringValue("channelID", v);
    }
    
    public String getChannelID() 
    {
    	return getStringValue("channelID", "");
    }
    
    public void setRegionAbbr(String aa){
        writeStringValue(REGISTER_SMS_REGION_ABBR, aa);
    }

    public String getRegionAbbr(){
        return getStringValue(REGISTER_SMS_REGION_ABBR, null);
    }

    public void setRegisterSMSMobile(String num)
    {
    	writeStringValue(REIGSTER_GET_SMS_MOBILE, num);
    }
    
    public String getRegisterSMSMobile()
    {
    	return getStringValue(REIGSTER_GET_SMS_MOBILE, null);
    }

    public void setCountryCode(String countryCode){
        writeStringValue(COUNTRY_CODE, countryCode);
    }

    public String getCountryCode(){
        return getStringValue( COUNTRY_CODE, null);
    }

    /**
     * The language index falls back to 0 when none is stored.
     */
    public void setLanguageIndex(int index){
        writeIntValue(CURRENT_LANGUAGE_INDEX, index);
    }

    public int getLanguageIndex(){
        return getIntValue( CURRENT_LANGUAGE_INDEX , 0);
    }
    /**
     * Both SMS timestamps are stored as longs and read back with 0 as the fallback, so 0 means
     * never recorded.
     */
    public void setLastSmsBaseTime(long time){
        writeLongValue(LAST_GET_SMS_BASE_TIME, time);
    }
    public long getLastSmsBaseTime(){
        return getLongValue(LAST_GET_SMS_BASE_TIME, 0);
    }    
    public void setLastGetRegisterSmsTime(long time){
        writeLongValue(LAST_GET_REGISTER_SMS_TIME, time);
    }
    public long getLastGetRegisterSmsTime(){
        return getLongValue(LAST_GET_REGISTER_SMS_TIME, 0);
    }

    /**
     * The region version falls back to 0 when never set.
     */
    public void setCurrentRegionVersion(long regionVersion){
        writeLongValue(CURRENT_REGION_VERSION, regionVersion);
    }
    
    public long getCurrentRegionVersion(){
        return getLongValue(CURRENT_REGION_VERSION, 0);
    }

    public void setDomain(String domain){
        // Uses the literal "DOMAIN", which equals the DOMAIN constant's value, so both names refer
        // to the same stored entry.
        writeStringValue("DOMAIN", domain);
    }
    
    public String getDomain(){
        return getStringValue("DOMAIN", null);
    }

    public void setBlinkDomain(String blinkDomain){
        writeStringValue("BlinkDomain", blinkDomain);
    }
    
    /**
     * Falls back to "" rather than null, unlike getDomain.
     */
    public String getBlinkDomain(){
        return getStringValue("BlinkDomain", ""); 
    } 

    public void writeLoginKey(String loginKey) {
	// The login key is stored as a plain string under "LoginKey"; getLoginKey falls back to "".
	writeStringValue("LoginKey", loginKey);
	}

	public String getLoginKey() {
	return getStringValue("LoginKey", "");
	} 

	/**
	 * Stored under the key spelled "oppenID"; getOppenID reads the same key and falls back to "".
	 */
	public void writeOppenID(String v) {
	writeStringValue("oppenID", v);
	}

	public String getOppenID() {
	return getStringValue("oppenID", "");
    }

	public void setSessionId(String s) {
	writeStringValue("session_id", s);
	}

	public String getSessionId() {
	// Falls back to null, so a missing session id reads differently from the "" that getLoginKey
	// and getOppenID return.
	return getStringValue("session_id", null);
	}

    /**
     * Falls back to 0, so an unread count that was never stored reads as zero.
     */
    public int getSessionUnreadCount()
    {
        return getIntValue("unread_count", 0);
    }

    public void setSessionUnreadCount(int unread_count)
    {
        writeIntValue("unread_count", unread_count);

    }
	
    public void setContactItemViewFileName(String name)
    {
        writeStringValue(CONTACT_VIEW_ITEM_FILE_NAME, name);
    }

    public String getContactItemViewFileName()
    {
        return getStringValue(CONTACT_VIEW_ITEM_FILE_NAME, null);
    }
	
	public void setServerIpEndPoint(String enIpEndPoint)
	{
		writeStringValue(SERVER_IPENDPOINT, enIpEndPoint);
	}
	
	public String getServerIpEndPoint()
	{
        // Falls back to SystemParamsConfig.DEAULT_SERVER_IPENDPOINT instead of null, so callers
        // get the configured default endpoint until one is stored.
        return getStringValue(SERVER_IPENDPOINT, SystemParamsConfig.DEAULT_SERVER_IPENDPOINT);
		
	}
    
    public void setPCUploadContact(boolean b)
    {
    	writeBooleanValue(PC_UPLOAD_CONTACT, b);
    }
    /**
     * The position is stored as an int under "DIALPAD_SETTING" and read back with 0 as the
     * fallback.
     */
    public void setDialpadPosition(int v)
    {
        writeIntValue(DIALPAD_POSITION, v);
    }

    public int getDialpadPosition()
    {
        return getIntValue(DIALPAD_POSITION, 0);
    }


    public boolean getPCUploadContact()
    {
    	// Falls back to false when the PC upload flag was never stored.
    	return getBooleanValue(PC_UPLOAD_CONTACT, false);
    }

    /**
     * Stored under literal keys rather than constants; both getters return null until a value is
     * set.
     */
    public void setNewEnterprisePortraitUrl(String newEnterprisePortraitUrl)
    {
        writeStringValue("NewEnterprisePortraitUrl", newEnterprisePortraitUrl);
    }

    public String getNewEnterprisePortraitUrl()
    {
        return getStringValue("NewEnterprisePortraitUrl", null);
    }

    public void setNewEnterpriseUrl(String newEnterpriseUrl)
    {
        writeStringValue("NewEnterpriseUrl", newEnterpriseUrl);
    }

    public String getNewEnterpriseUrl()
    {
        return getStringValue("NewEnterpriseUrl", null);
    }

    public boolean getFirstTimeEnterApp()
    {
        // The only boolean getter here that falls back to true, so the app counts as entered for
        // the first time until setFirstTimeEnterApp has run.
        return getBooleanValue(FIRST_TIME_ENTER_APP, true);
    }

    /**
     * Takes no argument and always writes false; no method in this class writes true back to this
     * key.
     */
    public void setFirstTimeEnterApp()
    {
        writeBooleanValue(FIRST_TIME_ENTER_APP, false);
    }

    /**
     * Colors are stored as ints under the theme key constants.
     */
    public void setThemeBackgroundColor(int color)
    {
        writeIntValue(this.THEME_BACKGROUND_COLOR, color);
    }

    public void setThemeTextColor(int color)
    {
        writeIntValue(this.THEME_TEXT_COLOR, color);
    }

    /**
     * Also stores the current wall-clock time in milliseconds, so every version update also
     * updates the time returned by getLastEmoticonListVersionTime.
     */
    public void setEmoticonListVersion(long version)
    {
        writeLongValue(EMOTICON_LIST_VERSION, version);
        writeLongValue(LAST_EMOTICON_LIST_VERSION_TIME, System.currentTimeMillis());
    }

    public long getEmoticonListVersion()
    {
        return getLongValue(EMOTICON_LIST_VERSION, 0);
    }

    public long getLastEmoticonListVersionTime()
    {
        // Returns 0 until setEmoticonListVersion has run at least once, because the time is only
        // written there.
        return getLongValue(LAST_EMOTICON_LIST_VERSION_TIME, 0);
    }
}
