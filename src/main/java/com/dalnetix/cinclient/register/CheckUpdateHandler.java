/*
 * Asks the server whether this client version needs an update. buildUrl fills the check-version
 * template. A success reply with header 21 reports an update whose URL comes from header 22, and a
 * -127 failure reply with header 21 signals a forced update.
 */
package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

public class CheckUpdateHandler extends BaseHttpHandler {

	public interface CheckUpdateListener extends BaseHttpListener {
		public void onCheckUpdateResult(boolean needUpdate, String url);
		
		public void onForceUpdate(String url);
	}

	public void buildUrl(String serverAddr, String user, int lv, String version) {
		_url = String.format(URL_CHECK_UPDATE, serverAddr, version, CinBase64.encode(user.getBytes()), lv);
	}

	@Override
	public void handleOk(CinMessage cinMessage) {
		// Header 22 is read only when header 21 is present; without 21, the callback gets false
		// and a null URL.
		if (cinMessage.containsHeader((byte) 21))
			((CheckUpdateListener) _listener).onCheckUpdateResult(true, cinMessage.getHeader((byte) 22).getString());
		else
			((CheckUpdateListener) _listener).onCheckUpdateResult(false, null);
	}
	
	@Override
	protected boolean dealWithFailed(CinMessage msg) {
		// Every -127 reply returns false, so the base reports nothing, even when header 21 is
		// absent and no callback fires.
		if(msg != null && msg.isMethod((byte) -127)) {
			if(msg.containsHeader((byte) 21))
				((CheckUpdateListener) _listener).onForceUpdate(msg.getHeader((byte) 22).getString());
			return false;
		}
		return super.dealWithFailed(msg);
	}
}
