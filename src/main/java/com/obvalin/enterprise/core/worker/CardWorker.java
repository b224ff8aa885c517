/*
 * Handles the replies to card-related requests made through the broker it extends, stores what
 * they carry in the active user's settings or in the contact data store, and reports each outcome
 * to the main side through CoreService.sendToMain with an event name and, where there is one, a
 * Bundle. The constructor registers this object as the listener on the shared client, so the same
 * instance sends requests and receives their callbacks. A card whose user id matches the active
 * user updates UserSetting and the user account row. Any other user's card is upserted:
 * updateRCSCard is tried first, and insertRCSData runs when it returns false. The uids list is
 * shared state, cleared and refilled by each batch reply.
 */
package com.obvalin.enterprise.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.core.worker.WorkerUtil;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.NotifyEntity;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;
import common.android.base.util.io.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardWorker extends CardBroker implements CardBroker.CardBrokerListener {

	/**
	 * Header type bytes that onUpdateCardOk matches when it applies an updated self card; the
	 * mail-related types there are matched as the literals 'U', 'V' and 'W'.
	 */
	public final static byte HEADER_PHONE_NUMBER = 'A';
	public final static byte HEADER_RCS_NAME = 'B';
	public final static byte HEADER_RCS_MOOD = 'C';
	public final static byte HEADER_RCS_EXPRESSION = 'D';
	public final static byte HEADER_RCS_GENDER = 'E';
	public final static byte HEADER_RCS_PORTRAIT_ID = 'F';
	/**
	 * Holds the user ids collected during the most recent onGetManyCardOk, which clears it before
	 * filling it; it has no synchronization.
	 */
	List<Long> uids = new ArrayList<Long>();

	public CardWorker() {
		super();
		// Passing this as the listener is what routes every broker callback below back to this
		// instance.
		init(CoreContext.getInstance().mCinClient, this);
	}

	@Override
	public void onGetManyCardOk(CinTransaction trans, List<CinBody> bodys) {

		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();
		// Clearing first keeps ids from an earlier batch out of this reply's notification.
		uids.clear();
		for (CinBody o : bodys) {
			byte[] b = null;
			if (o != null) {
				b = o.getValue();
			}
			// Null bodies and empty values are skipped, so they add no id to uids.
			if (b != null && b.length > 0) {
				refreshOtherCard(resolver, b,
						CoreContext.getInstance().mActiveUser.userId);
			}
		}
		Bundle bundle = new Bundle();
		// The cast works because the field holds an ArrayList; the bundle is given the uids field
		// itself, which the next batch reply clears.
		bundle.putSerializable("user_id_list", (Serializable) uids);
		CoreService.sendToMain("NOTIFY_GET_MANY_CARD", 1048579,
				bundle);
	}

	@Override
	public void onGetManyCardFailed(CinTransaction trans) {
	}

	/**
	 * Mirrors the self branch of the batch refresh, but the user id and version come from the
	 * callback rather than the parsed card. Because setVersion runs before getVersion is read, the
	 * stored self-card version is the callback's version. The active user's name is set before
	 * updateUser so that the written account row carries the new name.
	 */
	private void refreshSelfCard(long userId,long version, byte[] content) {
		TUser tUser = new TUser();
		tUser.parseRcsCardFromServer(content);
		tUser.setUserId(userId);
		tUser.setVersion(version);
		UserSetting userSetting = CoreContext.getInstance().getSettingManager()
				.getUserSetting();
		CoreContext.getInstance().mActiveUser.name = tUser.getName();

		UserAccountDAO.updateUser(CoreContext.getInstance().getContext()
				.getContentResolver(), CoreContext.getInstance().mActiveUser);
		
		userSetting.setSelfCardName(tUser.getName());
		userSetting.setSelfCardMood(tUser.getMood());
		userSetting.setSelfCardExpression(tUser.getExpression());
		userSetting.setSelfCardGender(tUser.getGender());
		userSetting.setSelfCardVersion(tUser.getVersion());
		userSetting.setSelfAvatarId(tUser.getPortraitCrc());
		
		
	}

	/**
	 * The user id comes from the caller, not from the parsed card. If updateRCSCard returns false,
	 * the card is inserted as a new row.
	 */
	private void refreshOtherCard(ContentResolver resolver, long userId,
			byte[] content) {
			
		String mycountrycode = CoreContext.getInstance().getSettingManager()
				.getCommonSetting().getCountryCode();
		TUser tUser = new TUser();
		tUser.parseRcsCardFromServer(content);
		if (!RCSContactDataDAO.updateRCSCard(resolver, mycountrycode, userId,
				tUser.getPhoneNumber(), tUser.getName(), tUser.getPortraitCrc(),
				content)) {
			RCSContactDataDAO.insertRCSData(resolver, userId,
					tUser.getPhoneNumber(), tUser.getName(), tUser
							.getPortraitCrc(), content);
		}
	}

	private void refreshOtherCard(ContentResolver resolver, byte[] content,
			long selfUserId) {
		String mycountrycode = CoreContext.getInstance().getSettingManager()
				.getCommonSetting().getCountryCode();
		TUser tUser = new TUser();
		tUser.parseRcsCardFromServer(content);
		// A parsed user id of 0 means the card has no usable owner, so it is neither listed in
		// uids nor stored.
		if (tUser.getUserId() == 0) {
			return;
		}
		// The id is added before the self check, so the active user's own id also appears in the
		// notified list.
		uids.add(tUser.getUserId());
		
		if (tUser.getUserId() == selfUserId) {
			UserSetting userSetting = CoreContext.getInstance()
					.getSettingManager().getUserSetting();
			CoreContext.getInstance().mActiveUser.name = tUser.getName();
			UserAccountDAO.updateUser(CoreContext.getInstance().getContext()
					.getContentResolver(), CoreContext.getInstance().mActiveUser);
			
			userSetting.setSelfCardName(tUser.getName());
			userSetting.setSelfCardMood(tUser.getMood());
			userSetting.setSelfCardExpression(tUser.getExpression());
			userSetting.setSelfCardGender(tUser.getGender());
			userSetting.setSelfCardVersion(tUser.getVersion());
			userSetting.setSelfAvatarId(tUser.getPortraitCrc());
			
		} else {
			if (!RCSContactDataDAO.updateRCSCard(resolver, mycountrycode,
					tUser.getUserId(), tUser.getPhoneNumber(),
					tUser.getName(), tUser.getPortraitCrc(), content)) {
				RCSContactDataDAO.insertRCSData(resolver, tUser.getUserId(),
						tUser.getPhoneNumber(), tUser.getName(), tUser
								.getPortraitCrc(), content);
			}
		}
	}

	/**
	 * When the request carries header 19, the card is only forwarded with its stranger flag and
	 * nothing is stored. Otherwise the card is written to the self settings or to the contact
	 * store, and then NOTIFY_GET_CARD is sent. The "token" flag is put into the bundle on every
	 * path.
	 */
	@Override
	public void onGetCardOk(CinTransaction trans, long userId, long version, boolean bStranger,
			byte[] content, boolean iscard_get) {

		Trace.F(" get card ok userId = " + userId);
		Bundle bundle = new Bundle();
		bundle.putBoolean("token", iscard_get);
					
		// The two branches treat empty content differently. For example, with header 19, a
		// zero-length array still goes out as NOTIFY_GET_STRANGER_CARD. Without header 19, the
		// length check sends that same array as NOTIFY_SDK_GET_CARD_NO_CHANGE.
		if (trans.request().containsHeader((byte) 19)) {
			if (content != null) {
				bundle.putLong("user_id", userId);
				bundle.putBoolean("status",
						bStranger);
				bundle.putByteArray("content", content);
				CoreService.sendToMain(
						"NOTIFY_GET_STRANGER_CARD", 1048579,
						bundle);

			} else {
				bundle.putLong("user_id", userId);
				CoreService.sendToMain(
						"NOTIFY_SDK_GET_CARD_NO_CHANGE", 1048579 ,bundle);
			}
		}else {
			
			if (content != null && content.length > 0) {
				ContentResolver resolver = CoreContext.getInstance()
						.getContext().getContentResolver();

				// Comparing with the active user's id decides whether the card updates the self
				// settings or the contact store.
				if (userId == CoreContext.getInstance().mActiveUser.userId) {
					refreshSelfCard(userId,version, content);
				} else {
					refreshOtherCard(resolver, userId, content);
				}
				
				bundle.putLong("user_id", userId);
				bundle.putBoolean("status",
						bStranger);
				CoreService.sendToMain("NOTIFY_GET_CARD",
						1048579, bundle);

			} else {
				bundle.putLong("user_id", userId);
				CoreService.sendToMain(
						"NOTIFY_SDK_GET_CARD_NO_CHANGE", 1048579 ,bundle);
			}
		}
	}

	@Override
	public void onGetCardFailed(CinTransaction trans, long userId) {
		AppLogger.log("CardWorker", " get card failed userId = " + userId);

		Bundle bundle = new Bundle();
		bundle.putLong("user_id", userId);
		// Failure events use 1048580, while the success events in this class use 1048579.
		CoreService.sendToMain("NOTIFY_GET_CARD_FAILED",
				1048580, bundle);
	}

	@Override
	public void onUpdateCardOk(CinTransaction trans, CinBody card, long version) {
		UserSetting userSetting = CoreContext.getInstance()
				.getSettingManager().getUserSetting();
		CinMessage msg = CinHelper.parseMsgFromBody(card);
		ArrayList<CinHeader> headers = msg.getHeaders();
		for (CinHeader header : headers) {
			byte type = header.getType();
			String value;
			long valueLong;
			switch (type) {
			case HEADER_RCS_NAME:
				value = header.getString();
				// Only the in-memory active user name changes here; this method does not write the
				// account row.
				CoreContext.getInstance().mActiveUser.name = value;
				userSetting.setSelfCardName(value);
				break;
			case HEADER_RCS_MOOD:
				value = header.getString();
				userSetting.setSelfCardMood(value);
				break;
			case HEADER_RCS_EXPRESSION:
				valueLong = header.getInt64();
				// The 64-bit value is narrowed to int, so any bits above the low 32 are dropped.
				userSetting.setSelfCardExpression((int) valueLong);
				break;
			case HEADER_RCS_GENDER:
				valueLong = header.getInt64();
				userSetting.setSelfCardGender((int) valueLong);
				break;
			case HEADER_RCS_PORTRAIT_ID:
				value = header.getString();
				userSetting.setSelfAvatarId(value);
				break;
			case 'V':
				value = header.getString();
				userSetting.setSelfMailAddr(value);
				break;
			case 'U':
				value = header.getString();
				userSetting.setSelfEMail(value);
				break;
			case 'W':
				value = header.getString();
				userSetting.setSelfMailCode(value);
				break;
			}
		}
		userSetting.setSelfCardVersion(version);
		CoreService.sendToMain("NOTIFY_UPDATE_SELF_CARD", true);

	}

	@Override
	public void onUpdateCardFailed(CinTransaction trans, String remark) {
		CoreService.sendToMain("NOTIFY_UPDATE_SELF_CARD",
				false);
	}

	@Override
	public void onUploadAvatarResult(boolean success, CinTransaction trans,
			String avatarId) {
		if (success) {
			// An exception while saving the avatar id is logged and reported as a failed update.
			try {
				CoreContext.getInstance().getSettingManager()
						.getUserSetting().setSelfAvatarId(avatarId);
				CoreService.sendToMain(
						"NOTIFY_UPDATE_SELF_AVATAR", true);
			} catch (Exception e) {
				AppLogger.log("CardWorker", "save portrait failed ! ");
				e.printStackTrace();
				CoreService.sendToMain(
						"NOTIFY_UPDATE_SELF_AVATAR", false);
			}
		} else {
			CoreService.sendToMain(
					"NOTIFY_UPDATE_SELF_AVATAR", false);
		}
	}

	@Override
	public void onDeleteAvatarResult(boolean success, CinTransaction trans) {
		// On failure, the error text from getErrMsg is shown as a toast; on success, the stored
		// self avatar id is cleared. The event is sent in both cases with the success flag.
		if (!success) {
			WorkerUtil.showToast(getErrMsg(trans), trans);
		} else {
			CoreContext.getInstance().getSettingManager().getUserSetting()
					.setSelfAvatarId(null);
		}
		CoreService.sendToMain(
				"NOTIFY_UPDATE_SELF_AVATAR", success);
	}

	@Override
	public void onGetAvatarThumbResult(CinTransaction trans, long userId,
			String avatarId, int offset, byte[] data, String avatarIdEx) {
		if (data != null) {
			String path = DirectoryBuilder.getAvatarFullFileName(userId,
					avatarId, true);
			Trace.F(userId + ":" + avatarId + ":" + offset + ":" + avatarIdEx
					+ ": file path = " + path);
			File file = new File(path);
			FileUtil.writeBytes(file, data);

			if (null == avatarIdEx || !avatarIdEx.equals(avatarId)) {

				if (userId == CoreContext.getInstance().mActiveUser.userId) {
					CoreContext.getInstance().getSettingManager()
							.getUserSetting().setSelfAvatarId(avatarId);
				} else {
					RCSContactDataDAO.updateAvatarId(CoreContext.getInstance()
							.getContext().getContentResolver(), userId,
							avatarId);
				}

				Bundle bundle = new Bundle();
			
				bundle.putLong("user_id", userId);	
				bundle.putString("KEY",avatarId);
				
				
				CoreService.sendToMain(
						"NOTIFY_GET_USER_AVATAR_THUMB", 1048579,
						bundle);
			}

			Bundle bundle = new Bundle();
			bundle.putLong("user_id", userId);
			bundle.putString("path", path);
			
	  		CoreContext.getInstance().getSettingManager()
	  				.getAvatarIndex().put(avatarId, offset);
	  		CoreService.sendToMain(
	  				"NOTFIY_AIDL_TRANSACTION", 1048579,
				bundle);

		} else {
			// Null data is reported under the same event name with the failure code and no path.
			Bundle bundle = new Bundle();
			bundle.putLong("user_id", userId);
			CoreService.sendToMain(
					"NOTFIY_AIDL_TRANSACTION", 1048580,
					bundle);
		}

	}

	@Override
	public void onGetBusinessesCard(CinTransaction trans) {
		ArrayList<CinBody> getbodys = trans.response().getBodys();
		HashMap<Long, String> hm = new HashMap<Long, String>();

		for (int i = 0; i < getbodys.size(); i++) {
			CinBody b = getbodys.get(i);
			CinMessage msg = CinHelper.parseMsgFromBody(b);
			long userid = msg.getHeader((byte) 1).getInt64();
			String PhoneNum = msg.getHeader((byte) 2)
					.getString();
			hm.put(userid, PhoneNum);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_id", hm);
		CoreService.sendToMain(
				"NOTIFY_BUSINESSES_CARD", 1048579,
				bundle);
	}

	@Override
	public void onGetBusinessesCardFailed(CinTransaction trans) {
		CoreService.sendToMain(
				"NOTIFY_BUSINESSES_CARD", 1048580);
	}

	@Override
	public void onGetChatIdByBusinessesCard(CinTransaction trans) {
		ArrayList<CinBody> getbodys = trans.response().getBodys();
		HashMap<String, Long> hm = new HashMap<String, Long>();

		for (int i = 0; i < getbodys.size(); i++) {
			CinBody b = getbodys.get(i);
			CinMessage msg = CinHelper.parseMsgFromBody(b);
			String userid = msg.getHeader((byte) 1).getString();
			long newbussinessesid = msg.getHeader((byte) 2)
					.getInt64();
			hm.put(userid, newbussinessesid);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_id", hm);
		CoreService.sendToMain(
				"NOTIFY_CHAT_ID_BY_BUSINESSES",
				1048579, bundle);
	}

	@Override
	public void onGetChatIdByBusinessesCardFailed(CinTransaction trans) {
		CoreService.sendToMain(
				"NOTIFY_CHAT_ID_BY_BUSINESSES",
				1048580);
	}

	@Override
	public void onSeekCard(CinTransaction trans) {
		ArrayList<CinBody> getbodys = trans.response().getBodys();
		ArrayList<TContact> contactlist = new ArrayList<TContact>();

		for (CinBody b : getbodys) {
			CinMessage msg = CinHelper.parseMsgFromBody(b);
			TContact contactdata = new TContact();
			long userid = msg.getHeader((byte) 18).getInt64();
			contactdata.setUserId(userid);
			String phonenum = msg.getHeader((byte) 0x20).getString();
			contactdata.setChannelId(phonenum);
			// 未填充数据
			contactlist.add(contactdata);

		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list",
				contactlist);
		CoreService.sendToMain("NOTIFY_SEEK_CARD", 1048579,	bundle);

	}

	@Override
	public void onSeekCardFailed(CinTransaction trans) {
		CoreService.sendToMain("NOTIFY_SEEK_CARD",
				1048580);
	}

	/**
	 * The message must really be a CinRequest; any other CinMessage fails the cast with
	 * ClassCastException.
	 */
	public void sendMessage(CinMessage msg) {
		sendRequest((CinRequest) msg);
	}

	public void sendMessageWithNotify(CinMessage msg, NotifyEntity notify) {
		sendRequestWithObj((CinRequest) msg, notify);
	}

	@Override
	public void updataLabel(CinTransaction trans) {
		String mycountrycode = CoreContext.getInstance().getSettingManager()
				.getCommonSetting().getCountryCode();
		ArrayList<CinHeader> headers = trans.response().getHeaders(
				(byte) 18);
		ArrayList<String> listlabel = new ArrayList<String>();
		for (int i = 0; i < headers.size(); i++) {
			CinHeader mil = headers.get(i);
			listlabel.add(mil.getString());
		}
		long userid = trans.request().getHeader((byte) 2)
				.getInt64();
		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();
		TUser tUser = RCSContactDataDAO.getContactByUserId(resolver, userid);
		if (tUser != null) {
			tUser.setLabel(listlabel);
			CinMessage msg = tUser.seveToFile();
			RCSContactDataDAO.updateRCSCard(resolver, mycountrycode, userid,
					tUser.getPhoneNumber(), tUser.getDisplayName(), tUser
							.getPortraitCrc(), msg.toBytes());

		}

		Bundle bundle = new Bundle();
		bundle.putLong("user_id", userid);
		CoreService.sendToMain("NOTIFY_UPDATA_LABEL",
				1048579, bundle);
	}

	@Override
	public void updataLabelFailed(CinTransaction trans) {
		CoreService.sendToMain("NOTIFY_UPDATA_LABEL",
				1048580);
	}

	@Override
	public void getAutoMessageFailed(CinTransaction trans) {
		CoreService.sendToMain(
				"NOTIFY_GET_AUTO_MRSSAGE_CHANGE",
				1048580);
	}

	@Override
	public void getAutoMessageOk(CinTransaction trans) {
		// The header 18 string is passed under the "user_id" key.
		String swich = trans.response().getHeader((byte) 18)
				.getString();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", swich);
		CoreService.sendToMain(
				"NOTIFY_GET_AUTO_MRSSAGE_CHANGE", 1048579,
				bundle);
	}

	@Override
	public void setAutoMessageFailed(CinTransaction trans) {
		CoreService.sendToMain(
				"NOTIFY_SET_AUTO_MRSSAGE_CHANGE", 1048580);
	}

	@Override
	public void setAutoMessageOk(CinTransaction trans) {
		String ok = "success";
		Bundle bundle = new Bundle();
		// A fixed "success" string is sent as the payload under "user_id".
		bundle.putSerializable("user_id", ok);
		CoreService.sendToMain(
				"NOTIFY_SET_AUTO_MRSSAGE_CHANGE", 1048579,
				bundle);
	}

}
