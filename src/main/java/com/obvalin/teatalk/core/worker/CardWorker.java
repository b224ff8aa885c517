/*
 * Handles the replies of a card service and turns each one into local state and notifications to
 * the main process. The constructor registers the worker as its own listener, so requests sent
 * through sendMessage, sendMessageWithNotify or appendUser come back through the callbacks below.
 * A card reply is parsed into a TUser and written either to the active user
 * (CoreContext.mActiveUser, UserAccountDAO and UserSetting) or to the contact table through
 * RCSContactDataDAO. Each callback posts at least one key and bundle with CoreService.sendToMain.
 * Most failure callbacks use type 1048580 and most completed ones use 1048579.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.NotifyEntity;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;
import lib.common.base.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 名片处理类
 */
public class CardWorker extends CardBroker implements CardBroker.CardBrokerListener{
	 
	
	/**
	 * Header types of an RCS card. onUpdateCardOk matches several of them, and both
	 * refreshOtherCard methods rewrite HEADER_RCS_PORTRAIT_ID, so changing a value changes which
	 * card field is read or replaced.
	 */
	public final static byte HEADER_PHONE_NUMBER = (byte) 0x41;// 手机号码
    public final static byte HEADER_RCS_NAME = (byte) 0x42;// 姓名
    public final static byte HEADER_RCS_MOOD = (byte) 0x43;// 心情
    public final static byte HEADER_RCS_EXPRESSION = (byte) 0x44;// 表情
    public final static byte HEADER_RCS_GENDER = (byte) 0x45;// 性别
    public final static byte HEADER_RCS_PORTRAIT_ID = (byte) 0x46;// 头像id
	
	public CardWorker() 
	{
		super();
		// Passing this as the listener is what sends every transaction started by this worker back
		// to the overridden callbacks of this same instance.
		init(CoreContext.getInstance().mCinClient, this);
	}
	
	
	/**
	 * Makes sure a contact row exists for userId and then always asks the server for that user's
	 * card; the reply arrives in onGetCardOk or onGetCardFailed.
	 */
	public static void appendUser(long userId)
	{
		ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
		// A row is inserted only when none exists, so calling this again for a known user just
		// asks for the card again.
		if(RCSContactDataDAO.getContactByUserId(resolver, userId) == null)
		{
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			
			// The new row holds only user_id; name, phone and card bytes are filled in later by
			// refreshOtherCard when the card reply arrives.
			RCSContactDataDAO.insertOrUpdate(resolver, values, userId);
			
			Bundle bundle = new Bundle();
			bundle.putLong("user_id", userId);
			CoreService.sendToMain("NOTIFY_ADD_USER_TO_DB", 1048576, bundle);
		}
		// Goes through the dispatcher's CardWorker rather than this, because the method is static;
		// the dispatcher must already hold a worker.
		CardWorker broker = CoreContext.getInstance().mCoreDispatcher.getCardWorker();
		// Builds the card request for userId, with 0 passed as the second argument of takeCard.
		CinMessage message = CardBroker.takeCard(userId, 0);
		broker.sendMessage(message);
	}

	public void sendMessage(CinMessage message)
	{
		// The message must really be a CinRequest; any other CinMessage makes this cast throw
		// ClassCastException.
		sendRequest((CinRequest) message);
	}

	public void sendMessageWithNotify(CinMessage message, NotifyEntity entity)
	{
		// The entity rides on the transaction as its state object, and onGetCardOk and
		// onGetCardFailed read it back to post its deferred notification and news alerts.
		sendRequestWithObj((CinRequest) message, entity);
	}

	/*
     * 获取用户头像
     */
    @Override
    public void onGetAvatarThumbResult(CinTransaction trans,
            long userId, String KEY, int size, byte[] content, String identity) 
    {
        // A null content is the failure case: nothing is written and only user_id is posted, with
        // type 1048580.
        if(content != null) 
        {
        	String imagePathFull = DirectoryBuilder.getAvatarFullFileName(userId, KEY, true);
            AppLogger.log("CardWorker", "file path = "+imagePathFull);
    		File path = new File(imagePathFull);
    		// The thumbnail is saved under a path built from userId and KEY, so each avatar id
    		// gets its own file.
    		FileUtils.writeBytes(path, content);
    		
    		// identity is the avatar id the caller already had. When it is null or differs from
    		// KEY, the avatar changed, so the new id is stored and a separate change notice is
    		// sent.
    		if((identity == null) || (!identity.equals(KEY)))
    		{
    			if(userId == CoreContext.getInstance().mActiveUser.userId)
    			{
    				CoreContext.getInstance().getSettingManager().getUserSetting().setSelfAvatarId(KEY);
    			}
    			else
    			{
    				RCSContactDataDAO.updateAvatarId(CoreContext.getInstance().getContext().getContentResolver(), userId, KEY);
    			}
    	    	
    	    	Bundle bundle = new Bundle();
    	    	bundle.putLong("user_id", userId);
    	    	bundle.putString("KEY", KEY);
    	    	CoreService.sendToMain("NOTIFY_GET_USER_AVATAR_THUMB", 1048579, bundle);
    		}
	    	
	    	// This second notice goes out on every successful download, changed or not, and
	    	// carries the saved file path.
	    	Bundle bundle = new Bundle();
	    	bundle.putLong("user_id", userId);
	    	bundle.putString("path", imagePathFull);	// 文件路径
	    	// Records the size of this thumbnail in the avatar index under KEY.
	    	CoreContext.getInstance().getSettingManager().getAvatarIndex().put(KEY, size);
	    	CoreService.sendToMain("NOTFIY_AIDL_TRANSACTION", 1048579, bundle);
        }
        else
        {
        	Bundle bundle = new Bundle();
	    	bundle.putLong("user_id", userId);
	    	CoreService.sendToMain("NOTFIY_AIDL_TRANSACTION", 1048580, bundle);
        }
    }

    /*
     * 上传头像
     */
    @Override
    public void onUploadAvatarResult(boolean result, CinTransaction trans,
            String avatarId) {
        if (result) {
            // If saving the new avatar id throws, the upload is still reported to the main process
            // as failed (false).
            try {
                CoreContext.getInstance().getSettingManager().getUserSetting().setSelfAvatarId(avatarId);
                CoreService.sendToMain("NOTIFY_UPDATE_SELF_AVATAR", true);
            } catch (Exception e) {
                AppLogger.log("CardWorker","save portrait failed ! ");
                e.printStackTrace();
                CoreService.sendToMain("NOTIFY_UPDATE_SELF_AVATAR", false);
            }
        } else {
            CoreService.sendToMain("NOTIFY_UPDATE_SELF_AVATAR", false);
        }
    }

    /*
     * 删除用户自己头像
     */
    
    @Override
    public void onDeleteAvatarResult(boolean result, CinTransaction trans) {
        // On failure the server's error text is shown as a toast; on success the stored avatar id
        // is cleared. Both paths then post the same result.
        if (!result) {
        	WorkerUtil.showToast(BaseBroker.getErrMsg(trans), trans);
        } else {
        	CoreContext.getInstance().getSettingManager().getUserSetting().setSelfAvatarId(null);
        }
        CoreService.sendToMain("NOTIFY_UPDATE_SELF_AVATAR", result);
    }

   
    /*
     * 请求名片结果：自己、其他用户、陌生人名片
     */

    @Override
    public void onGetCardOk(CinTransaction trans, long originId,long version, boolean result, byte[] cardInfo, boolean isDelayNotify) {
    	AppLogger.log("CardWorker", " get card ok userId = "+originId);
    	Trace.T("get card ok trans.request(): " + trans.toString());
    	Bundle bundle = new Bundle();
    	// Put in first so that every branch below posts the isDelayNotify flag under "token".
    	bundle.putBoolean("token", isDelayNotify);
    	// A request that carries header 19 is handled as a stranger card: the raw bytes go to the
    	// main process and nothing is stored in the database.
    	if (trans.request().containsHeader((byte) 19)) {
    		Trace.T(originId + " stranger");
    		if(cardInfo != null)
    		{
    			bundle.putLong("user_id", originId);
    			bundle.putBoolean("status", result);
    			bundle.putByteArray("content", cardInfo);
    			CoreService.sendToMain("NOTIFY_GET_STRANGER_CARD", 1048579, bundle);
    		}
    		else
    		{
    			bundle.putLong("user_id", originId);
    			CoreService.sendToMain("NOTIFY_SDK_GET_CARD_NO_CHANGE", 1048579, bundle);
    		}
    	} else if ((cardInfo != null) && (cardInfo.length > 0)) {
    		ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
    		// A null active user sends the card to the contact path, even when originId would
    		// match.
    		if ((CoreContext.getInstance().mActiveUser != null) && (originId == CoreContext.getInstance().mActiveUser.userId)) {// 自己
    			Trace.T(originId + " self");
    			refreshSelfCard(originId, version, cardInfo);
    			
    			// The user's own card is also copied into an existing contact row; no row is
    			// created here if none exists.
    			refreshOtherCardIfExist(resolver, originId, cardInfo);
    		} else {// 其他人
    			Trace.T(originId + " other");
    			Trace.T(cardInfo + " value");
    			refreshOtherCard(resolver, originId, cardInfo);
    		}

    		bundle.putLong("user_id", originId);
    		bundle.putBoolean("status", result);
    		CoreService.sendToMain("NOTIFY_GET_CARD", 1048579,bundle);
		}else{
			bundle.putLong("user_id", originId);
	    	CoreService.sendToMain("NOTIFY_SDK_GET_CARD_NO_CHANGE", 1048579, bundle);
		}

		// Runs after the card is stored, so the deferred notification and alerts queued by
		// sendMessageWithNotify are seen only once the contact data is current. onGetCardFailed
		// repeats the same step.
		if(trans.getStateObject() != null){
			Trace.T(originId + " relay send message");
			NotifyEntity entity = (NotifyEntity) trans.getStateObject();
			CoreService.sendToMain(entity.notifyKey, entity.notifyType, entity.bundle);
			// A single message takes precedence; the messages list is used only when message is
			// null.
			if(entity.message != null)
			{
				// 单独发出news alert
				CoreContext.getInstance().mNewsAlertManager.notify(entity.message, entity.sessionType);
			}
			else
			{
				List<MessageBase> list = entity.messages;
				if(list != null)
				{
					for(MessageBase item : list)
					{
						CoreContext.getInstance().mNewsAlertManager.notify(item, entity.sessionType);
					}
				}
			}
		}
    }

    /**
     * Parses the server's card bytes and copies every field into both the active user record and
     * UserSetting. It assumes mActiveUser is not null, which onGetCardOk checks before calling.
     */
    private void refreshSelfCard(long userId, long version,byte[] item) {
		TUser contact = new TUser();
		contact.parseRcsCardFromServer(item);
		contact.setUserId(userId);
		contact.setVersion(version);

		UserSetting userSetting = CoreContext.getInstance().getSettingManager().getUserSetting();
		Trace.F(contact.getName());
		// The fields are copied into the in-memory active user before UserAccountDAO.updateUser,
		// so the stored account row matches the card.
		CoreContext.getInstance().mActiveUser.name = contact.getName();
		CoreContext.getInstance().mActiveUser.extSystemId = contact.getExtSystemId();
		CoreContext.getInstance().mActiveUser.realname = contact.getRealname();
		CoreContext.getInstance().mActiveUser.extSystemEmail = contact.getExtSystemEmail();
		CoreContext.getInstance().mActiveUser.acount = contact.getAcount();
		CoreContext.getInstance().mActiveUser.userType = contact.getUserType();
		CoreContext.getInstance().mActiveUser.userLevel = contact.getUserLevel();
		CoreContext.getInstance().mActiveUser.usernum = contact.getUsernum();
		CoreContext.getInstance().mActiveUser.remark = contact.getRemark();
		CoreContext.getInstance().mActiveUser.cardType = contact.getCardType();
		CoreContext.getInstance().mActiveUser.cardnum = contact.getCardnum();
		CoreContext.getInstance().mActiveUser.address = contact.getAddress();
		CoreContext.getInstance().mActiveUser.ext_01 = contact.getExt_01();
		CoreContext.getInstance().mActiveUser.ext_02 = contact.getExt_02();
		CoreContext.getInstance().mActiveUser.ext_03 = contact.getExt_03();
		CoreContext.getInstance().mActiveUser.ext_04 = contact.getExt_04();
		CoreContext.getInstance().mActiveUser.ext_05 = contact.getExt_05();
		CoreContext.getInstance().mActiveUser.company = contact.getCompany();
		CoreContext.getInstance().mActiveUser.departmentinfo = contact.getDepartmentInfo();
		CoreContext.getInstance().mActiveUser.position = contact.getPosition();
		CoreContext.getInstance().mActiveUser.geogPosinfo = contact.getGeogPosInfo();
		CoreContext.getInstance().mActiveUser.phoneNumber = contact.getPhoneNumber();
		CoreContext.getInstance().mActiveUser.mood = contact.getMood();
		// mobileNum and phoneNumber both take the card's phone number.
		CoreContext.getInstance().mActiveUser.mobileNum = contact.getPhoneNumber();
		UserAccountDAO.updateUser(CoreContext.getInstance().getContext().getContentResolver(),
				CoreContext.getInstance().mActiveUser);

		userSetting.setSelfCardName(contact.getName());
		userSetting.setSelfCardMood(contact.getMood());
		userSetting.setSelfCardExpression(contact.getExpression());
		userSetting.setSelfCardGender(contact.getGender());
		userSetting.setSelfCardVersion(contact.getVersion());
		// The card's portrait CRC is stored as the self avatar id, the same setting that the
		// avatar callbacks update.
		userSetting.setSelfAvatarId(contact.getPortraitCrc());
		userSetting.setSelfEMail(contact.getEMail());
		userSetting.setSelfMailAddr(contact.getMailAddr());
		userSetting.setSelfMailCode(contact.getMailCode());
	}

    /**
     * Stores another user's card, keyed by the userId of the request and not by any id inside the
     * card. An existing row is updated; otherwise a new row is inserted.
     */
    private void refreshOtherCard(ContentResolver resolver,long userId, byte[] cardInfo)
	{
		String countryCode = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
		TUser contact = new TUser();
		contact.parseRcsCardFromServer(cardInfo);
		
		// When the card has no portrait id, the fixed value "1000" is used. The raw bytes are
		// rewritten as well, so the stored blob and the portrait column hold the same id.
		if(TextUtils.isEmpty(contact.getPortraitCrc()))
		{
			contact.setPortraitCrc("1000");
			// removeHeaders comes before addHeader so that the rebuilt card ends up with exactly
			// one portrait header.
			CinMessage message = CinMessageReader.parse(cardInfo);
			message.removeHeaders(HEADER_RCS_PORTRAIT_ID);
			message.addHeader(new CinHeader(HEADER_RCS_PORTRAIT_ID, contact.getPortraitCrc()));
			cardInfo = message.toBytes();
		}
		
		Trace.T("userId :"+userId+contact.getLabel());
		// A false result from updateRCSCard leads to an insert, so the call works as an upsert.
		if(!RCSContactDataDAO.updateRCSCard(resolver, countryCode, userId, 
				contact.getPhoneNumber(), contact.getName(), contact.getPortraitCrc(), cardInfo))
		{
			RCSContactDataDAO.insertRCSData(resolver, userId, 
					contact.getPhoneNumber(), contact.getName(), 
					contact.getPortraitCrc(), cardInfo);
		}
	}
    
    // 名片已存在表里，更新
    private void refreshOtherCardIfExist(ContentResolver resolver,long userId, byte[] cardInfo)
	{
		// The updateRCSCard result is ignored, so unlike refreshOtherCard this method never
		// inserts a row.
		String countryCode = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
		TUser contact = new TUser();
		contact.parseRcsCardFromServer(cardInfo);
		
		RCSContactDataDAO.updateRCSCard(resolver, countryCode, userId, 
				contact.getPhoneNumber(), contact.getName(), contact.getPortraitCrc(), cardInfo);
	}
    
    /**
     * 获取推送信息的结果
     */
    @Override
    public void getAutoMessageFailed(CinTransaction trans) {
    	
    	CoreService.sendToMain("NOTIFY_GET_AUTO_MRSSAGE_CHANGE", 1048580);
    }

    @Override
    public void getAutoMessageOk(CinTransaction trans) {
    	// The response's header 18 is read as a string and posted under "user_id". If the header
    	// is missing, getHeader's result is dereferenced as it stands.
    	String userId = trans.response().getHeader((byte) 18).getString();
    	Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		CoreService.sendToMain("NOTIFY_GET_AUTO_MRSSAGE_CHANGE", 1048579, bundle);
    }

	@Override
	public void onGetCardFailed(CinTransaction trans,long userId) 
	{
		AppLogger.log("CardWorker", " get card failed userId = "+userId);
		// Even when the card request fails, the deferred notification and news alerts carried by
		// the transaction are still delivered, as in onGetCardOk.
		if(trans.getStateObject() != null){
			Trace.T(userId + " relay send message");
			NotifyEntity entity = (NotifyEntity) trans.getStateObject();
			CoreService.sendToMain(entity.notifyKey, entity.notifyType, entity.bundle);
			if(entity.message != null)
			{
				// 单独发出news alert
				CoreContext.getInstance().mNewsAlertManager.notify(entity.message, entity.sessionType);
			}
			else
			{
				List<MessageBase> list = entity.messages;
				if(list != null)
				{
					for(MessageBase item : list)
					{
						CoreContext.getInstance().mNewsAlertManager.notify(item, entity.sessionType);
					}
				}
			}
		}
		Bundle bundle = new Bundle();
    	bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_GET_CARD", 1048580, bundle);
	}

	@Override
	public void onUpdateCardFailed(CinTransaction trans, String reason) 
	{
		CoreService.sendToMain("NOTIFY_UPDATE_SELF_CARD", false);
	}

	/**
	 * 更新名片成功
	 */
	@Override
	public void onUpdateCardOk(CinTransaction trans, CinBody cardInfo, long version) 
	{
		// Two passes: the header loop first stores each changed field in UserSetting, then the
		// whole card is parsed again into a TUser to rebuild the active user record.
		UserSetting userSetting = CoreContext.getInstance()
				.getSettingManager().getUserSetting();
		CinMessage cardCtrl = CinHelper.parseMsgFromBody(cardInfo);
		// Only the header types listed in the cases are stored in UserSetting; the switch has no
		// default, so any other header type is skipped.
		for (CinHeader header : cardCtrl.getHeaders()) {
			switch (header.getType()) {
			case HEADER_RCS_MOOD:// 心情
				userSetting.setSelfCardMood(header.getString());
				break;
			case HEADER_RCS_EXPRESSION:// 表情
				userSetting.setSelfCardExpression((int) header
						.getInt64());
				break;
			case HEADER_RCS_GENDER:// 性别
				userSetting.setSelfCardGender((int) header
						.getInt64());
				break;
			case HEADER_RCS_NAME:
				String name = header.getString();
				CoreContext.getInstance().mActiveUser.name = name;
				UserAccountDAO.updateUser(CoreContext.getInstance()
						.getContext().getContentResolver(),
						CoreContext.getInstance().mActiveUser);
				userSetting.setSelfCardName(name);
				break;
			case HEADER_RCS_PORTRAIT_ID:// 头像crc
				userSetting.setSelfAvatarId(header.getString());
				break;
			case 85:// 邮箱
				userSetting.setSelfEMail(header.getString());
				break;
			case 86:
				userSetting.setSelfMailAddr(header.getString());
				break;
			case 87:
				userSetting.setSelfMailCode(header.getString());
				break;
			}
		}
		
		// Because this pass copies every field from the parsed card, mActiveUser.name ends up with
		// the TUser value even after the name case above has set it.
		TUser contact = new TUser();
		contact.parseFromFile(cardCtrl);
		
		CoreContext.getInstance().mActiveUser.name = contact.getName();
		CoreContext.getInstance().mActiveUser.extSystemId = contact.getExtSystemId();
		CoreContext.getInstance().mActiveUser.realname = contact.getRealname();
		CoreContext.getInstance().mActiveUser.extSystemEmail = contact.getExtSystemEmail();
		CoreContext.getInstance().mActiveUser.acount = contact.getAcount();
		CoreContext.getInstance().mActiveUser.userType = contact.getUserType();
		CoreContext.getInstance().mActiveUser.userLevel = contact.getUserLevel();
		CoreContext.getInstance().mActiveUser.usernum = contact.getUsernum();
		CoreContext.getInstance().mActiveUser.remark = contact.getRemark();
		CoreContext.getInstance().mActiveUser.cardType = contact.getCardType();
		CoreContext.getInstance().mActiveUser.cardnum = contact.getCardnum();
		CoreContext.getInstance().mActiveUser.address = contact.getAddress();
		CoreContext.getInstance().mActiveUser.ext_01 = contact.getExt_01();
		CoreContext.getInstance().mActiveUser.ext_02 = contact.getExt_02();
		CoreContext.getInstance().mActiveUser.ext_03 = contact.getExt_03();
		CoreContext.getInstance().mActiveUser.ext_04 = contact.getExt_04();
		CoreContext.getInstance().mActiveUser.ext_05 = contact.getExt_05();
		CoreContext.getInstance().mActiveUser.company = contact.getCompany();
		CoreContext.getInstance().mActiveUser.departmentinfo = contact.getDepartmentInfo();
		CoreContext.getInstance().mActiveUser.position = contact.getPosition();
		CoreContext.getInstance().mActiveUser.geogPosinfo = contact.getGeogPosInfo();
		CoreContext.getInstance().mActiveUser.phoneNumber = contact.getPhoneNumber();
		CoreContext.getInstance().mActiveUser.mood = contact.getMood();
		CoreContext.getInstance().mActiveUser.mobileNum = contact.getPhoneNumber();
		UserAccountDAO.updateUser(CoreContext.getInstance().getContext().getContentResolver(),
				CoreContext.getInstance().mActiveUser);
		
		// The card version comes from the callback argument, not from the card body.
		userSetting.setSelfCardVersion(version);
		
        CoreService.sendToMain("NOTIFY_UPDATE_SELF_CARD", true);
	}
	
	/**
	 * 获取企业名片
	 */
	@Override
	public void onGetBusinessesCard(CinTransaction trans) 
	{
		// Each body holds one entry: header 1 (a long) becomes the key and header 2 (a string) the
		// value. A repeated key keeps the later body's value.
		ArrayList<CinBody> bodys = trans.response().getBodys();
		HashMap<Long, String> hashMap = new HashMap<Long, String>();
		for(int i = 0; i < bodys.size(); i++)
		{
			CinBody cinBody = bodys.get(i);
			CinMessage message = CinHelper.parseMsgFromBody(cinBody);
			hashMap.put(message.getHeader((byte) 1).getInt64(), message.getHeader((byte) 2).getString());
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_id", hashMap);
    	CoreService.sendToMain("NOTIFY_BUSINESSES_CARD", 1048579, bundle);
	}

	@Override
	public void onGetBusinessesCardFailed(CinTransaction trans) 
	{
		CoreService.sendToMain("NOTIFY_BUSINESSES_CARD", 1048580);
	}

	@Override
	public void updataLabel(CinTransaction trans) {
		String countryCode = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
		
		// Every header 18 in the response becomes one label, in response order; no headers gives
		// an empty label list.
		ArrayList<CinHeader> headers = trans.response().getHeaders((byte) 18);
		ArrayList<String> lablelName =new ArrayList<String>();
		for(int i=0;i<headers.size();i++){
			
			lablelName.add(headers.get(i).getString());
		}
		
		// The user id comes from header 2 of the original request, not from the response.
		long userId = trans.request().getHeader((byte) 2).getInt64();
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
		TUser tuser = RCSContactDataDAO.getContactByUserId(contentResolver, userId);
		// Labels are stored only for a contact that already has a row. The notification is posted
		// whether or not a row was found.
		if(tuser != null){
			tuser.setLabel(lablelName);
			
			// The updated TUser is serialized back into card bytes so that the stored blob carries
			// the new labels; updateRCSCard is given the display name.
			CinMessage message = tuser.seveToFile();
			byte[] carvInfo = message.toBytes();
			
			RCSContactDataDAO.updateRCSCard(contentResolver, countryCode, userId, 
					tuser.getPhoneNumber(), tuser.getDisplayName(), tuser.getPortraitCrc(), carvInfo);
		}
		Bundle bundle = new Bundle();
    	bundle.putLong("user_id", userId);
    	CoreService.sendToMain("NOTIFY_UPDATA_LABEL", 1048579, bundle);
	}

	@Override
	public void updataLabelFailed(CinTransaction trans) {
		CoreService.sendToMain("NOTIFY_UPDATA_LABEL", 1048580);
	}

	@Override
	public void setAutoMessageFailed(CinTransaction trans) {
		CoreService.sendToMain("NOTIFY_SET_AUTO_MRSSAGE_CHANGE", 1048580);
	}

	@Override
	public void setAutoMessageOk(CinTransaction trans) {
		Bundle bundle = new Bundle();
    	// Posts the fixed string "success" under the "user_id" key.
    	bundle.putSerializable("user_id", "success");
        CoreService.sendToMain("NOTIFY_SET_AUTO_MRSSAGE_CHANGE", 1048579,bundle);
	}
	@Override
	public void onGetChatIdByBusinessesCardFailed(CinTransaction trans) {
		CoreService.sendToMain("NOTIFY_CHAT_ID_BY_BUSINESSES", 1048580);
	}

	@Override
	public void onGetChatIdByBusinessesCard(CinTransaction trans) {
		ArrayList<CinBody> bodys = trans.response().getBodys();
		HashMap<String, Long> hashMap = new HashMap<String, Long>();
		for(int i = 0; i < bodys.size(); i++)
		{
			CinBody cinBody = bodys.get(i);
			CinMessage message = CinHelper.parseMsgFromBody(cinBody);
			// This map runs the other way from onGetBusinessesCard: header 1 (a string) is the key
			// and header 2 (a long) the value.
			hashMap.put(message.getHeader((byte) 1).getString(), message.getHeader((byte) 2).getInt64());
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_id", hashMap);
    	CoreService.sendToMain("NOTIFY_CHAT_ID_BY_BUSINESSES", 1048579, bundle);
	}


	@Override
	public void onSeekCard(CinTransaction trans) {
		ArrayList<CinBody> body = trans.response().getBodys();
		// ids and channels are filled at the same index, so ids[i] belongs to channels.get(i);
		// with no bodies both are empty.
		long[] uIds = new long[body.size()];
		ArrayList<String> channelIds = new ArrayList<String>();
		for(int i = 0; i < body.size(); i++)
		{
			CinMessage message = CinHelper.parseMsgFromBody(body.get(i));
			uIds[i] = message.getHeader((byte) 18).getInt64();
			channelIds.add(message.getHeader((byte) 32).getString());
		}
		
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("channels", channelIds);
		bundle.putLongArray("ids", uIds);
    	CoreService.sendToMain("NOTIFY_SEEK_CARD", 1048579,bundle);
	}


	@Override
	public void onSeekCardFailed(CinTransaction trans) {
		CoreService.sendToMain("NOTIFY_SEEK_CARD", 1048580);
	}


	@Override
	public void onGetManyCardFailed(CinTransaction trans) {
		
		// Posts the user ids requested in header 22 of the request, so the receiver knows which
		// batch failed.
		ArrayList<CinHeader> headers = trans.request().getHeaders((byte) 22);
		ArrayList<Long> originalSet = new ArrayList<Long>();
		for(int j = 0;j<headers.size();j++){
			originalSet.add(headers.get(j).getInt64());
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("original", originalSet);
    	CoreService.sendToMain("NOTIFY_GET_MANY_CARD", 1048580,bundle);
	}


	@Override
	public void onGetManyCardOk(CinTransaction trans, List<CinBody> body) {
		ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
		
		// The requested ids are collected so that the receiver can compare them with userIdSet.
		// For example, a request for 3 ids with 2 usable cards gives original size 3 and
		// user_id_list size 2.
		ArrayList<CinHeader> headers = trans.request().getHeaders((byte) 22);
		ArrayList<Long> originalSet = new ArrayList<Long>();
		for(int j = 0;j<headers.size();j++){
			originalSet.add(headers.get(j).getInt64());
		}
		ArrayList<Long> userIdSet = new ArrayList<Long>();
		for(CinBody item : body){
			byte[] cardInfo = null;
			if(item != null)
				cardInfo = item.getValue();
			// Null bodies and empty cards are skipped, so their ids never appear in user_id_list.
			if(cardInfo != null && cardInfo.length > 0){
				//名片更新，刷新数据库
				refreshOtherCard(resolver, cardInfo,CoreContext.getInstance().mActiveUser.userId,userIdSet);
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_id_list", userIdSet);
		bundle.putSerializable("original", originalSet);
    	CoreService.sendToMain("NOTIFY_GET_MANY_CARD", 1048579,bundle);
	}


	
	/**
	 * Stores a card from a batch reply, where the user id is read from the card itself. The user's
	 * own card goes to UserSetting; any other card is upserted into the contact table. Each stored
	 * id is added to userIdSet.
	 */
	private void refreshOtherCard(ContentResolver resolver,byte[] cardInfo,long activeUserId,List<Long> userIdSet)
	{
		String countryCode = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
		TUser contact = new TUser();
		contact.parseRcsCardFromServer(cardInfo);
		
		// A parsed id of 0 means the card gave no user, so nothing is stored or reported for it.
		if(contact.getUserId() != 0)
		{
			if(TextUtils.isEmpty(contact.getPortraitCrc()))
			{
				contact.setPortraitCrc("1000");
				CinMessage message = CinMessageReader.parse(cardInfo);
				message.removeHeaders(HEADER_RCS_PORTRAIT_ID);
				message.addHeader(new CinHeader(HEADER_RCS_PORTRAIT_ID, contact.getPortraitCrc()));
				cardInfo = message.toBytes();
			}
			
			// The id is recorded before storage, so it is reported whether the card is the user's
			// own or another user's.
			if(userIdSet != null)
				userIdSet.add(contact.getUserId());

			// Only the name goes into the active user's account row here; mood, expression,
			// gender, version and avatar id go to UserSetting only.
			if(contact.getUserId() == activeUserId)//自己的名片
			{
				UserSetting userSetting = CoreContext.getInstance()
						.getSettingManager().getUserSetting();
				CoreContext.getInstance().mActiveUser.name = contact.getName();
				UserAccountDAO.updateUser(CoreContext.getInstance().getContext().getContentResolver(),
						CoreContext.getInstance().mActiveUser);
				userSetting.setSelfCardName(contact.getName());
				userSetting.setSelfCardMood(contact.getMood());
				userSetting.setSelfCardExpression(contact.getExpression());
				userSetting.setSelfCardGender(contact.getGender());
				userSetting.setSelfCardVersion(contact.getVersion());
				userSetting.setSelfAvatarId(contact.getPortraitCrc());
			}
			else
			{
				// The same update-then-insert upsert as in the single-card refreshOtherCard.
				if(!RCSContactDataDAO.updateRCSCard(resolver, countryCode, contact.getUserId(), 
						contact.getPhoneNumber(), contact.getName(), contact.getPortraitCrc(), cardInfo))
				{
					RCSContactDataDAO.insertRCSData(resolver, contact.getUserId(), 
							contact.getPhoneNumber(), contact.getName(), 
							contact.getPortraitCrc(), cardInfo);
				}
			}
		}
	}

}
