/*
 * Keeps a local copy of an enterprise address book (company, departments, employees) in step with
 * the server, and sends enterprise events to the main process as notifications. A download runs in
 * four steps: doDownloadEnterprize goes through a static gate that allows one request at a time,
 * and the gate builds a new worker whose doDownloadEnterprizeSafe sends the stored version. The
 * broker then calls onDownloadEnterprizeOk, which either wipes and bulk-inserts the tables or
 * applies add, update and delete operations row by row. It then stores the new version and
 * releases the gate. The enterprise id, address-book version and "added" flag live in UserSetting
 * and are shared by every worker instance. Per-person profile details are fetched one at a time by
 * CardFetcher, which sends the next request from each success callback.
 */
package com.obvalin.enterprise.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.EnterprizeBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.service.CoreService;

import app.common.util.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each instance owns its own broker bound to the current client, with itself as listener, so
 * results of requests sent through mBroker come back to the on... methods of this same instance.
 */
public class EnterprizeWorker implements EnterprizeBroker.EnterprizeBrokerListener
{	
	/**
	 * Method codes of the top-level messages in a download response; onDownloadEnterprizeOk
	 * matches them and ignores any other method.
	 */
	private static final int ENTERPRIZE_TOKEN_COMPANY_INFOR = 1;
	private static final int ENTERPRIZE_TOKEN_DEPT_INFOR    = 2;
	private static final int ENTERPRIZE_TOKEN_EMPLOYEE_INFOR= 3;
	
	/**
	 * Static, so the restore from the local store happens once per process, on the first download
	 * attempt by any instance.
	 */
	private static boolean isfirst = true;	
	/**
	 * Peer id that isEUTNotificationPeer compares against.
	 */
	private static long EUT_SYSTEM_NOTIFICATION_PEER_ID = 8888; 
    private String mEnterprizeName;
    /**
     * Created lazily and set back to null when its queue empties or a fetch fails; it is read and
     * replaced only inside this worker's synchronized methods.
     */
    private CardFetcher cardFetcher;
    private EnterprizeBroker mBroker = new EnterprizeBroker();
    /**
     * Shared by all instances so at most one address-book download is outstanding in the process.
     */
    private static DownloadEnterprizeQueued gDownloadEnterprize = new DownloadEnterprizeQueued();
    
	public EnterprizeWorker()
	{
		// The null check runs after init, so a null client is only logged and is still handed to
		// the broker.
		mBroker.init(CoreContext.getInstance().mCinClient, this);
		if( CoreContext.getInstance().mCinClient == null )
			log( "----- cinclient null" );
	}
	
	/**
	 * A value of 0 means no enterprise, since removeEID stores 0.
	 */
	long getEID()
	{
		long eid = CoreContext.getInstance().getSettingManager().getUserSetting().getEnterprizeID();
		log( "getEID " + eid );
		return eid;
	}
	
	/**
	 * opt 1 inserts, 2 updates or inserts, 3 deletes, and any other value is ignored. Department
	 * rows use row kind 2 and type "0", and inserts go to both the memory and local tables.
	 */
	void OperDeptToDB( ContentResolver resolver, byte opt, long id, String title, long pid )
	{
		log( "OperDeptToDB " + opt + " id: " + id + " " + title + " pid:" + pid );
		switch( opt )
		{
		case 1: // add
			{
				String py = PinyinConverter.getInstance().convert(title);
				ContentValues v = EnterprizeAddrbookDAO.getContentValueMem( id, null, title, py, null, pid, 
						(short) 2);
				EnterprizeAddrbookDAO.insertValueMem(resolver, v);
				v = EnterprizeAddrbookDAO.getContentValueLocal( id, null, title, py, null, null, null, pid,
						(short) 2, "0" );
				EnterprizeAddrbookDAO.insertValueLocal(resolver, v);
			}
			break;
		case 2: // update
			{
				// Update falls back to a full insert when the id is unknown, so an update for a
				// row that was never added still creates it.
				boolean isExist = EnterprizeAddrbookDAO.isIDExist( resolver, id );
				if (isExist)
				{
					EnterprizeAddrbookDAO.updateRow(resolver, id, null, title, PinyinConverter.getInstance().convert(title), null, null, null, pid, (short) 2);
				}
				else
				{
					String py = PinyinConverter.getInstance().convert(title);
					ContentValues v = EnterprizeAddrbookDAO.getContentValueMem( id, null, title, py, null, pid, 
							(short) 2);
					EnterprizeAddrbookDAO.insertValueMem(resolver, v);
					v = EnterprizeAddrbookDAO.getContentValueLocal( id, null, title, py, null, null, null, pid,
							(short) 2, "0" );
					EnterprizeAddrbookDAO.insertValueLocal(resolver, v);
				}
			}
			break;
		case 3: // delete
			EnterprizeAddrbookDAO.remove(resolver, id);
			break;
		}
	}


	/**
	 * Same operation codes as OperDeptToDB but with row kind 3 and the caller's type string. Ids
	 * of added or updated employees are appended to profiles; deleted ones are not.
	 */
	void OperEmployeeToDB( ContentResolver resolver, ArrayList<Long> profiles, byte opt, long id, String name,
			String mail, String mobile, String tel, long pid, String type )
	{
		log( "OperEmployeeToDB " + opt + " id: " + id + " " + name + " " + mail + " " + mobile + " " + tel + " pid:" + pid );
		switch( opt )
		{
		case 1: // add
			{
				String py = PinyinConverter.getInstance().convert(name);
				ContentValues v = EnterprizeAddrbookDAO.getContentValueLocal( id, mobile, name, py, mail, tel, null, pid, 
						(short) 3, type );
				EnterprizeAddrbookDAO.insertValueLocal(resolver, v);
				v = EnterprizeAddrbookDAO.getContentValueMem( id, mobile, name, py, null, pid, 
						(short) 3);
				EnterprizeAddrbookDAO.insertValueMem(resolver, v);
				profiles.add(id);
			}
			break;
		case 2: // update
			{
				boolean isExist = EnterprizeAddrbookDAO.isIDExist( resolver, id );
				if (isExist)
				{
					EnterprizeAddrbookDAO.updateRow(resolver, id, mobile, name, PinyinConverter.getInstance().convert(name), mail, tel, null, 
							pid, (short) 3);
				}
				else
				{
					String py = PinyinConverter.getInstance().convert(name);
					ContentValues v = EnterprizeAddrbookDAO.getContentValueLocal( id, mobile, name, py, mail, tel, null, pid, 
							(short) 3, type );
					EnterprizeAddrbookDAO.insertValueLocal(resolver, v);
					v = EnterprizeAddrbookDAO.getContentValueMem( id, mobile, name, py, null, pid, 
							(short) 3);
					EnterprizeAddrbookDAO.insertValueMem(resolver, v);
				}
				profiles.add(id);
			}
			break;
		case 3: // delete
			EnterprizeAddrbookDAO.remove(resolver, id);
			break;
		}
	}
	
	/**
	 * Header 23 gives the company title and header 22 its id. The company row is written first,
	 * then the id is stored and broadcast, and the stored value is read back and compared.
	 */
	void parseCompanyInfor( ContentResolver resolver, CinMessage msg, boolean truncate )
	{
		log( "parseCompanyInfor " );
		String title = msg.getHeader((byte) 23).getString();
		long id = msg.getHeader((byte) 22).getInt64();
		setCompanyName( id, title, truncate );
		setEID( id );
		if( id != getEID() )
			log( "invalid eid" );
	}
	
	/**
	 * With truncate the tables were just emptied, so a kind-1 row with parent 0 is inserted into
	 * both tables from the same values. Otherwise the existing row is updated in place.
	 */
	void setCompanyName( long id, String title, boolean truncate )
	{
		log( "setCompanyName " + id + "  " + title + " " +  truncate );
		if( truncate )
		{
			ContentValues v = EnterprizeAddrbookDAO.getContentValueMem( id, null, title, null, null, 0, 
					(short) 1 );
			EnterprizeAddrbookDAO.insertValueMem(CoreContext.getInstance().getContext().getContentResolver(), v);
			EnterprizeAddrbookDAO.insertValueLocal(CoreContext.getInstance().getContext().getContentResolver(), v);
		}
		else
			EnterprizeAddrbookDAO.updateRow( CoreContext.getInstance().getContext().getContentResolver(), id, null, title, 
					null, null, null, null, 0, (short) 1 );
	}
	
	/**
	 * The new id travels in the bundle under ENTERPRIZE_ID.
	 */
	void notifyEIDChanged( long eid )
	{
		log( "notifyEIDChanged " + eid );
		Bundle b = new Bundle();
		b.putLong("ENTERPRIZE_ID", eid);
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_ID_CHANGED", 1048577, b);
	}
	
	void setEID( long id )
	{
		log( "setEID " + id );
		CoreContext.getInstance().getSettingManager().getUserSetting().setEnterprizeID(id);
		notifyEIDChanged( id );
	}
	
	/**
	 * In a full download each department becomes a pair of rows collected for the caller's bulk
	 * insert. In an incremental one each is applied at once through OperDeptToDB, using the first
	 * byte of header 19 as the operation.
	 */
	void parseDeptsInfor( ArrayList<ContentValues> valuesLocal, ArrayList<ContentValues> vals, 
			ContentResolver resolver, ArrayList<CinBody> msgs, boolean truncate )
	{
		log( "parseDeptsInfor " + truncate + " " + msgs.size() );
		int i = 0;
		while( i < msgs.size() )
		{
			CinMessage msg = CinHelper.parseMsgFromBody(msgs.get(i));
			
			long id = msg.getHeader( (byte) 22 ).getInt64();
			String title = getHeader(msg, (byte) 23);
			long pid = msg.getHeader((byte) 18).getInt64();
			if( truncate )
			{
				String py = PinyinConverter.getInstance().convert(title);
				ContentValues v = EnterprizeAddrbookDAO.getContentValueLocal(id, null, title, py, null, 
						null, null, pid, (short) 2, "0" );
				valuesLocal.add(v);
				v = EnterprizeAddrbookDAO.getContentValueMem(id, null, title, py, null, 
						pid, (short) 2 );
				vals.add(v);
				log( "parseDeptsInfor add  " + id + " " + title + " " + pid );
			}
			else
			{
				byte opt = msg.getHeader((byte) 19).getValue()[0];
				OperDeptToDB( resolver, opt, id, title, pid );
			}
			++i;
		}
	}
	
	/**
	 * Null-tolerant header read: a missing message or header gives null instead of an exception.
	 */
	String getHeader( CinMessage msg, byte t )
	{
		if( msg == null )
			return null;
		CinHeader h = msg.getHeader(t);
		if( h == null )
			return null;
		return h.getString();
	}
	
	/**
	 * Returns -1 when the message or header is missing.
	 */
	long getHeaderInt( CinMessage msg, byte t )
	{
		if( msg == null )
			return -1;
		CinHeader h = msg.getHeader(t);
		if( h == null )
			return -1;
		return h.getInt64();
	}
	
	/**
	 * Builds rows for the bulk insert in the same way as parseDeptsInfor, also collecting employee
	 * ids in profiles.
	 */
	void parseEmployeesInfor( ArrayList<ContentValues> valuesLocal, ArrayList<ContentValues> vals, ArrayList<Long> profiles, 
			ContentResolver resolver, ArrayList<CinBody> msgs, boolean truncate )
	{
		log( "parseEmployeesInfor " + truncate + " " + msgs.size() );
		int i = 0;
		// Declared outside the loop, so an employee without header 26 keeps the type read for the
		// previous employee; it is 0 before any is read.
		byte type = 0;
		while( i < msgs.size() )
		{
			CinMessage msg = CinHelper.parseMsgFromBody(msgs.get(i));
			
			long id = msg.getHeader( (byte) 22 ).getInt64();
			String title = getHeader(msg, (byte) 23);
			String mail = getHeader(msg, (byte) 25);
			String mobile =  getHeader(msg, (byte) 11);
			String tel = getHeader(msg, (byte) 7);
			if(msg.getHeader((byte) 26) != null)
			{
				type = msg.getHeader((byte) 26).getValue()[0];
			}
			if( title == null || title.length() == 0 )
				title = mail;
			CinHeader hd = msg.getHeader((byte) 18);
			// A missing parent header gives parent id 0.
			long pid = hd != null ? hd.getInt64() : 0;
			if( truncate )
			{
				String py = PinyinConverter.getInstance().convert(title);
				ContentValues v = EnterprizeAddrbookDAO.getContentValueLocal(id, mobile, title, 
						py, mail, tel, null, pid, (short) 3, Byte.toString(type) );
				valuesLocal.add(v);
				v = EnterprizeAddrbookDAO.getContentValueMem(id, mobile, title, py, null, pid, (short) 3 );
				vals.add(v);
				profiles.add(id);
				log( "parseEmployeesInfor add " + id + " " + title + " " + mail + " " + tel  + " " + pid );
			}
			else
			{
				byte opt = msg.getHeader((byte) 19).getValue()[0];
				OperEmployeeToDB( resolver, profiles, opt, id, title, mail,  mobile, tel, pid, "" + type );
			}
			++i;
		}
	}	
	
	/**
	 * Synchronized on the worker so lazy creation does not race the profile callbacks that set
	 * cardFetcher to null.
	 */
	private synchronized void doDownloadProfile( long id )
	{
		log( "doDownloadProfile " + id );
		if( cardFetcher == null )
			cardFetcher = new CardFetcher();
		cardFetcher.addWork(true, id);
	}

	/**
	 * Collapses download requests: while one is outstanding, any further calls only set
	 * mIsWaiting. When the response comes, exactly one more download starts if any call was made
	 * meanwhile. For example, three calls during a download lead to a single follow-up.
	 */
	private static class DownloadEnterprizeQueued
	{
		private boolean mIsWaiting = false;
		private boolean mIsDownloading = false;
		public synchronized void doDownloadEnterprizeQueued()
		{
			if (mIsDownloading)
			{
				mIsWaiting = true;
			}		
			else
			{
				mIsDownloading = true;
				mIsWaiting = false;
				(new EnterprizeWorker()).doDownloadEnterprizeSafe();
			}	
		}
		
		public synchronized void doDownloadEnterprizeResponsed()
		{
			mIsDownloading = false;
			if (mIsWaiting)
			{
				mIsDownloading = true;
				mIsWaiting = false;
				(new EnterprizeWorker()).doDownloadEnterprizeSafe();
			}
		}
	}
	/**
	 * Entry point for downloads; it always goes through the shared gate rather than sending
	 * directly.
	 */
	void doDownloadEnterprize()
	{
		log( "doDownloadEnterprize " );
		gDownloadEnterprize.doDownloadEnterprizeQueued();		
	}
	
	/**
	 * 请求企业通讯录：本地没有版本时全量下载，否则只下载变更。
	 */
	void doDownloadEnterprizeSafe()
	{	
		// The restore runs before the version is read, so the memory tables are filled from the
		// local store before any server data arrives.
		if (isfirst) 
		{
			doResotreEnterprize();
			isfirst = false;
		}

		// The stored version selects the mode: 0 sends header 10 as 1, for a full download; any
		// other value sends 0, for changes only.
		long version = getEnterprizeVersion();		
		CinRequest msg = new CinRequest( (byte) 64 );
		msg.addHeader(new CinHeader( (byte) 13, (byte) 80 ));
		msg.addHeader(new CinHeader( (byte) 21, version ));
		if( 0 == version )
		{
			msg.addHeader(new CinHeader( (byte) 10, (byte) 1 ));
			log( "doDownloadEnterprizeSafe all" );
		}
		else
		{
			msg.addHeader(new CinHeader( (byte) 10, (byte) 0 ));
			log( "doDownloadEnterprizeSafe increase" );
		}

		mBroker.sendRequest(msg);
	}
	/**
	 * Copies the local store back into the memory tables.
	 */
	void doResotreEnterprize()
	{
		log( "DBMemProvider doResotreEnterprize " );
		EnterprizeAddrbookDAO.resotreFromLocal(CoreContext.getInstance().getContext().getContentResolver());
	}
	/**
	 * Runs the enterprise-changed path as if id 1 had been announced.
	 */
	void doTest()
	{
		log( "doTest " );
		onEnterprizeChanged( 1 );
	}
	
	void removeEID()
	{
		log( "removeEID " );
		CoreContext.getInstance().getSettingManager().getUserSetting().setEnterprizeID(0);
		notifyEIDChanged( 0 );
	}
	
	/**
	 * Resetting the version to 0 makes the next download a full one. The tables are emptied and
	 * the main process is told the book changed.
	 */
	void removeEnterprize()
	{
		log( "removeEnterprize " );
		ContentResolver r = CoreContext.getInstance().getContext().getContentResolver();
		setEnterprizeVersion(0);		
		EnterprizeAddrbookDAO.truncate(r);
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_DOWNLOADED", 1048579);
	}

	void setEnterprizeVersion( long v )
	{
		log( "setEnterprizeVersion " + v );
		CoreContext.getInstance().getSettingManager().getUserSetting().setEnterprizeVersion(v);
	}

	void doBindEmail( String mail, long eid, String ename )
	{
		log( "doBindEmail " + mail + "  " + eid + "  " + ename );
		String mob = CoreContext.getInstance().mActiveUser.mobileNum;
		
		if( 0 == eid )
		{
			int i = mail.lastIndexOf('@');
			if( i >= 0 )
				ename = mail.substring(i +1);
			else
				ename = mail;
			this.mEnterprizeName = ename;
			CinRequest r = new CinRequest((byte) 64);
	    	r.addHeader(new CinHeader((byte) 13,(byte) 3));
	    	r.addHeader(new CinHeader((byte) 25,mail));
	    	r.addHeader(new CinHeader((byte) 22,eid));
	    	r.addHeader(new CinHeader((byte) 23,ename));
	    	r.addHeader(new CinHeader((byte) 11,mob));
	    	r.addHeader(new CinHeader((byte) 26,getCurrentLanguage()));
	    	r.addHeader(new CinHeader((byte) 10,"create"));
	    	mBroker.sendRequest(r);	    	
		}
		else
		{
			String lang = getCurrentLanguage();
			this.mEnterprizeName = ename;
			CinRequest r = new CinRequest((byte) 64);			
	    	r.addHeader(new CinHeader((byte) 13,(byte) 3));
	    	r.addHeader(new CinHeader((byte) 26,lang));
	    	r.addHeader(new CinHeader((byte) 25,mail));
	    	r.addHeader(new CinHeader((byte) 22,eid));
	    	r.addHeader(new CinHeader((byte) 11,mob));
	    	r.addHeader(new CinHeader((byte) 10,"add"));
	    	r.addHeader(new CinHeader((byte) 23,""));
	    	mBroker.sendRequest(r);	    	
		}
	}
	
	private void notifyUIProfileChanged()
	{
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_PROFILE_CHANGED", 1048579);
	}

	/**
	 * Id 0 clears the book, the id and the added flag. A nonzero id notifies and starts a download
	 * only while the added flag is unset, and sets it; later changes with the flag set do nothing.
	 */
	public void onEnterprizeChanged(long eid)
	{
		log( "onEnterprizeChanged " + eid );
		if( eid == 0 )
		{
			removeEnterprize();
			removeEID();
			removeEnterprizeAddedToken();
			CoreService.sendToMain("NOTIFY_ENTERPRIZE_NOTIFY", 1048578);
		}
		else
		{
			if (getEnterprizeAddedToken() == false)
			{
				setEnterprizeAddedToken();
				CoreService.sendToMain("NOTIFY_ENTERPRIZE_NOTIFY", 1048576);
				doDownloadEnterprize();
			}
		}
	}
	

	
	@Override
	public long get_from_id()
	{
		return CoreContext.getInstance().mActiveUser.userId;
	}
	
	/**
	 * The local is named eid but holds the address-book version.
	 */
	long getEnterprizeVersion()
	{
		long eid = CoreContext.getInstance().getSettingManager().getUserSetting().getEnterprizeVersion();
		log( "getEnterprizeVersion " + eid );
		return eid;
	}
	
	/**
	 * Top-level messages are dispatched by method. Department and employee bodies are nested
	 * messages that the parse methods decode one by one.
	 */
	@Override
	public void onDownloadEnterprizeOk( long version, boolean truncate, ArrayList<CinBody> msgs )
	{
		log( "onDownloadEnterprizeOk " + truncate + "  " + msgs.size() );
		ArrayList<ContentValues> valuesLocal = new ArrayList<ContentValues>();
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		ArrayList<Long> profiles = new ArrayList<Long>();
		ContentResolver r = CoreContext.getInstance().getContext().getContentResolver();
		// 完全覆盖，并清空当前数据库
		if( truncate )
		{	
			EnterprizeAddrbookDAO.truncateMem(r);
			EnterprizeAddrbookDAO.truncateLocal(r);
		}
		
		
		int i = 0;
		while( i < msgs.size() )
		{
			CinMessage msg = CinHelper.parseMsgFromBody(msgs.get(i));
			switch( msg.getMethod() )
			{
			case ENTERPRIZE_TOKEN_COMPANY_INFOR:
				parseCompanyInfor(r,  msg, truncate );
				break;
			case ENTERPRIZE_TOKEN_DEPT_INFOR:
				parseDeptsInfor(valuesLocal, values, r, msg.getBodys(), truncate );
				break;
			case ENTERPRIZE_TOKEN_EMPLOYEE_INFOR:
				parseEmployeesInfor(valuesLocal, values, profiles, r, msg.getBodys(), truncate );
				break;
			}
			++i;
		}
		
		// The unassigned-department row is put at index 0 of both lists. The memory insert,
		// version save and notification come before the local bulk insert.
		if( truncate )
		{
			ContentValues unassignedDeptContent = EnterprizeAddrbookDAO.appendUnassignedDept();
			values.add(0, unassignedDeptContent );
			valuesLocal.add(0, unassignedDeptContent );
			EnterprizeAddrbookDAO.bultInsertMem(r, values.toArray( new ContentValues[values.size()] ));
			EnterprizeAddrbookDAO.appendASCII();
			log( "onDownloadEnterprizeOk bultInsert " + values.size() );
			setEnterprizeVersion(version);
			CoreService.sendToMain("NOTIFY_ENTERPRIZE_DOWNLOADED", 1048579);
			EnterprizeAddrbookDAO.bultInsertLocal( r, valuesLocal.toArray( new ContentValues[valuesLocal.size()] ) );
		}	
		else
		{
			setEnterprizeVersion(version);
			CoreService.sendToMain("NOTIFY_ENTERPRIZE_DOWNLOADED", 1048579);
		}
		
		// Both this and the failure callback release the gate; otherwise it would stay busy and
		// every later download would only set the waiting flag.
		gDownloadEnterprize.doDownloadEnterprizeResponsed();
	}

	@Override
	public void onDownloadEnterprizeFailed( int errCode )
	{
		log( "onDownloadEnterprizeFailed " + errCode );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_DOWNLOADED", 1048580);
		gDownloadEnterprize.doDownloadEnterprizeResponsed();
	}

	@Override
	public void onQueryDelEMailOK( boolean prvlg, boolean last, String ename )
	{
		log( "onQueryDelEMailOK " + prvlg + "  " + last + "  " + ename );
		Bundle b = new Bundle();
		b.putBoolean("ENTERPRIZE_IS_ADMIN", prvlg );
		b.putBoolean("ENTERPRIZE_IS_LAST_ONE", last );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_QUERY_FOR_DELETE", 1048579, b);
	}

	@Override
	public void onQueryDelEMailFailed( int errCode )
	{
		log( "onQueryDelEMailFailed " + errCode );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_QUERY_FOR_DELETE", 1048580);
	}

	@Override
	public void onDelEmailOK()
	{
		log( "onDelEmailOK " );
		removeEnterprize();
		removeEnterprizeAddedToken();
		removeEID();
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_DELETE", 1048579);
	}

	@Override
	public void onDelEmailFailed( int errCode, String errDescription )
	{
		log( "onDelEmailFailed " + errCode );
		Bundle b = new Bundle();
		b.putInt("ENTERPRIZE_ERR_CODE", errCode);
		b.putString("ENTERPRIZE_ERR_DESCRIPTION", errDescription);
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_DELETE", 1048580, b);
	}

	@Override
	public void onBindEmailOK(CinTransaction trans)
	{
		log( "onBindEmailOK " );
		Bundle b = new Bundle();
		b.putString("content", this.mEnterprizeName );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_BIND_EMAIL", 1048579, b);
	}

	/**
	 * The error code goes into the bundle as a string, unlike onDelEmailFailed, which puts an int.
	 */
	public void sendFailedNotification(int errCode,String errDescription)
	{
		log( "sendFailedNotification " + errCode );
		Bundle b = new Bundle();
		b.putString("ENTERPRIZE_ERR_DESCRIPTION", errDescription);
		b.putString("ENTERPRIZE_ERR_CODE", Integer.toString(errCode));
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_BIND_EMAIL", 1048580, b);
	}
	
	@Override
	public void onBindEmailFailed(CinTransaction trans, int errCode, String errDescription )
	{
		log( "onBindEmailFailed " + errCode );
		sendFailedNotification(errCode, errDescription);
	}

	/**
	 * The queried id decides the bind: 0 leads to a "create" request, any other id to "add".
	 */
	@Override
	public void onQueryEmailOk(CinTransaction trans, String mail, String ename, long id)
	{
		log( "onQueryEmailOk " + mail + " " + ename + " " + id );
		doBindEmail(mail, id, ename);
	}

	@Override
	public void onQueryEmailFailed(CinTransaction trans, String mail, int errCode, String errDescription )
	{	
		log( "onQueryEmailFailed " + mail + " " + errCode );
		sendFailedNotification(errCode, errDescription);
	}
	
	/**
	 * Compares the language code of the selected index with Locale.CHINA's language; any other
	 * language gives "en_US".
	 */
	public static String getCurrentLanguage()
	{
		int i = CoreContext.getInstance().getSettingManager().getCommonSetting().getLanguageIndex();
		if ( InternationalManager.getInstance().getLanguageCode(i).equals(Locale.CHINA.getLanguage()))
			return "zh_CN";
		else
			return "en_US";
	}
	@Override
	public void onJoinDeptOK()
	{
		log( "onJoinDeptOK " );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_JOIN_DEPT", 1048579);
	}

	@Override
	public void onJoinDeptFailed(int errCode, String errDescription)
	{
		log( "onJoinDeptFailed " + errCode );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_JOIN_DEPT", 1048580);
	}
	
	
	/**
	 * The flag is stored as an int, and only 1 counts as added.
	 */
	public boolean getEnterprizeAddedToken()
	{
		UserSetting us = CoreContext.getInstance().getSettingManager().getUserSetting();
		log( "getEnterprizeAddedToken " + us.getEnterprizeAdded() );
		return us.getEnterprizeAdded() == 1;
	}
	
	public static boolean isEUTNotificationPeer(long peer)
	{
		if (peer == EUT_SYSTEM_NOTIFICATION_PEER_ID)
		{
			return true;
		}
		return false;
	}
	
	void log( String log )
	{
		Trace.T("EnterprizeWorker--> " + log);
	}
	
	/**
	 * Builds a request and passes it through sendMessage.
	 */
	public void queryEnterprizeAdded()
	{
		log( "queryEnterprizeAdded" );
		CinMessage msg = new CinRequest((byte) 64);
		msg.addHeader(new CinHeader((byte) 13,(byte)0x52));
		sendMessage(msg);
	}
	
	private void removeEnterprizeAddedToken()
	{
		log( "removeEnterprizeAddedToken " );
		CoreContext.getInstance().getSettingManager().getUserSetting().setEnterprizeAdded( 0 );
	}
	
	public void setEnterprizeAddedToken()
	{
		log( "setEnterprizeAddedToken " );
		CoreContext.getInstance().getSettingManager().getUserSetting().setEnterprizeAdded(1);
	}
	

	@Override
	public void onQueryInDetp(boolean b) 
	{
		log( "onQueryInDetp " + b );
		if( b )
			setEnterprizeAddedToken();
		else
			removeEnterprizeAddedToken();
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_QUERY", 1048581);
	}
	
	/**
	 * Only type 0 with action "change" acts; the list then holds the action, the id as a Long and
	 * the title, in that order.
	 */
	public void onRecvChangedEnterprizeNotify( byte type, List<Object> l )
	{
		if( type == 0 )
		{
			String action = (String)l.get(0);
			if( action.equals( "change" ) )
			{
				Long eid = (Long)l.get(1);
				String title = (String)l.get(2);
				log( "onRecvChangedEnterprizeNotify " + action + "  " + eid + " " + title );
				onEnterprizeChanged(eid);
			}
			else
				log( "onRecvChangedEnterprizeNotify " + action );
		}
		else
			log( "onRecvChangedEnterprizeNotify emp" );
	}

	/**
	 * Defaults are filled in before the row update: version 0 becomes 1 and null status, mail or
	 * icon become "". Success removes the id from the queue and requests the next one. Urgent ids
	 * also get a direct notification with the profile fields, and the fetcher is dropped once its
	 * queue is empty.
	 */
	@Override
	public synchronized void onDownloadProfileOK(long id, long v, String mobile, String title, String status, 
			String mail, String tel, String icon, byte gender) 
	{
		log( "onDownloadProfileOK " + id + " " + title + "  " + v + " " + icon + " " + status + " " + mail 
				+ " " + gender );
		if( v == 0 )
			v = 1;
		if( status == null )
			status = "";
		if( mail == null )
			mail = "";
		if( icon == null )
			icon = "";
		
		EnterprizeAddrbookDAO.updateDetail( CoreContext.getInstance().getContext().getContentResolver(), 
				id, mobile, null, status, mail, tel, icon, null, v, gender );
		if( cardFetcher == null )
			return;
		cardFetcher.onSuc(id);
		if( cardFetcher.removeFromUrgent(id) )
		{
			log( "onSuc " + id + " urgeng" );
			Bundle b = new Bundle();
	    	b.putLong("user_id",id);
	    	b.putString("phone_number", mobile);
	    	b.putString("name", null);
	    	b.putString("content", status);
	    	b.putString("path", icon);
	    	b.putByte("status",gender);
	    	CoreService.sendToMain("NOTIFY_ENTERPRIZE_PROFILE_FETCHED", 1048579,b);
		}
    	if( cardFetcher.isFinished() )
			cardFetcher = null;
	}

	/**
	 * One failure abandons the whole queue: waiting ids are cleared and the fetcher is dropped,
	 * and an urgent id gets a failure notification.
	 */
	@Override
	public synchronized void onDownloadProfileFailed(long id, int errCode, String errDescription)
	{
		log( "onDownloadProfileFailed " + id + " " + errCode );
		
		if( cardFetcher == null )
			return;
		if( cardFetcher.removeFromUrgent(id) )
			CoreService.sendToMain("NOTIFY_ENTERPRIZE_PROFILE_FETCHED", 1048580);
		cardFetcher.onClear();
		cardFetcher = null;
	}

	@Override
	public void onAddDeptOK(long id)
	{
		log( "onAddDeptOK " + id );
		Bundle b = new Bundle();
		b.putLong("ENTERPRIZE_ID", id);
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_ADD_DEPT", 1048579, b);
	}

	@Override
	public void onAddDeptFailed(int errCode, String errDescription)
	{
		log( "onAddDeptFailed " + errCode );
		CoreService.sendToMain("NOTIFY_ENTERPRIZE_ADD_DEPT", 1048580);
	}
	
	/**
	 * mWaiting is the ordered queue whose head is the id currently requested, and mUrgent holds
	 * ids whose success needs its own notification. mbRunning is true while a request is
	 * outstanding, and mTmWaiting is when the UI was last refreshed.
	 */
	private class CardFetcher
	{
		final static long MAX_REFRESH_TM = 3000;
		ArrayList<Long> mWaiting = new ArrayList<Long>(); 
		ArrayList<Long> mUrgent = new ArrayList<Long>();
		boolean mbRunning = false;
		long mTmWaiting = 0;
	    /**
	     * Skips ids already present, so each urgent id is reported once.
	     */
	    private void add2Urgent( long id )
	    {
	    	for(long i : mUrgent)
			{
				if( i == id )
					return;
			}
	    	mUrgent.add(id);
	    }
		
		/**
		 * Only starts when idle; later ids are requested from onSuc as earlier ones finish.
		 */
		private void check_for_start()
		{
			if( mbRunning )
				return;
			
			
			log( "CardFetcher check_for_start " );
			mbRunning = true;
			request_first();
		}
		
		/**
		 * Requests the queue head, so it needs a non-empty queue.
		 */
		private void request_first()
		{
			long id = mWaiting.get(0);
			log( "request_first " + id + " waiting " + mWaiting.size() );
			CinRequest cr = new CinRequest( (byte) 64 );
        	cr.addHeader(new CinHeader((byte) 13,(byte) 81));
        	cr.addHeader(new CinHeader((byte) 2,id));
			mBroker.sendRequest(cr);
		}
		
		/**
		 * A queued id is moved to the front only if urgent; a new id goes to the front if urgent
		 * and to the back otherwise. Example: [5,7,9] with addWork(true, 9) gives [9,5,7]. If 5 is
		 * already in flight, onSuc(5) removes it by search and then requests 9.
		 */
		public synchronized void addWork(boolean urgen,long id)
		{
			log( "CardFetcher addWork " + id + " " + urgen + " " + mWaiting.size() );
			int l = mWaiting.size();
			int i = 0;
			while( i < l )
			{
				if( id == mWaiting.get(i) )
					break;
				++i;
			}
			if( i < l )
			{
				if( urgen )
				{
					mWaiting.remove(i);
					mWaiting.add( 0, id );
				}
			}
			else
			{
				if( urgen )
					mWaiting.add(0, id);
				else
					mWaiting.add( id );
			}
				
			if( urgen )
				add2Urgent(id);
			
			check_for_start();
		}
		
		/**
		 * Uses the caller's list itself as the queue and resets the refresh timer.
		 */
		public synchronized void bulkAddWork( ArrayList<Long> profiles )
		{
			mWaiting = profiles;
			tmSet();
			check_for_start();
		}
		
		public synchronized boolean isFinished()
		{
			return mWaiting.isEmpty();
		}
		
		/**
		 * Non-forced refreshes are throttled to one per MAX_REFRESH_TM ms. For example, a success
		 * 1000 ms after the last refresh sends nothing, while one after 3500 ms refreshes and
		 * restarts the timer.
		 */
		public void notifyUI( boolean force )
		{
			boolean notify = true;
			if( !force && System.currentTimeMillis() - mTmWaiting < MAX_REFRESH_TM )
				notify = false;
			log( "notifyUI " + force + " " + notify );
			
			if( notify )
			{
				tmSet();
				notifyUIProfileChanged();
			}
		}
		
		/**
		 * Removes the id wherever it sits, then requests the new head. An empty queue stops the
		 * fetcher and forces a UI refresh.
		 */
		public synchronized void onSuc(long id)
		{
			int l = mWaiting.size();
			int i = 0;
			while( i  < l )
			{
				if( id == mWaiting.get(i) )
				{
					mWaiting.remove(i);
					break;
				}
				++i;
			}
			log( "onSuc " + id + " waiting " + mWaiting.size() );
			if( !mWaiting.isEmpty() )
			{
				request_first();
				notifyUI(false);
			}
			else
			{
				mbRunning = false;
				notifyUI(true);
			}
		}
		
		/**
		 * Not synchronized itself; it is called from the worker's synchronized callbacks.
		 */
		public boolean removeFromUrgent(long id)
		{
			int l = mUrgent.size();
			int i = 0;
			while( i < l )
			{
				if( mUrgent.get(i) == id )
				{
					mUrgent.remove(i); 
					return true;
				}
				++i;
			}
			return false;
		}
		
		public synchronized void onClear()
		{
			log( "onClear " );
			mWaiting.clear();
		}
		
		public synchronized void tmSet()
		{
			mTmWaiting = System.currentTimeMillis();
		}
	}
	/**
	 * Queues a whole id list in one step, creating the fetcher if needed.
	 */
	private synchronized void downloadProfiles( ArrayList<Long> ids )
	{
		log( "downloadProfiles " + ids.size() );
		if( cardFetcher == null )
			cardFetcher = new CardFetcher();
		cardFetcher.bulkAddWork(ids);
	}
	
	/**
	 * Event codes 0x71 to 0x74 are handled locally and never reach the broker. Any other message
	 * is cast to CinRequest before sending, so it must be a request.
	 */
	public void sendMessage(CinMessage m)
	{
		if( m.isEvent((byte) 0x71) )
		{
			log("sendMessage 113");
			doDownloadEnterprize();
		}
		else if( m.isEvent((byte) 0x73) ) 
		{
			log("sendMessage 115");
			doResotreEnterprize();
		}
		else if( m.isEvent((byte) 0x72) )
		{
			log("sendMessage 114");
			doTest();
		}	
		else if( m.isEvent((byte) 0x74) )
		{
			log("sendMessage 116");
			// Header 2 carries the profile id, which is queued as urgent.
			doDownloadProfile( m.getHeader((byte) 0x02).getInt64() );
		}	
		else
		{
			log( "sendMessage " );
			mBroker.sendRequest((CinRequest) m);
		}
	}
	
	/**
	 * Sends the added-query and restores the memory tables from the local store.
	 */
	public void initEnterprize()
	{
		log( "initEnterprize" );
		queryEnterprizeAdded();
		doResotreEnterprize();
	}
	
	/**
	 * Clears the added flag before logon; onQueryInDetp or onEnterprizeChanged set it again later.
	 */
	public void initEnterprizeBeforeLogon()
	{
		log( "initEnterprize" );
		removeEnterprizeAddedToken();
	}
}
