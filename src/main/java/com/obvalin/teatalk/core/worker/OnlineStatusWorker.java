/*
 * Relays online-status results from the broker to the main side, acting as its own listener. Each
 * Ok and Failed pair shares a notification name and differs only in its code.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.OnlineStatusBroker;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.HashMap;

public class OnlineStatusWorker extends OnlineStatusBroker  implements OnlineStatusBroker.OnlineStatusListener{

	
	public OnlineStatusWorker()
	{
		init(CoreContext.getInstance().mCinClient,this);
	}
	
	@Override
	public void onChangeSelfOnlineStatusFailed() {
		CoreService.sendToMain("NOTIFY_CHANGE_SELF_ONLINE_STATUS", 1048580);
	}

	/**
	 * Stores the new status on the active account and persists it before notifying, so the saved
	 * account agrees with the notification; mActiveUser must be set.
	 */
	@Override
	public void onChangeSelfOnlineStatusOk(byte onlineStatus) {
		CoreContext.getInstance().mActiveUser.status=onlineStatus;
		UserAccountDAO.updateUser(CoreContext.getInstance().getContext().getContentResolver(), CoreContext.getInstance().mActiveUser);
		Bundle data = new Bundle();
		data.putByte("status", onlineStatus);
		CoreService.sendToMain("NOTIFY_CHANGE_SELF_ONLINE_STATUS", 1048579,data);
	}

	@Override
	public void onNotifyOtherClientFailed() {
		CoreService.sendToMain("NOTIFY_OTHER_CLIENT_ONLINE_STATUS", 1048580);
	}
	
	@Override
	public void onNotifyOtherClientOk() {
		CoreService.sendToMain("NOTIFY_OTHER_CLIENT_ONLINE_STATUS", 1048579);
	}
	
	/**
	 * Sends any message through this broker; it must be a CinRequest or the cast throws.
	 */
	public void sendMessage(CinMessage msg)
	{
    	this.sendRequest((CinRequest)msg);
	}

	@Override
	public void onGetUsersOnlineStatusFailed() {
		CoreService.sendToMain("NOTIFY_GET_USERS_ONLINE_STATUS", 1048580);
	}


	/**
	 * The whole id-to-status map travels as one Serializable under content.
	 */
	@Override
	public void onGetUsersOnlineStatusOk(HashMap<Long, Byte> tUsersStatus) {
		
		Bundle data=new Bundle();
		data.putSerializable("content", tUsersStatus);
		CoreService.sendToMain("NOTIFY_GET_USERS_ONLINE_STATUS", 1048579,data);
	}
}
