/*
 * Builds upload and download requests for a favorite-contact list and reports how they end. Both
 * use request type 26, with the event set to EVENT_UPLOAD or EVENT_DOWNLOAD, and the two response
 * hooks read that event back with getEvent to choose the callback. A successful upload reports the
 * version from header 21; a failed one reports version 0, and a failed download reports a null
 * body list.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;

public class FavoriteContactBroker extends BaseBroker {
	public interface FavoriteContactListener extends BaseBrokerListener {
		void onDownloadResult(boolean success, ArrayList<CinBody> body);

		void onUploadResult(boolean success, long version);
	}

	public static final byte EVENT_UPLOAD = 0x3;
	public static final byte EVENT_DOWNLOAD = 0x4;

	public static CinRequest download() {
		CinRequest req = BaseBroker.getRequest((byte) 26,
				EVENT_DOWNLOAD);
		return req;
	}

	public static CinRequest upload(ArrayList<CinBody> bodys) {
		CinRequest req = BaseBroker.getRequest((byte) 26,
				EVENT_UPLOAD);
		// The caller's bodies are attached as they are, so the server receives them in list order.
		req.addBodys(bodys);
		return req;
	}

	@Override
	public void onRespNotOk(byte status, CinTransaction trans) {
		// Events other than upload and download are ignored on both paths.
		int event = getEvent(trans);
		if (event == EVENT_UPLOAD) {
			((FavoriteContactListener) _listener).onUploadResult(false, 0);
		} else if (event == EVENT_DOWNLOAD) {
			((FavoriteContactListener) _listener).onDownloadResult(false, null);
		}
	}

	@Override
	public void onResponseOk(CinTransaction trans, CinResponse res) {
		int event = getEvent(trans);
		if (event == EVENT_UPLOAD) {
			long version = getLong(res, (byte) 21);
			((FavoriteContactListener) _listener).onUploadResult(true, version);
		} else if (event == EVENT_DOWNLOAD) {
			((FavoriteContactListener) _listener).onDownloadResult(true,
					res.getBodys());
		}
	}

}
