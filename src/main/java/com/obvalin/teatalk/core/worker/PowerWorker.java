package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.PowerBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

/** The use of the user's package (tariff), reported to the UI as NOTIFY_GET_POWER with the reply's bytes. */
public class PowerWorker extends PowerBroker implements PowerBroker.PowerBrokerListener {

	public PowerWorker() {
		init(CoreContext.getInstance().mCinClient, this);
	}

	public void sendMessage(CinMessage msg) {
		sendRequest((CinRequest) msg);
	}

	@Override
	public void onGetPowerFailed(CinTransaction cinTransaction) {
		CoreService.sendToMain("NOTIFY_GET_POWER", 1048580);
	}

	@Override
	public void onGetPower(CinTransaction cinTransaction) {
		Bundle b = new Bundle();
		b.putByteArray("content", cinTransaction.response().toBytes());
		CoreService.sendToMain("NOTIFY_GET_POWER", 1048579, b);
	}
}
