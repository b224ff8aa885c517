/*
 * Fetches one user's card from the server and stores it locally, with the task result set to a
 * TContact built from the stored bytes. sendRequest asks for the card by mID and mVersion.
 * onResponseRecv reads the version and online-status headers and the body. If mID is the active
 * user, it first copies the card into the active user, the user account table and the self-card
 * settings. Either way, the card row is then updated, and an insert follows only for other users.
 * A missing body moves the task to S_FAILED; otherwise it moves to S_SUC.
 */
package com.obvalin.simpl.core.tasks.social;

import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.RepeatTask;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.settings.UserSetting;

public class TakeCard extends RepeatTask {

	/**
	 * User id whose card is requested; it is also compared with the active user to choose the self
	 * path.
	 */
	long mID ;
	/**
	 * Version sent with the request; it is not part of the token, so requests for one id with
	 * different versions share a token.
	 */
	long mVersion ;

	public TakeCard(long id, long version) {
		mID = id;
		mVersion = version;
	}

    private boolean isSelf()
    {
        // Returns false when there is no active user, so a card fetched before login is always
        // handled as another user's card.
        if (CoreContext.getInstance().mActiveUser != null && mID == CoreContext.getInstance().mActiveUser.userId)
        {
            // it is myself
            return true;
        }
        return false;
    }

    /**
     * Parses the card and stores it, returning the bytes that were stored. These can differ from
     * the input when the portrait CRC had to be filled in. The generateCRC flag only decides
     * whether a failed update falls back to an insert.
     */
    private byte[] refreshOtherCard(long id, byte[] data, boolean generateCRC)
    {
        String countryCode = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();

        TUser rcsCardData = new TUser();
        rcsCardData.parseRcsCardFromServer(data);
        // no portrait CRC in the card: use the fixed value "1000"
        if (TextUtils.isEmpty(rcsCardData.getPortraitCrc()))
        {
            // The raw bytes are rebuilt too, so the stored blob, the returned bytes and the parsed
            // card all carry the same portrait CRC.
            rcsCardData.setPortraitCrc("1000");
            // write the fixed value into header 70 of the message
            CinMessage message = CinMessageReader.parse(data);
            // Existing header 70 entries are removed before adding the new one, so the message
            // ends up with a single header 70.
            message.removeHeaders((byte) 70);
            message.addHeader(new CinHeader((byte) 70, rcsCardData.getPortraitCrc()));
            data = message.toBytes();
        }
        
        Trace.T("userId :" + id + rcsCardData.getLabel());
        // The update is tried first. The insert runs only when the update reports false and
        // generateCRC is true, so the self path never inserts a row.
        if (!RCSContactDataDAO.updateRCSCard(null, countryCode, id, rcsCardData.getPhoneNumber(), rcsCardData.getName(), rcsCardData.getPortraitCrc(), data) && generateCRC) {
            RCSContactDataDAO.insertRCSData(null, id, rcsCardData.getPhoneNumber(), rcsCardData.getName(), rcsCardData.getPortraitCrc(), data);
        }
        return data;
    }

    /**
     * Needs mActiveUser to be non-null; onResponseRecv calls this only after isSelf() has
     * confirmed that.
     */
    private void refreshSelfCard(long uid, long version, byte[] data)
    {
        TUser currentUserRcsCard = new TUser();
        currentUserRcsCard.parseRcsCardFromServer(data);
        currentUserRcsCard.setUserId(uid);
        // Set after parsing, so the version saved to settings further down is the header value
        // passed in, not anything read from the card bytes.
        currentUserRcsCard.setVersion(version);
        UserSetting settings = CoreContext.getInstance().getSettingManager().getUserSetting();
        Trace.F(currentUserRcsCard.getName());
        CoreContext.getInstance().mActiveUser.name = currentUserRcsCard.getName();
        CoreContext.getInstance().mActiveUser.extSystemId = currentUserRcsCard.getExtSystemId();
        CoreContext.getInstance().mActiveUser.realname = currentUserRcsCard.getRealname();
        CoreContext.getInstance().mActiveUser.extSystemEmail = currentUserRcsCard.getExtSystemEmail();
        CoreContext.getInstance().mActiveUser.acount = currentUserRcsCard.getAcount();
        CoreContext.getInstance().mActiveUser.userType = currentUserRcsCard.getUserType();
        CoreContext.getInstance().mActiveUser.userLevel = currentUserRcsCard.getUserLevel();
        CoreContext.getInstance().mActiveUser.usernum = currentUserRcsCard.getUsernum();
        CoreContext.getInstance().mActiveUser.remark = currentUserRcsCard.getRemark();
        CoreContext.getInstance().mActiveUser.cardType = currentUserRcsCard.getCardType();
        CoreContext.getInstance().mActiveUser.cardnum = currentUserRcsCard.getCardnum();
        CoreContext.getInstance().mActiveUser.address = currentUserRcsCard.getAddress();
        CoreContext.getInstance().mActiveUser.ext_01 = currentUserRcsCard.getExt_01();
        CoreContext.getInstance().mActiveUser.ext_02 = currentUserRcsCard.getExt_02();
        CoreContext.getInstance().mActiveUser.ext_03 = currentUserRcsCard.getExt_03();
        CoreContext.getInstance().mActiveUser.ext_04 = currentUserRcsCard.getExt_04();
        CoreContext.getInstance().mActiveUser.ext_05 = currentUserRcsCard.getExt_05();
        CoreContext.getInstance().mActiveUser.company = currentUserRcsCard.getCompany();
        CoreContext.getInstance().mActiveUser.departmentinfo = currentUserRcsCard.getDepartmentInfo();
        CoreContext.getInstance().mActiveUser.position = currentUserRcsCard.getPosition();
        CoreContext.getInstance().mActiveUser.geogPosinfo = currentUserRcsCard.getGeogPosInfo();
        CoreContext.getInstance().mActiveUser.phoneNumber = currentUserRcsCard.getPhoneNumber();
        CoreContext.getInstance().mActiveUser.mood = currentUserRcsCard.getMood();
        // mobileNum and phoneNumber both take the card's phone number.
        CoreContext.getInstance().mActiveUser.mobileNum = currentUserRcsCard.getPhoneNumber();
        // The active user is written to the account table before the settings are updated; a
        // failure here leaves the settings unchanged.
        UserAccountDAO.updateUser(CoreContext.getInstance().getContext().getContentResolver(), CoreContext.getInstance().mActiveUser);
        settings.setSelfCardName(currentUserRcsCard.getName());
        settings.setSelfCardMood(currentUserRcsCard.getMood());
        settings.setSelfCardExpression(currentUserRcsCard.getExpression());
        settings.setSelfCardGender(currentUserRcsCard.getGender());
        settings.setSelfCardVersion(currentUserRcsCard.getVersion());
        settings.setSelfAvatarId(currentUserRcsCard.getPortraitCrc());
        settings.setSelfEMail(currentUserRcsCard.getEMail());
        settings.setSelfMailAddr(currentUserRcsCard.getMailAddr());
        settings.setSelfMailCode(currentUserRcsCard.getMailCode());
    }
	@Override
	protected String getToken() {
		// For example, with mID 42 the token is "TakeCard:42".
		return new StringBuffer(TakeCard.class.getSimpleName()).append(":")
				.append(mID).toString();
	}
	@Override
	protected void initStates() {
		super.initStates();
		// Adds a transition from S_REQUESTING on E_RECV_SUC, naming the handler onRecvSuc, on top
		// of the superclass states.
		addEvent("S_REQUESTING", "E_RECV_SUC", "onRecvSuc", null);
	}
	@Override
	protected void onResponseRecv(CinTransaction tran) {
		Trace.T(mID);
		CinMessage cin = tran.response();	
		// Both headers are read before the body check, so they are taken even from a response that
		// goes on to fail.
		long version = this.getLong(cin, (byte) 21);
        long onLineStatus = this.getLong(cin, (byte) 19);
        if (cin.getBody() == null) {
            Trace.T("error not exist");
            nextState("S_FAILED");
            return;
        }
        byte[] data = cin.getBody().getValue();
        if (isSelf())
        {
            // The self path also runs refreshOtherCard, with false, so an existing card row is
            // refreshed but none is created.
            refreshSelfCard(mID, version, data);	
        	data = refreshOtherCard(mID, data,false);
        }
        else
        {
        	data = refreshOtherCard(mID, data,true);
        }
        
        TContact tContact = new TContact();
        tContact.setUserId(mID);
        // Uses the bytes returned by refreshOtherCard, which hold the filled-in portrait CRC when
        // the server sent none.
        tContact.setInnerData(data, null);
        tContact.setOnLineStatus((int) onLineStatus);
        
        // The result must be set before nextState("S_SUC") so that whatever runs on that state
        // sees it.
        this.mResult = tContact;
        this.nextState("S_SUC");
	}
	@Override
	protected void sendRequest(Object param) {
		Trace.T(mID);
		Request(CardBroker.takeCard(mID, mVersion,false));
	}
	 
	 
}
