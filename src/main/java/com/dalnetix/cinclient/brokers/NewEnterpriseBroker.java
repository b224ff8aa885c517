/*
 * Requests a user's enterprise id and reports it through NewEnterpriseBrokerListener. Every
 * request sent through this broker gets the active user's id in header 1 unless one is already
 * set; a reply with event ENTERPRIZE_GET_ID is routed to onGetEnterpriseIdOK or
 * onGetEnterpriseIdFailed, which both end in onGetEnterpriseId with a success flag.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;

import java.util.ArrayList;

public class NewEnterpriseBroker extends BaseBroker
{
	public interface NewEnterpriseBrokerListener extends BaseBrokerListener
	{
		/**
		 * 获取企业ID返回
		 * @param isSuccess
		 */
		void onGetEnterpriseId(boolean isSuccess, String enterpriseId, String userId);
	}

	public static final byte ENTERPRIZE_GET_ID = 0x06;

	/**
	 * Failure passes null ids, so listeners must check isSuccess before using them.
	 */
	void onGetEnterpriseIdFailed(CinTransaction tran, CinResponse resp)
	{
		((NewEnterpriseBrokerListener) this._listener).onGetEnterpriseId(false, null, null);
	}

	void onGetEnterpriseIdOK(CinTransaction tran, CinResponse resp)
	{
		ArrayList<CinBody> bodys = resp.getBodys();
		String enterpriseId = "";
        String userId = "";
		// Only the first body is read: header 1 gives the enterprise id and header 2 the user id,
		// each as a decimal string, e.g. 1024 becomes "1024". With no bodies both stay empty
		// strings while isSuccess is still true.
		if (bodys != null && resp.getBodys().size() > 0)
		{
            CinMessage bodyMsg = CinHelper.parseMsgFromBody(resp.getBodys().get(0));
            enterpriseId = String.valueOf(bodyMsg.getHeader((byte) 1).getInt64());
            userId = String.valueOf(bodyMsg.getHeader((byte) 2).getInt64());
		}
		((NewEnterpriseBrokerListener) this._listener).onGetEnterpriseId(true, enterpriseId, userId);
	}

	@Override
	public void onRespNotOk(byte trueMethod, CinTransaction tran)
	{
		int eventId = this.getEvent(tran);
		switch (eventId)
		{
		case ENTERPRIZE_GET_ID:
			onGetEnterpriseIdFailed(tran, tran.response());
			break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse rsp)
	{
		int eventId = this.getEvent(tran);
		switch (eventId)
		{
		case ENTERPRIZE_GET_ID:
			onGetEnterpriseIdOK(tran, tran.response());
			break;
		}
	}

	@Override
	public void sendRequest(CinRequest req)
	{
		// Callers may preset header 1; the active user's id is added only when it is absent.
		if (req.getHeader((byte) 1) == null)
		{
			req.addHeader(new CinHeader((byte) 1, CoreContext.getInstance().mActiveUser.userId));
		}
		
		super.sendRequest(req);
	}
}
