/*
 * Builds the request messages for uploading a file within a session and turns the server's answers
 * into DataUploadListener callbacks. Every factory returns a CinRequest from getRequest with
 * method byte 21, one of the event codes below and the session id in header 18. onResponseOk and
 * onRespNotOk read the event number back from the original request and dispatch on it. The reply
 * to start chooses between onFileExisted and onStartNeedUpload, and the reply to confirm becomes
 * onUploadProcess.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.HashMap;
import java.util.List;

public class DataUploadBroker extends BaseBroker {
	public static final int EVENT_START = 0x11; // 开始传送数据；
	public static final int EVENT_TRANSPORT = 0x12; // 传送数据
	public static final int EVENT_PAUSE = 0x15; // 暂停传送数据
	public static final int EVENT_CONFIRM=0x13;//通知服务器文件传输完毕

	/**
	 * Sends the start event with only the session id; because there is no header 10, the reply
	 * always goes to onStartNeedUpload with the server's position.
	 */
	public static CinRequest getFileSize(String sessionId) {
		CinRequest req = getRequest((byte) 21, EVENT_START);
		addHeader(req, (byte) 18, sessionId);
		
		return req;
	}

	/**
	 * Passes -1 as the size in header 22 and then appends header 19 with value 1, which the
	 * three-argument form never sets.
	 */
	public static CinRequest start(String sessionId, int status) {
		CinRequest req = start(sessionId, status, -1L);
		addHeader(req, (byte) 19, 1L);
		return req;
	}
	
	

	public static CinRequest start(String sessionId, int status, long fileSize) {
		CinRequest req = getRequest((byte) 21, EVENT_START);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 10, status);
		addHeader(req, (byte) 22, fileSize);

		
		return req;
	}

	/**
	 * fileId and fileLen are only written to the trace log; the request carries only the session,
	 * the status and startPos.
	 */
	public static CinRequest start(String sessionId, int status, String fileId,String fileLen,
			long startPos) {
		CinRequest req = getRequest((byte) 21, EVENT_START);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 10, status);
		addHeader(req, (byte) 22, startPos);
		
		Trace.T("yuan fileName:"+ fileId + ",type:"+fileLen);
		
		return req;
	}


	/**
	 * Adds one header 22 per chunk in list order. A null list sends a single -1 instead, and an
	 * empty list sends no header 22 at all.
	 */
	public static CinRequest start(String sessionId, int status,
			List<Long> chunks) {
		CinRequest req = getRequest((byte) 21, EVENT_START);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 10, status);
		if (chunks != null) {
			for (Long c : chunks) {
				addHeader(req, (byte) 22, c.longValue());
			}
		} else {
			addHeader(req, (byte) 22, -1L);
		}
	

		return req;
	}


	/**
	 * Builds the same request as the list overload above; fileId and fileLen are not added to it.
	 */
	public static CinRequest start(String sessionId, int status, String fileId,String fileLen,
			List<Long> chunks) {
		CinRequest req = getRequest((byte) 21, EVENT_START);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 10, status);
		if (chunks != null) {
			for (Long c : chunks) {
				addHeader(req, (byte) 22, c.longValue());
			}
		} else {
			addHeader(req, (byte) 22, -1L);
		}
		

		return req;
	}
	
	/**
	 * The checksum of this block travels in header 22 and the raw bytes as the body.
	 */
	public static CinRequest transport(String sessionId,byte[] data,
			int dataCheckSum) {
		CinRequest req = getRequest((byte) 21, EVENT_TRANSPORT);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 22, dataCheckSum);
		req.addBody(data);
		
		return req;
	}

	public static CinRequest pause(String sessionId) {
		CinRequest req = getRequest((byte) 21, EVENT_PAUSE);
		addHeader(req, (byte) 18, sessionId);
		
		return req;
	}
	
	public static CinRequest confirm(String sessionId){
		CinRequest req = getRequest((byte) 21, EVENT_CONFIRM);
		addHeader(req, (byte) 18, sessionId);
		Trace.T("yuan confirm");
		return req;
	}

	public void onRespNotOk(byte method, final CinTransaction trans) {

		// The event is read as a 64-bit value and narrowed to int before it is compared with the
		// event codes above.
		int event = (int) trans.request().Event.getInt64();
		// Start and confirm failures both become onUploadFailed with the session id; failures of
		// pause and transport produce no callback.
		if (event == EVENT_START || event==EVENT_CONFIRM) {
			String sessionId = trans.request().getHeader((byte) 18).getString();
			((DataUploadListener) _listener).onUploadFailed(sessionId);
		}
	}
	
	/**
	 * Static, so a single map is shared by every broker instance in the process.
	 */
	public static HashMap<String,String> FileInfo = new HashMap<String,String>();

	public void onResponseOk(final CinTransaction trans,
			CinResponse response) {

		int event = (int) trans.request().Event.getInt64();

		if (event == EVENT_START) {		
			String sessionId = trans.request().getHeader((byte) 18).getString();
			
			// Header 10 holds the status argument that start() sent. If it equals the start
			// position in response header 7, the server already has the whole file. Otherwise the
			// upload resumes from there: status 1000 with response 400 resumes at 400. Both values
			// are cut to int. getFileSize sends no header 10, so its reply goes to onStartNeedUpload.
			boolean hasStatus = trans.request().getHeader((byte) 10) != null;
			int fileSize=hasStatus ? (int)trans.request().getHeader((byte) 10).getInt64() : 0;
			int startpos=(int)trans.response().getHeader((byte) 7).getInt64();
			if(hasStatus && fileSize==startpos)
			{
				((DataUploadListener) _listener).onFileExisted(sessionId);
			}
			else{
				((DataUploadListener) _listener).onStartNeedUpload(sessionId,startpos);

			}

		} else if (event == EVENT_CONFIRM) {
			Trace.T("yuan confirm response:"+response.toString());
			// A successful confirm is reported as onUploadProcess for the session named in the
			// request.
			String sessionId = trans.request().getHeader((byte) 18).getString();
			DataUploadListener lis = (DataUploadListener) _listener;
			lis.onUploadProcess(sessionId);
		} else if(event == EVENT_TRANSPORT)
		{
			// Transport replies are only logged; no listener call follows.
			Trace.T("yuan transport response:"+response.toString());
		}
	}

	public interface DataUploadListener extends BaseBrokerListener {
		void onStartNeedUpload(String sessionID, int startPos);
		void onFileExisted(String sessionID);
		void onUploadFailed(String sessionID);
		void onUploadProcess(String sessionId);
		void onUploadFailed(String sessionID,int errCode);
		void onImageUploadFinish(String sessionID,int cheksum);
	}
}
