/*
 * Builds and answers method 26 requests that upload, download and version a manually kept phone
 * book. Callers build entry bodies with getUploadAddBody, wrap them with upload(), and create
 * download or version requests with the static helpers. Responses come back through onResponseOk
 * and onRespNotOk, keyed by the request's event byte. Parameters stored as request headers are
 * read back from the transaction and handed to the ManualPhoneBookListener, which _listener must
 * implement or the cast throws ClassCastException.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.PhoneBookBatch;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;

public class ManualPhoneBookBroker extends BaseBroker
{
	public static final byte EVENT_GET_VERSION = 0x06;

    private static final byte EVENT_MANUAL_DOWNLOAD = 0x07;
    private static final byte EVENT_MANUAL_UPLOAD = 0x05;
    
	/**
	 * Wraps one entry into a CinBody, with the phones as header 1 and the name as the message
	 * body, for the list given to upload().
	 */
	public CinBody getUploadAddBody(byte[] phones, byte[] name)
	{
		CinMessage msg = new CinMessage(
        		(byte) 26);

        addHeader(msg, (byte) 1, phones);
		
		msg.addBody(name);
		
		return new CinBody(msg.toBytes());
	}
	
	public static CinRequest upload(boolean isFirstUpload, ArrayList<CinBody> body)
	{
		CinRequest req = getRequest((byte) 26,
				EVENT_MANUAL_UPLOAD);
    	addHeader(req, (byte) 19, 1L);
    	// Header 10 marks a first upload; onResponseOk checks the sent request for it and passes
    	// the result to onUploadOk as the clean flag.
    	if (isFirstUpload)
    		addHeader(req, (byte) 10, 1L);
    	
    	req.addBodys(body);
		
		return req;
	}
	
	public static CinRequest download(int clientType, long insertTime)
	{
		CinRequest req = getRequest((byte) 26,
				EVENT_MANUAL_DOWNLOAD);
		
		// insertTime and clientType are stored on the request so parseDownloadResp can recover
		// them from the transaction when the reply arrives.
		addHeader(req, (byte) 22, insertTime);
		addHeader(req, (byte) 18, clientType);
		
		return req;
	}
	
	public static CinRequest getVersion()
	{
		CinRequest req = getRequest((byte) 26,
				EVENT_GET_VERSION);
		
		return req;
	}
	
	/**
	 * Turns each response body into a PhoneBookBatch, reading headers 1, 2 and 3 as version,
	 * insert time and count.
	 */
	public static ArrayList<PhoneBookBatch> parsrBodys(CinMessage resp)
    {
        ArrayList<PhoneBookBatch> batch = new ArrayList<PhoneBookBatch>();
        
        for (CinBody body : resp.getBodys())
        {
            CinMessage msg = CinHelper.parseMsgFromBody(body);
            
            PhoneBookBatch item = new PhoneBookBatch();
            item.version = msg.getHeader((byte) 1).getInt64();
            item.insertTime = msg.getHeader((byte) 2).getInt64();
            item.count = (int) msg.getHeader((byte) 3).getInt64();

            batch.add(item);
        }
        
        return batch;
    }
	
	private void parseDownloadResp(boolean isFailed, 
			CinTransaction trans, CinResponse resp)
	{
		long insertTime = getLong(trans.request(), 
				(byte) 22);
		int clientType = (int) getLong(trans.request(), 
				(byte) 18);
		
		// The count comes from response header 19, while insertTime and clientType come from the
		// request that was sent.
		int count = (int) getLong(resp, (byte) 19);
		
		((ManualPhoneBookListener) _listener).onDownloadOk(isFailed,
				clientType, insertTime, resp.getBodys(), count);
	}

	// 根据具体事务,创建相应的处理结构
	@Override
	public void onRespNotOk(byte code, CinTransaction trans)
	{
    	switch (getEvent(trans))
    	{
    	case EVENT_MANUAL_UPLOAD:
    		((ManualPhoneBookListener) _listener).onUploadFailed(trans);
    		break;
    		
    	case EVENT_MANUAL_DOWNLOAD:
    		// A -79 failure is still passed on as a download, with isFailed true, so the listener
    		// receives whatever bodies it carries; other failures, including a missing response,
    		// go to onDownloadFailed.
    		if (trans.response() != null &&
                    trans.response().isResponseCode((byte) -79))
                parseDownloadResp(true, trans, trans.response());
    		else
    			((ManualPhoneBookListener) _listener).onDownloadFailed(trans);
    		break;
    		
    	case EVENT_GET_VERSION:
    		((ManualPhoneBookListener) _listener).onGetVersionFailed(trans);
    		break;
    	}
	}  
    
	// 根据具体事务,创建相应的处理结构
	@Override
	public void onResponseOk(CinTransaction trans, CinResponse resp)
	{
        switch (getEvent(trans))
        {
    	case EVENT_MANUAL_UPLOAD:
    		((ManualPhoneBookListener) _listener).onUploadOk(
    				trans.request().containsHeader((byte) 10), resp);
    		break;
    		
    	case EVENT_MANUAL_DOWNLOAD:
    		parseDownloadResp(false, trans, resp);
    		break;
    		
    	case EVENT_GET_VERSION:
    		((ManualPhoneBookListener) _listener).onGetVersionOk(resp);
    		break;
        }
    }
	
	// 如果连续获取多页的话,在能复用的情况下,这个回掉可以获取到每一页的情况
    // 如果不复用的话,可以仿照uploadOk的方式进行处理
	public interface ManualPhoneBookListener extends BaseBrokerListener
	{
		void onGetVersionOk(CinResponse resp);
		void onGetVersionFailed(CinTransaction trans);
		
		void onDownloadOk(boolean isFailed, int clientType, long insertTime,
				ArrayList<CinBody> bodys, int count);
		void onDownloadFailed(CinTransaction trans);
		
		void onUploadOk(boolean clean, CinResponse resp);
		void onUploadFailed(CinTransaction trans);
	}
}
