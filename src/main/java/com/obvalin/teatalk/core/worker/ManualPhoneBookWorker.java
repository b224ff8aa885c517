/*
 * Backs the device phone book up to the server and restores it, acting as its own broker listener.
 * Callers call init(isUpload, version) and then run. An upload queues every local contact and
 * sends batches of BATCH_COUNT, and each acknowledged batch triggers the next. A download fetches
 * pages in turn, groups the server entries by md5, and after the last page inserts entries with no
 * local match. handleFinish clears the shared state and reports through CoreService.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.ManualPhoneBookBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.SysContactDAO;
import com.obvalin.teatalk.model.sync.SyncContactLog;
import com.obvalin.teatalk.model.sync.SysContact;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManualPhoneBookWorker extends ManualPhoneBookBroker implements
	ManualPhoneBookBroker.ManualPhoneBookListener, Runnable {
    
    private static final int BATCH_COUNT = 20;
    
    private long mVersion;
    private ContentResolver mCr;
    private boolean mIsUpload, mIsUploading;
    
    /**
     * Server entries of the current download, keyed by md5 hex; a list per key because identical
     * contacts share one hash.
     */
    private HashMap<String, ArrayList<SyncContactLog>> mServerContactHash;
    private LinkedList<SysContact> mListToUpload;
    
    private int mTotalSize = 0, mDownloadSize = 0;
    
    /**
     * Binds the broker to CoreContext's client. The mode, version and ContentResolver are set only
     * by init(boolean, long), which must come before run.
     */
    public ManualPhoneBookWorker() {
	mIsUploading = false;
	init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onGetVersionOk(CinResponse response) {
    	Bundle data = new Bundle();
    	data.putByteArray("content", response.toBytes());
    	CoreService.sendToMain("NOTIFY_PHONE_BOOK_GET_VERSION",
				1048579, data);
    }

    @Override
    public void onGetVersionFailed(CinTransaction tran) {
    	CoreService.sendToMain("NOTIFY_PHONE_BOOK_GET_VERSION", 1048580);
    }

    /**
     * Only the final acknowledgement finishes the upload and forwards the response bytes; every
     * earlier one sends the next batch.
     */
    @Override
    public void onUploadOk(boolean last, CinResponse response) {
    	if (last) {
    		handleFinish(true, -1);
        	Bundle data = new Bundle();
        	data.putByteArray("content", response.toBytes());
        	CoreService.sendToMain("NOTIFY_PHONE_BOOK_GET_VERSION",
    				1048579, data);
		} else {
		    uploadContactToServer();
		}
    }

    @Override
    public void onUploadFailed(CinTransaction tran) {
		handleFinish(false, -1);
    }

    /**
     * Page 0 starts afresh, clearing the hash and counter and adding total_count. The index is
     * cumulative: pages of 20 and 5 entries report 20, then 25.
     */
    @Override
    public void onDownloadOk(boolean hasMore, int pageNum, long version,
	    ArrayList<CinBody> totalData, int totalSize) {
    	Bundle data = new Bundle();
    	
    	if (pageNum==0) {
    	    
    	    mDownloadSize = 0;
    	    mServerContactHash = new HashMap<String, ArrayList<SyncContactLog>>();
    	    data.putInt("total_count", totalSize);
    	}
    	for(CinBody body : totalData) {
    	    CinMessage msg = CinHelper.parseMsgFromBody(body);
    	    SyncContactLog log = new SyncContactLog();
    	    log.value = msg.getBody().getValue();
    	    log.md5 = CinHelper.bytes2Hex(getValue(msg, (byte)1));
    	    ArrayList<SyncContactLog> syncContactLogs = mServerContactHash.get(log.md5);
    	    if (syncContactLogs==null) {
    		syncContactLogs = new ArrayList<SyncContactLog>();
    		mServerContactHash.put(log.md5, syncContactLogs);
    	    }
    	    syncContactLogs.add(log);
    	}
    	mDownloadSize+=totalData.size();
    	data.putInt("index", mDownloadSize);
    	// Each page is requested only after the previous one arrives. The last page starts the
    	// comparison with the local hash, and any exception there ends the download as failed.
    	if (hasMore) {
		    sendRequest(download(pageNum + 1, mVersion));
		    CoreService.sendToMain("NOTIFY_PHONE_BOOK_DOWNLOAD_PORCESS",
					1048577, data);
		} else {
		    CoreService.sendToMain("NOTIFY_PHONE_BOOK_DOWNLOAD_PORCESS",
		    		1048579);
		    try {
			compareAndSaveContact(PhoneBookUploadWorker.loadLocalContactHash(mCr));
		    } catch (Exception e) {
			e.printStackTrace();
			handleFinish(false, -1);
		    }
		}
    }

    @Override
    public void onDownloadFailed(CinTransaction tran) {
    	handleFinish(false, -1);
    }

    public void init(boolean isUpload, long version) {

		mIsUpload = isUpload;
		mIsUploading = isUpload;
		mVersion = version;
		mCr = CoreContext.getInstance().getContext().getContentResolver();
    }

    /**
     * Upload mode reports the success flag. Download mode reports count, which is -1 on failure
     * and the number of new entries otherwise.
     */
    private void handleFinish(boolean success, int count) {

		mIsUploading = false;
		mServerContactHash = null;
		mListToUpload = null;
		mVersion = 0;
		mTotalSize = 0;
		if (mIsUpload)
			CoreService.sendToMain("NOTIFY_PHONE_BOOK_UPLOAD_PORCESS",
					success);
		else {
			Bundle data = new Bundle();
			data.putInt("total_count", count);
			CoreService.sendToMain("NOTIFY_PHONE_BOOK_DOWNLOAD_PORCESS",
					1048583, data);
		}
    }
    
    public boolean isUploading() {
	
	return mIsUploading;
    }

    /**
     * An upload sends the whole phone book in batches; a download asks for the backup made at mVersion, page 0.
     */
    @Override
    public void run() {
	if (mIsUpload) {
	    localUploadAllContactList();
	    uploadContactToServer();
	} else {
	    sendRequest(download(0, mVersion));
	}
    }
    
    /**
     * Matching is by md5 only, and removing each local list means it is consumed once. With no
     * local match, all server entries are new. If the server has 3 entries for a hash and the
     * device has 1, the first 2 are taken. Hashes that exist only locally are left alone.
     */
    private void compareAndSaveContact(HashMap<String, ArrayList<SyncContactLog>> localHash) {
	
	List<SyncContactLog> newItems = new ArrayList<SyncContactLog>();
	
	Set<Map.Entry<String, ArrayList<SyncContactLog>>> serverSet = mServerContactHash.entrySet();
	for (Map.Entry<String, ArrayList<SyncContactLog>> serverEntry : serverSet) {
	    String md5 = serverEntry.getKey();
	    ArrayList<SyncContactLog> items = serverEntry.getValue();
	    ArrayList<SyncContactLog> sContactItems = localHash.remove(md5);
	    if (sContactItems == null) {
		newItems.addAll(items);
	    } else {
		int sSize = items.size();
		int lSize = sContactItems.size();
		if (lSize < sSize) {
		    for (int i=0;i<sSize-lSize;i++) {
			SyncContactLog log = new SyncContactLog();
			log = items.get(i);
			if (log!=null) {
			    newItems.add(log);
			}
		    }
		}
	    }
	}
	
	// Counted before blank contacts (empty name and no phone) are dropped, so the reported count
	// can exceed the number inserted.
	int newSize = 0;
	
	if (!newItems.isEmpty()) {
	    newSize = newItems.size();
	    List<SysContact> contacts = new ArrayList<SysContact>();
	    for (SyncContactLog log : newItems) {
		SysContact contact = new SysContact();
		contact.parseFromMsg(CinMessageReader.parse(log.value));
		contacts.add(contact);
	    }
	    Iterator<SysContact> it = contacts.iterator();
	    while (it.hasNext()) {
	    	SysContact contact = it.next();
			if (contact.getName().equals("")&&contact.getPhoneList().size()==0) {
				it.remove();
			}
	    }
	    SysContactDAO.insertCloudContactsDataToPhonebook(mCr, contacts);
	}
	handleFinish(true, newSize);
    }
    

    /**
     * Loads every contact for the configured country; mTotalSize is the fixed total for progress.
     */
    private void localUploadAllContactList() {
    	AppLogger.logDebug("MELMAN", "将本地通讯录全部load进内存，并计算md5");
    	String country = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
    	mListToUpload = SysContactDAO.readAllContactList(mCr, country);
    	mTotalSize = mListToUpload.size();
    }
    
    /**
     * An empty phone book ends the upload here without handleFinish. With 45 contacts, the batches
     * report index 0, 20 and 40, and the third batch of 5 empties the queue, so it is marked last.
     */
    private void uploadContactToServer() {
    	if (mTotalSize==0) {
    		CoreService.sendToMain("NOTIFY_PHONE_BOOK_UPLOAD_PORCESS",
    				1048578);
    		mIsUploading = false;
    		return;
    	}
		Bundle data = new Bundle();
		data.putInt("index", mTotalSize - mListToUpload.size());
		data.putInt("total_count", mTotalSize);
		CoreService.sendToMain("NOTIFY_PHONE_BOOK_UPLOAD_PORCESS",
				1048577, data);
		ArrayList<CinBody> msgs = new ArrayList<CinBody>();
		try {
		    byte[] md5Base;
		    MessageDigest md5 = MessageDigest.getInstance("MD5");
		    for (int i = 0; i < BATCH_COUNT; i++) {
		    	SysContact contact = mListToUpload.poll();
		    	if (contact!=null) {
		    		byte[] itemBody = contact.getBodyForUpload();
					// Each body is sent with its own MD5 digest.
					md5Base = md5.digest(itemBody);
					msgs.add(getUploadAddBody(md5Base, itemBody));
		    	} else {
		    		break;
		    	}
		    }
		    CinRequest req = ManualPhoneBookBroker.upload(
					mListToUpload.isEmpty(), msgs);
			sendRequest(req);
		} catch (Exception e1) {
			e1.printStackTrace();
			handleFinish(false, -1);
		}
    }
}
