/*
 * Receives the results of user-action uploads and of user-defined notify sends. Upload results are
 * only traced. A notify result is posted to the main side under one notification name, with the
 * same code for success and failure, so receivers must read the bundle's isSuccess, errorReason
 * and chatID to tell them apart.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.UploadUserActionBroker;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

public class UploadUserActionWorker extends UploadUserActionBroker implements UploadUserActionBroker.UploadUserActionBrokerListener {
	public UploadUserActionWorker() {
		// Registers this object as its own broker listener on the shared client.
		this.init(CoreContext.getInstance().mCinClient, this);
	}

	@Override
	public void onUploadOk() {
		Trace.T("success");
	}

	@Override
	public void onUploadFail() {
		Trace.T("fail");
	}

	public void sendMessage(CinMessage msg) {
		// The cast throws ClassCastException if msg is not a CinRequest.
		sendRequest((CinRequest) msg);
	}

	@Override
	public void onSendNotifyOK(long chatID) {
		Trace.T("yuan sendnotifyok");
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", true);
		// Success sends an empty errorReason, so receivers can rely on the key being present.
		data.putString("errorReason", "");
		data.putLong("chatID", chatID);
		CoreService.sendToMain("NOTIFY_USER_DEFINED_SEND_STATUS", 1048577, data);
	}

	@Override
	public void onSendNotifyFail(long chatID) {
		Trace.T("yuan sendnotifyfail");
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", false);
		data.putString("errorReason", "error");
		data.putLong("chatID", chatID);
		CoreService.sendToMain("NOTIFY_USER_DEFINED_SEND_STATUS", 1048577, data);
	}

}
