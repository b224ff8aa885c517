/*
 * Asks the server for the active user's enterprise ids and, when the reply reaches the callback
 * registered in the constructor, saves them to the user settings and notifies the main side.
 * getNewEnterpriseId builds and sends the request. The callback sends NOTIFY_ENTERPRIZE_GET_ID and
 * an isbindEnterprise flag on both success and failure, using code 1048579 or 1048580.
 */
package com.obvalin.enterprise.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.NewEnterpriseBroker;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.service.CoreService;

public class NewEnterpriseWorker extends NewEnterpriseBroker implements
		NewEnterpriseBroker.NewEnterpriseBrokerListener {

	public NewEnterpriseWorker() {
		init(CoreContext.getInstance().mCinClient, this);
	}

	public void getNewEnterpriseId() {
		// 构造0x0f cin消息
		CinMessage msg = new CinRequest((byte) 0x0f);
		msg.addHeader(new CinHeader((byte) 13, (byte) 0x06));
		// Headers 2 and 1 both carry the active user's id.
		msg.addHeader(new CinHeader((byte) 2, CoreContext
				.getInstance().mActiveUser.userId));
		msg.addHeader(new CinHeader((byte) 1,
				CoreContext.getInstance().mActiveUser.userId));
		sendMessage(msg);

	}

	@Override
	public void onGetEnterpriseId(boolean ok, String eid, String euid) {// 接收服务器返回的eid数据
		if (ok) {
			UserSetting us = null;
			// The settings come from CoreContext when local_query returns true, otherwise from
			// RCSAppContext.
			if (InnerProvider.local_query()) {
				us = CoreContext.getInstance().getSettingManager()
						.getUserSetting();
			}else{
				us = RCSAppContext.getInstance().getSettingManager().getUserSetting();
			}
			
			us.setNewEnterpriseId(eid);
			us.setNewEnterpriseUserId(euid);

			Bundle b = new Bundle();

			b.putString("KEY", eid);
			b.putString("user_id", euid);
			CoreService.sendToMain(
					"NOTIFY_ENTERPRIZE_GET_ID",
					1048579, b);

			CoreService.sendToMain("isbindEnterprise",	true);
		} else {
			Bundle b1 = new Bundle();
			CoreService.sendToMain(
					"NOTIFY_ENTERPRIZE_GET_ID",
					1048580, b1);
			CoreService.sendToMain("isbindEnterprise",	false);
		}

	}

	// 发送函数
	public void sendMessage(CinMessage msg) {
		// The message must be a CinRequest or the cast throws.
		sendRequest((CinRequest) msg);
	}

}
