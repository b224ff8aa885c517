/*
 * Builds password-change requests and relays their outcome to the main side; only responses tagged
 * EVENT_ModifyPassword are handled.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

public class ModifyPasswordWorker extends BaseBroker {

    public static final int EVENT_ModifyPassword = 1;

    public ModifyPasswordWorker() {
	init(CoreContext.getInstance().mCinClient, null);
    }

    /**
     * Both outcomes send back header 0x12, the new password from the original request, under KEY;
     * only the notification code differs.
     */
    @Override
    public void onResponseOk(CinTransaction tran, CinResponse msg) {

	if (getEvent(tran) == EVENT_ModifyPassword) {
	    Bundle data = new Bundle();
	    data.putString("KEY",
		    getString(tran.request(), (byte) 0x12));
	    CoreService.sendToMain("NOTIFY_MODIFY_PASSWORD", 1048579, data);
	}
    }

    @Override
    public void onRespNotOk(byte status, CinTransaction tran) {
	
	if (getEvent(tran) == EVENT_ModifyPassword) {
	    Bundle data = new Bundle();
	    data.putString("KEY",
		    getString(tran.request(), (byte) 0x12));
	    CoreService.sendToMain("NOTIFY_MODIFY_PASSWORD", 1048580,data);
	}
    }

    /**
     * The request carries the event tag the handlers check; header 0x08 holds the old password and
     * 0x12 the new one.
     */
    public static CinRequest modifyPassword(String oldPassword,
	    String newPassword) {

	CinRequest request = getRequest((byte) 0x57, EVENT_ModifyPassword);
	addHeader(request, (byte) 0x08, oldPassword);
	addHeader(request, (byte) 0x12, newPassword);
	return request;

    }

}
