/*
 * Builds upload requests through getRequest with 111 and event 1, and builds method-10
 * notifications that carry event 111 and a text body. Only the notification outcomes are reported
 * to an UploadUserActionBrokerListener. Both response handlers act only when the request method is
 * 10 and the event is EVENT_USER_DEFINED_NOTIFY, and they pass the target id from request header
 * 2. Upload outcomes produce no listener callback.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.obvalin.enterprise.addin.log.Trace;

import d.c.a.e.g.b;

public class UploadUserActionBroker extends BaseBroker
{

	public static final byte	EVENT_UPLOAD_USER_ACTION		= 0x01;

	public static final byte	EVENT_USER_DEFINED_NOTIFY		= 0x6f;

	public interface UploadUserActionBrokerListener extends BaseBrokerListener
	{

		void onSendNotifyOK(long to);

		void onSendNotifyFail(long to);

		void onUploadOk();

		void onUploadFail();
	}

	@Override
	public void onRespNotOk(byte status, CinTransaction trans)
	{

		int event = getEvent(trans);
		if (trans.request().getMethod() == 10)
		{
			if (event == EVENT_USER_DEFINED_NOTIFY)
			{
				Trace.T("alex sendshuanglu sync fail");
				// The target is read back from request header 2, which sendUserDefinedNotify
				// writes.
				long to = getLong(trans.request(), (byte) 2);
				((UploadUserActionBrokerListener) _listener)
						.onSendNotifyFail(to);

			}
		}
	}

	@Override
	public void onResponseOk(CinTransaction trans, CinResponse resp)
	{
		Trace.T("alex uploaduseraction broker ok");
		int event = getEvent(trans);
		if (trans.request().getMethod() == 10)
		{
			if (event == EVENT_USER_DEFINED_NOTIFY)
			{
				Trace.T("alex sendshuanglu sync success");
				long to = getLong(trans.request(), (byte) 2);
				((UploadUserActionBrokerListener) _listener).onSendNotifyOK(to);

			}
		}
	}

	public static CinRequest uploadUserActionToServer(String date, long from)
	{
		// Header 10 holds the date string and header 1 the caller id. uploadCrashToServer reuses
		// the same event and header layout.
		CinRequest req = getRequest((byte) 111, EVENT_UPLOAD_USER_ACTION);
		addHeader(req, (byte) 10, date);
		addHeader(req, (byte) 1, from);
		return req;
	}

	public static CinRequest uploadCrashToServer(String crash, long from)
	{
		CinRequest req = getRequest((byte) 111, EVENT_UPLOAD_USER_ACTION);
		// The crash text and b.c() are joined with "|". Anything over 32 characters is cut to its
		// first 32, for example 40 characters become 32, while exactly 32 are kept.
		String str = crash + "|" + b.c();
		if (str != null && str.length() > 32)
		{
			str = str.substring(0, 32);
		}
		Trace.T("alex phoneType:" + str);
		Trace.T("alex from:" + from);
		addHeader(req, (byte) 10, str);
		addHeader(req, (byte) 1, from);
		return req;
	}

	public static CinRequest sendUserDefinedNotify(long from, long to,
			String str)
	{
		CinRequest req = new CinRequest((byte) 10);
		// This builds the request without getRequest and writes the event as header 13 itself. The
		// handlers expect method 10 and event 0x6f (111) on this request.
		addHeader(req, (byte) 13, EVENT_USER_DEFINED_NOTIFY);
		addHeader(req, (byte) 1, from);
		addHeader(req, (byte) 2, to);
		CinBody body = new CinBody(str);
		req.addBody(body);
		Trace.T("alex sendShuangluSync:" + req.toString());
		return req;
	}
}
