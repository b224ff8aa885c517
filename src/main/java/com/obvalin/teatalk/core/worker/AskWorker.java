package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.AskBroker;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * A friend's last logon time (and the unconfirmed value of the ask), reported to the UI as
 * NOTIFY_ASK_RESULT: user_id, time (ms), status (true when unlimited), KEY (the unconfirmed value).
 */
public class AskWorker extends AskBroker implements AskBroker.AskListener {

	public AskWorker() {
		init(CoreContext.getInstance().mCinClient, this);
	}

	@Override
	public void onAskResult(boolean success, long userId, boolean isLastLogonTimeUnlimited, long askUncfmValue,
			long lastLogonTime) {
		Bundle b = new Bundle();
		b.putLong("user_id", userId);
		b.putLong("time", lastLogonTime);
		b.putBoolean("status", isLastLogonTimeUnlimited);
		b.putLong("KEY", askUncfmValue);
		CoreService.sendToMain("NOTIFY_ASK_RESULT", success ? 1048579 : 1048580, b);
	}
}
