package com.obvalin.teatalk.settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalin.teatalkavsdk.SDKProfile;

/**
 * Typed getters and setters for per-user values, each backed by one string key in the key-value
 * store that BaseSetting reads and writes. Every getter passes a fixed fallback (or, in a few
 * cases, a caller-supplied one) to BaseSetting's reader, so the defaults chosen below decide what
 * callers see before anything is written.
 */
public class UserSetting extends BaseSetting {
	/**
	 * The string literals, not the constant names, are what get persisted, so renaming a constant
	 * is harmless but editing a literal orphans every value already stored under it.
	 */
	private static final String CREDENTIAL            	   = "CREDENTIAL";
	
	private static final String SELF_CARD_NAME             = "SELF_CARD_NAME";
	private static final String SELF_CARD_GENDER           = "SELF_CARD_GENDER";
	private static final String SELF_CARD_AVATAR_ID        = "SELF_CARD_AVATAR_ID";
	private static final String SELF_CARD_MOOD             = "SELF_CARD_MOOD";
	/**
	 * The constant name and its stored key differ on purpose-free grounds: reads and writes both
	 * go through this constant, so keep the literal "SELF_CARD_IMPRESA" as is.
	 */
	private static final String SELF_CARD_EXPRESSION       = "SELF_CARD_IMPRESA";
	private static final String SELF_CARD_SIGNKEY          = "SELF_CARD_SIGNKEY";
	private static final String SELF_CARD_VERSION          = "SELF_CARD_VERSION";
	/**
	 * NEW_TOPIC and NEW_TOPIC_USER persist under "SOCIAL_"-prefixed keys even though the constants
	 * lack the prefix.
	 */
	private static final String NEW_TOPIC                  = "SOCIAL_NEW_TOPIC";
	private static final String NEW_TOPIC_USER             = "SOCIAL_NEW_TOPIC_USER";
	private static final String NEWS_ALERT_SHAKE           = "NEWS_ALERT_SHAKE";
	private static final String NEWS_ALERT_NOTIFY          = "NEWS_ALERT_NOTIFY";
	private static final String NEWS_ALERT_SOUND           = "NEWS_ALERT_SOUND";
	private static final String SOCIAL_GENERAL_COVER_OVER  = "SOCIAL_GENERAL_COVER_OVER";
	private static final String SOCIAL_SELF_COVER_ID       = "SOCIAL_SELF_COVER_ID";
	private static final String SOCIAL_SELF_COVER_SIZE     = "SOCIAL_SELF_COVER_SIZE";
	private static final String SOCIAL_NEW_NOTIFY		   = "SOCIAL_NEW_NOTIFY";
	private static final String DND_INTERVAL			   = "DND_INTERVAL";
	private static final String DND_START				   = "DND_START";
	/**
	 * Shared by getFavoriteMsgVersion and setSelectedMsgVersion, so the two differently named
	 * methods read and write the same stored value.
	 */
	private static final String FAVORITE_MSG_VERSION	   = "SELECTED_MSG_VERSION";
	private static final String NEED_FAVORITE_REMAIN	   = "NEED_FAVORITE_REMAIN";
	private static final String SESSION_UNREAD_COUNT	   = "SESSION_UNREAD_COUNT";
	/**
	 * Used by both the getContactVersion/setContactVersion pair and the
	 * getLocalContactVersion/setLocalContactVersion pair, making them aliases of one stored value.
	 */
	private static final String CONTACT_VERSION			   = "CLOUD_CONTACT_VERSION";
	private static final String SERVER_CONTACT_VERSION	   = "SERVER_CONTACT_VERSION";
	private static final String BLOCK_LIST_VERSION	   	   = "BLOCK_LIST_VERSION";
	private static final String FAVORITE_CONTACT_VERSION   = "FAVORITE_CONTACT_VERSION";
	private static final String SYNC_CONTACT_SETTING 	   = "SYNC_CONTACT_SETTING";
	private static final String CONTACT_SYNC_STATUS 	   = "CONTACT_SYNC_STATUS";
    private static final String IS_GETUSERID_OK            = "IS_GETUSERID_OK";
	private static final String SOCIAL_FRIEND_VERSION	   = "SOCIAL_FRIEND_VERSION";
	/**
	 * Used only as a prefix: the draft key is this text followed by the share id, giving one
	 * stored draft per share.
	 */
	private static final String SOCIAL_DRAFT               = "SOCIAL_DRAFT";
	private static final String SOCIAL_CONTACT_NOTIFY_ALERT          = "SOCIAL_CONTACT_NOTIFY_ALERT";        
	private static final String SOCIAL_CONTENT_NOTIFY_ALERT          = "SOCIAL_CONTENT_NOTIFY_ALERT";        
	private static final String SOCIAL_CONTENT_NOTIFY_UNREAD_COUNT   = "SOCIAL_CONTENT_NOTIFY_UNREAD_COUNT";   
	private static final String SOCIAL_CONTACT_NOTIFY_UNREAD_COUNT   = "SOCIAL_CONTACT_NOTIFY_UNREAD_COUNT";   

	private static final String ENTERPRIZE_ID 			   = "ENTERPRIZE_ID";
	private static final String ENTERPRIZE_ADDRBOOK_VERSION 			   = "ENTERPRIZE_ADDRBOOK_VERSION";
	private static final String ENTERPRIZE_ADDED 			   = "ENTERPRIZE_ADDED";
	private static final String ENTERPRIZE_LAST_UPDATE_TS = "ENTERPRIZE_LAST_UPDATE_TS";

	private static final String SELF_CARD_EMAIL			   = "SELF_CARD_EMAIL";
	private static final String SELF_CARD_MAIL_ADDR			   = "SELF_CARD_MAIL_ADDR";
	private static final String SELF_CARD_MAIL_CODE			   = "SELF_CARD_MAIL_CODE";

	private static final String SWITCH_VALUE           = "SWITCH_VALUE";   
	private static final String SWITCH_VERSION         = "SWITCH_VERSION";   
	private static final String MESSAGE_SHOW_PREVIEW   = "MESSAGE_SHOW_PREVIEW"; 
	/**
	 * The misspelt key text must stay as written or previously saved visibility settings stop
	 * being found.
	 */
	private static final String LAST_SEEN_VISIABLE     = "LAST_SEEN_VISIABLE";   

	private static final String DIALPAD_TONE           = "DIALPAD_TONE";   
	private static final String DIALPAD_VIBRATOR       = "DIALPAD_VIBRATOR";   
	
	private static final String DIALPAD_LATEST_CALL    = "DIALPAD_LATEST_CALL";   

	private static final String DIALPAD_DEFAULT_CLOSE  = "DIALPAD_DEFAULT_CLOSE";   

	private static final String USE_HANDSET  = "USE_HANDSET";   

	private static final String FIRST_HANDLE_PHONEBOOK  = "FIRST_HANDLE_PHONEBOOK";  
	private static final String HAS_ASK_SYNC_CONTACT  = "HAS_ASK_SYNC_CONTACT";  
	
	private static final String SESSION_UNREAD_PEER_IDS  = "SESSION_UNREAD_PEER_IDS";  
	private static final String SESSION_UNREAD_TYPES  = "SESSION_UNREAD_TYPES";  
	private static final String SESSION_UNREAD_SINGLE  = "SESSION_UNREAD_SINGLE";  
	private static final String SESSION_INFO_SYNC_STATUS  = "SESSION_INFO_SYNC_STATUS";
	
	private static final String MESSAGE_FONT_SIZE_INDEX = "MESSAGE_FONT_SIZE_INDEX";
	private static final String MESSAGE_DELAY_SEND = "MESSAGE_DELAY_SEND";
	
	/**
	 * Unlike the other constants these are camel case, and the key text equals the constant name.
	 */
	private static final String NewEnterpriseId = "NewEnterpriseId";
	private static final String NewEnterpriseUserId = "NewEnterpriseUserId";
	
	private static final String FREE_SMS_DAY_QUOTA  		= "FREE_SMS_DAY_QUOTA";
	private static final String FREE_SMS_MONTH_QUOTA  		= "FREE_SMS_MONTH_QUOTA";

	/**
	 * Context and uri go straight to BaseSetting, which decides where the values are stored; this
	 * class adds no state of its own.
	 */
	public UserSetting(Context context, Uri uri) {
		super(context, uri);
	}

	public String getCredential() {
		return getStringValue(CREDENTIAL, null);
	}

	public void setCredential(String credential) {
		 writeStringValue(CREDENTIAL, credential);
	}
	
	public String getSelfCardName() {
		return getStringValue(SELF_CARD_NAME, null);
	}

	public void setSelfCardName(String name) {
		 writeStringValue(SELF_CARD_NAME, name);
	}

	public int getSelfCardGender() {
		// An unset gender reads as 2, not 0, so callers can tell it apart from a stored 0.
		return getIntValue(SELF_CARD_GENDER, 2);
	}

	public void setSelfCardGender(int gender) {
		 writeIntValue(SELF_CARD_GENDER, gender);
	}

	public String getSelfAvatarId() {
		return getStringValue(SELF_CARD_AVATAR_ID, null);
	}

	public void setSelfAvatarId(String selfAvatarId) {
		 writeStringValue(SELF_CARD_AVATAR_ID, selfAvatarId);
	}

	/**
	 * Version counters in this class default to 0 when never written, which callers see the same
	 * as an explicit version 0.
	 */
	public long getSelfCardVersion() {
		return getLongValue(SELF_CARD_VERSION, 0);
	}

	public void setSelfCardVersion(long version) {
		writeLongValue(SELF_CARD_VERSION, version);
	}
	
	public String getSelfCardMood() {
		return getStringValue(SELF_CARD_MOOD, null);
	}

	public void setSelfCardMood(String selfCardMood) {
		 writeStringValue(SELF_CARD_MOOD, selfCardMood);
	}

	public int getSelfCardExpression() {
		return getIntValue(SELF_CARD_EXPRESSION, 0);
	}

	public void setSelfCardExpression(int selfCardExpression) {
		 writeIntValue(SELF_CARD_EXPRESSION, selfCardExpression);
	}
	
	
	public String getSelfSignkey() {
		return getStringValue(SELF_CARD_SIGNKEY, null);
	}

	public void setSelfSignkey(String selfSignkey) {
		 writeStringValue(SELF_CARD_SIGNKEY, selfSignkey);
	}

	public boolean isNewTopic() {
		return getBooleanValue(NEW_TOPIC, false);
	}

	public long getNewTopicUser() {
		return getLongValue(NEW_TOPIC_USER, 0);
	}
	
	/**
	 * Writes the flag and the user id as two separate stores, read back independently by
	 * isNewTopic and getNewTopicUser; a reader between the two writes can see a new flag with the
	 * old user id.
	 */
	public void setNewTopic(boolean newTopic, long userId) {
		writeBooleanValue(NEW_TOPIC, newTopic);
		writeLongValue(NEW_TOPIC_USER, userId);
	}

	public boolean isShakeAlert() {
		return getBooleanValue(NEWS_ALERT_SHAKE, false);
	}

	public void setShakeAlert(boolean value) {
		writeBooleanValue(NEWS_ALERT_SHAKE, value);
	}

	/**
	 * Notification alerts default on, while shake and sound alerts default off.
	 */
	public boolean isNotifyAlert() {
		return getBooleanValue(NEWS_ALERT_NOTIFY, true);
	}
	
	public void setNotifyAlert(boolean value) {
		writeBooleanValue(NEWS_ALERT_NOTIFY, value);
	}

	public boolean isSoundAlert() {
		return getBooleanValue(NEWS_ALERT_SOUND, false);
	}
	
	public void setSoundAlert(boolean value) {
		writeBooleanValue(NEWS_ALERT_SOUND, value);
	}
	
	public boolean isGeneralCover() {
		return getBooleanValue(SOCIAL_GENERAL_COVER_OVER, false);
	}
	
	public void setGeneralCover(boolean value) {
		writeBooleanValue(SOCIAL_GENERAL_COVER_OVER, value);
	}

	public int getSocialSelfCoverSize() {
		return getIntValue(SOCIAL_SELF_COVER_SIZE, 0);
	}

	public void setSocialSelfCoverSize(int value) {
		 writeIntValue(SOCIAL_SELF_COVER_SIZE, value);
	}
	
	public String getSocialSelfCoverID() {
		return getStringValue(SOCIAL_SELF_COVER_ID, null);
	}

	public void setSocialSelfCoverID(String value) {
		 writeStringValue(SOCIAL_SELF_COVER_ID, value);
	}
	
	public boolean isNewSocialNotify() {
		return getBooleanValue(SOCIAL_NEW_NOTIFY, false);
	}
	
	public void setNewSocialNotify(boolean value) {
		writeBooleanValue(SOCIAL_NEW_NOTIFY, value);
	}
	
	public long getDNDStart()
	{
		return getLongValue(DND_START, 0);
	}
	
	public void setDNDStart(long value)
	{
		writeLongValue(DND_START, value);
	}
	
	public long getDNDInterval()
	{
		return getLongValue(DND_INTERVAL, 0);
	}
	
	public void setDNDInterval(long value)
	{
		writeLongValue(DND_INTERVAL, value);
	}

	public long getFavoriteMsgVersion()
	{
		return getLongValue(FAVORITE_MSG_VERSION, 0);
	}
	
	/**
	 * Writes the same key that getFavoriteMsgVersion reads, despite the different name.
	 */
	public void setSelectedMsgVersion(long value)
	{
		writeLongValue(FAVORITE_MSG_VERSION, value);
	}
	
	/**
	 * Defaults to -1 rather than 0, so "never set" stays distinguishable from a remaining count of
	 * zero.
	 */
	public long getFavoriteRemain() {
		return getLongValue(NEED_FAVORITE_REMAIN, -1);
	}

	public void setFavoriteRemain(long remain) {
		writeLongValue(NEED_FAVORITE_REMAIN, remain);
	}


	public int getSessionUnreadCount()
	{
		return getIntValue(SESSION_UNREAD_COUNT, 0);
	}
	
	public void setSessionUnreadCount(int value)
	{
		writeIntValue(SESSION_UNREAD_COUNT, value);
	}
	
	public long getContactVersion() {
		return getLongValue(CONTACT_VERSION, 0);
	}
	
	public void setContactVersion(long version) {
		writeLongValue(CONTACT_VERSION, version);
	}
	
	/**
	 * Same key as getContactVersion, so setLocalContactVersion(7) makes getContactVersion() return
	 * 7 too.
	 */
	public long getLocalContactVersion() {
		return getLongValue(CONTACT_VERSION, 0);
	}
	
	public void setLocalContactVersion(long version) {
		writeLongValue(CONTACT_VERSION, version);
	}
	
	/**
	 * Kept under its own key, so it can differ from the local contact version above.
	 */
	public long getServerContactVersion() {
		return getLongValue(SERVER_CONTACT_VERSION, 0);
	}
	
	public void setServerContactVersion(long version) {
		writeLongValue(SERVER_CONTACT_VERSION, version);
	}
	
	public long getBlockListVersion(){
		return getLongValue(BLOCK_LIST_VERSION, 0);
	}
	
	public void setBlockListVersion(long version){
		writeLongValue(BLOCK_LIST_VERSION, version);
	}
	public long getFavoriteContactVersion()
	{
		return getLongValue(FAVORITE_CONTACT_VERSION, 0);
	}
	
	public void setFavoriteContactVersion(long version)
	{
		writeLongValue(FAVORITE_CONTACT_VERSION, version);
	}
	
	public int getContactSyncStatus() {
		return getIntValue(CONTACT_SYNC_STATUS, 0);
	}
	
	public void setContactSyncStatus(int value) {
		writeIntValue(CONTACT_SYNC_STATUS, value);
	}
	
	public void setGetUserIdOK(boolean isokay) {
		writeBooleanValue(IS_GETUSERID_OK, isokay);
	}
	
	public boolean hasGetUserIdOK() {
		return getBooleanValue(IS_GETUSERID_OK, false);
	}
	
	public long getSocialFriendVersion()
	{
		return getLongValue(SOCIAL_FRIEND_VERSION, 0);
	}
	
	public void setSocialFriendVersion(long version)
	{
		writeLongValue(SOCIAL_FRIEND_VERSION, version);
	}

	
	public long getEnterprizeVersion() {
		return getLongValue(ENTERPRIZE_ADDRBOOK_VERSION, 0);
	}

	public void setEnterprizeVersion(long value) {
		writeLongValue(ENTERPRIZE_ADDRBOOK_VERSION, value);
	}
 
	public long getEnterprizeAdded() {
		return getLongValue(ENTERPRIZE_ADDED, 0);
	}

	public void setEnterprizeAdded(long value) {
		writeLongValue(ENTERPRIZE_ADDED, value);
	}
	
	public long getEnterprizeID() {
		return getLongValue(ENTERPRIZE_ID, 0);
	}

	public void setEnterprizeID(long value) {
		writeLongValue(ENTERPRIZE_ID, value);
	}
	
	/**
	 * The caller chooses the fallback here, unlike the fixed defaults elsewhere.
	 */
	public String getEnterprizeLastUpdateTS(String def) {
		return getStringValue(ENTERPRIZE_LAST_UPDATE_TS, def);
	}

	public void setEnterprizeLastUpdateTS(String value) {
		writeStringValue(ENTERPRIZE_LAST_UPDATE_TS, value);
	}
	
	/**
	 * The mail-related getters fall back to an empty string rather than null, unlike most string
	 * getters in this class.
	 */
	public String getSelfEMail() {
		return getStringValue(SELF_CARD_EMAIL, "");
	}

	public void setSelfEMail(String selfEMail) {
		 writeStringValue(SELF_CARD_EMAIL, selfEMail);
	}	
	
	public String getSelfMailAddr() {
		return getStringValue(SELF_CARD_MAIL_ADDR, "");
	}

	public void setSelfMailAddr(String value) {
		 writeStringValue(SELF_CARD_MAIL_ADDR, value);
	}
	
	public String getSelfMailCode() {
		return getStringValue(SELF_CARD_MAIL_CODE, "");
	}

	public void setSelfMailCode(String value) {
		 writeStringValue(SELF_CARD_MAIL_CODE, value);
	}
	
	/**
	 * For share_id "42" the key is "SOCIAL_DRAFT42"; Java concatenation turns a null share_id into
	 * "SOCIAL_DRAFTnull", so null ids all share one slot.
	 */
	public String getSocialDraft(String share_id, String def)
	{
		return getStringValue(SOCIAL_DRAFT + share_id, def);
	}
	
	public void setSocialDraft(String share_id, String draft)
	{
		writeStringValue(SOCIAL_DRAFT + share_id, draft);
	}
	
	/**
	 * Stores the raw long only; it does not update the four flags that setSettingValue derives
	 * from a value.
	 */
	public long getSwitchValue()
	{
		 return getLongValue(SWITCH_VALUE, 0);
	}
	
	public void setSwitchValue(long switchValue)
	{
		writeLongValue(SWITCH_VALUE, switchValue);
	}
	
	// Bits 8..5 of the value map to preview, last-seen, contact-notify and content-notify flags.
	public void setSettingValue(long value)
	{
		// Example: value 0x180 has bits 8 and 7 set and bits 6 and 5 clear, so preview and
		// last-seen become true and both notify alerts false; all other bits are ignored and each
		// flag is written by a separate call.
		setMessagePreview(((value >> 8) & 1) == 1);
		setLastSeenVisiable(((value >> 7) & 1) == 1);
		setSocialContactNotifyAlert(((value >> 6) & 1) == 1);
		setSocialContentNotifyAlert(((value >> 5) & 1) == 1);
	}
	/**
	 * Both social notify alerts default to true when no value has been written.
	 */
	public boolean isSocialContactNotifyAlert()
	{
		return getBooleanValue(SOCIAL_CONTACT_NOTIFY_ALERT, true);
	}
	
	public void setSocialContactNotifyAlert(boolean notify)
	{
		writeBooleanValue(SOCIAL_CONTACT_NOTIFY_ALERT, notify);
	}
	
	public boolean isSocialContentNotifyAlert()
	{
		return getBooleanValue(SOCIAL_CONTENT_NOTIFY_ALERT, true);
	}
	
	public void setSocialContentNotifyAlert(boolean notify)
	{
		writeBooleanValue(SOCIAL_CONTENT_NOTIFY_ALERT, notify);
	}
	
	public int getSocialContentNotifyUnreadCount()
	{
		return getIntValue(SOCIAL_CONTENT_NOTIFY_UNREAD_COUNT, 0);
	}
	
	public void setSocialContentNotifyUnreadCount(int content)
	{
		writeIntValue(SOCIAL_CONTENT_NOTIFY_UNREAD_COUNT, content);
	}	
	
	public int getSocialContactNotifyUnreadCount()
	{
		return getIntValue(SOCIAL_CONTACT_NOTIFY_UNREAD_COUNT, 0);
	}
	
	public void setSocialContactNotifyUnreadCount(int contact)
	{
		writeIntValue(SOCIAL_CONTACT_NOTIFY_UNREAD_COUNT, contact);
	}
	
	/**
	 * Kept under its own key, separate from the switch value itself; the method names keep their
	 * spelling.
	 */
	public long getSwtichVersion()
	{
		 return getLongValue(SWITCH_VERSION, 0);
	}
	
	public void setSwtichVersion(long switchVersion)
	{
		writeLongValue(SWITCH_VERSION, switchVersion);
	}
	/**
	 * Preview defaults off while last-seen visibility defaults on, so setSettingValue is what
	 * usually turns preview on.
	 */
	public boolean isMessagePreview(){
		return getBooleanValue(MESSAGE_SHOW_PREVIEW,false);
	}
	public void setMessagePreview(boolean preview){
		writeBooleanValue(MESSAGE_SHOW_PREVIEW, preview);
	}
	public boolean isLastSeenVisiable(){
		return getBooleanValue(LAST_SEEN_VISIABLE,true);
	}
	public void setLastSeenVisiable(boolean visiable){
		writeBooleanValue(LAST_SEEN_VISIABLE, visiable);
		
	}
	public boolean getDialpadTone(){
		return getBooleanValue(DIALPAD_TONE,true);
	}
	public void setDialpadTone(boolean tone){
		writeBooleanValue(DIALPAD_TONE, tone);
	}
	public boolean getDialpadVibrator(){
		return getBooleanValue(DIALPAD_VIBRATOR, true);
	}
	public void setDialpadVibrator(boolean vibrator){
		writeBooleanValue(DIALPAD_VIBRATOR, vibrator);
	}
	
	public String getDialpadLatestCall(){
		return getStringValue(DIALPAD_LATEST_CALL,null);
	}
	
	/**
	 * Null or empty input is ignored, leaving the previously stored call in place; clearing needs
	 * clearDialpadLatestCall.
	 */
	public void setDialpadLatestCall(String latestCall){
		if(!TextUtils.isEmpty(latestCall)){
			writeStringValue(DIALPAD_LATEST_CALL, latestCall);
		}
		
	}
	
	/**
	 * Writes an empty string instead of removing the key, so after clearing the getter returns ""
	 * rather than the null it returns when the key was never written; callers must treat both as
	 * no latest call.
	 */
	public void clearDialpadLatestCall(){
		writeStringValue(DIALPAD_LATEST_CALL,"");
	}

	public void setDialpadDefaultClose(boolean close){
		writeBooleanValue(DIALPAD_DEFAULT_CLOSE, close);
	}
	
	/**
	 * The dialpad closes by default when nothing has been stored.
	 */
	public boolean getDialpadDefaultClose(){
		return getBooleanValue(DIALPAD_DEFAULT_CLOSE, true);
	}

	public void setUseHandset(boolean handSet){
		writeBooleanValue(USE_HANDSET, handSet);
	}
	
	public boolean isUseHandset(){
		return getBooleanValue(USE_HANDSET, false);
	}
	public void setSyncContactSetting(boolean enable){
		writeBooleanValue(SYNC_CONTACT_SETTING,enable);
	}
	/**
	 * The result comes from the SDKProfile singleton's phonebook-upload flag, not from any key in
	 * this store.
	 */
	public boolean isSyncContactOpen(){
		return SDKProfile.inst().isPhonebookUploadEnabled();
	}
	/**
	 * Takes no argument and always writes false; firstHandlePhoneBook returns true until this is
	 * called, and nothing here sets it back to true.
	 */
	public void setFirstHandlePhoneBook(){
		writeBooleanValue(FIRST_HANDLE_PHONEBOOK, false);
	}
	public boolean firstHandlePhoneBook(){
		return getBooleanValue(FIRST_HANDLE_PHONEBOOK, true);
	}
	
	public void setHasAskSyncContact(boolean asked){
		writeBooleanValue(HAS_ASK_SYNC_CONTACT, asked);
	}
	public boolean hasAskSyncContact(){
		return getBooleanValue(HAS_ASK_SYNC_CONTACT, false);
	}
	
	/**
	 * The unread peer ids, types and single counts are stored as opaque strings; their encoding is
	 * up to the callers, and each getter returns null until written.
	 */
	public void setUnreadSessionPeerIds(String peerIds){
		writeStringValue(SESSION_UNREAD_PEER_IDS,peerIds);
	}
	public String getUnreadSessionPeerIds(){
		return getStringValue(SESSION_UNREAD_PEER_IDS,null);
	}
	public void setUnreadSessionTypes(String types){
		writeStringValue(SESSION_UNREAD_TYPES,types);
	}
	public String getUnreadSessionTypes(){
		return getStringValue(SESSION_UNREAD_TYPES,null);
	}
	public void setUnreadSingleCount(String unreadSingle){
		writeStringValue(SESSION_UNREAD_SINGLE,unreadSingle);
	}
	public String getUnreadSingleCount(){
		return getStringValue(SESSION_UNREAD_SINGLE,null);
	}
	
	public void setSessionInfoSyncStatus(int value){
		writeIntValue(SESSION_INFO_SYNC_STATUS,value);
	}
	/**
	 * Unlike the other int getters, an unset status reads as 0x100005 rather than 0.
	 */
	public int getSessionInfoSyncStatus(){
		return getIntValue(SESSION_INFO_SYNC_STATUS, 0x100005);
	}
	
	/**
	 * The font-size index and delay-send time both read as 0 when unset.
	 */
	public void setMsgFontSizeIndex(int index){
		writeIntValue(MESSAGE_FONT_SIZE_INDEX, index);
	}
	public int getMsgFontSizeIndex(){
		return getIntValue(MESSAGE_FONT_SIZE_INDEX,0);
	}
	
	public void setMsgDelaySendTime(int value){
		writeIntValue(MESSAGE_DELAY_SEND,value);
	}
	public int getMsgDelaySendTime(){
		return getIntValue(MESSAGE_DELAY_SEND,0);
	}
	
	/**
	 * Stored as a string under its own key, independent of the long stored by setEnterprizeID.
	 */
	public void setNewEnterpriseId(String value) {
	    writeStringValue(NewEnterpriseId, value);
	}
	
	public String getNewEnterpriseId() {
	    return getStringValue(NewEnterpriseId, null);
	}
	
	public void setNewEnterpriseUserId(String value) {
	    writeStringValue(NewEnterpriseUserId, value);
	}
	
	public String getNewEnterpriseUserId() {
	    return getStringValue(NewEnterpriseUserId, null);
	}
	
	public void setFreeSMSDayQuota(long quota)
	{
		writeLongValue(FREE_SMS_DAY_QUOTA, quota);
	}
	
	/**
	 * Both SMS quotas default to -1 when unset, keeping "unknown" apart from a quota of zero.
	 */
	public long getFreeSMSDayQuota() {
		 return getLongValue(FREE_SMS_DAY_QUOTA, -1);
	}
	
	public void setFreeSMSMonthQuota(long quota)
	{
		writeLongValue(FREE_SMS_MONTH_QUOTA, quota);
	}
	
	public long getFreeSMSMonthQuota() {
		 return getLongValue(FREE_SMS_MONTH_QUOTA, -1);
	}
}
