/*
 * Front end for the enterprise address book: an enum singleton that forwards requests to the app's
 * AIDL manager and turns their replies into callbacks. Most write-style operations follow one
 * pattern. Each creates an SDKReceiver for a single notification action, registers it and sends
 * the request. On the first notification it unregisters and reports true only for response code
 * 0x100003. Read-style methods call the AIDL manager on the caller's thread, except
 * GetEmployeeList, which uses a worker thread and posts the result back through the app handler.
 * setUpdateTS writes a last-update timestamp to user settings, and isOverLimit reads it to judge
 * refresh age.
 */
package com.obvalin.teatalkavsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.DeptInfor;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.EnterpriseInfo;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.cache.image.ImageDataRCS;
import com.obvalin.teatalk.cache.image.ImageLoaderDelegate;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public enum Enterprize {
	
	/**
	 * Sole instance; all callers go through Enterprize.inst.
	 */
	inst;	
	
	private boolean Check(){
		if (SDKProfile.inst().isEnterprizeEnabled()){
			Trace.T("error not support");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stores the current local time as text; isOverLimit parses it back with the same pattern, so
	 * the two patterns must stay identical.
	 */
	public static void setUpdateTS(){

		SimpleDateFormat formatter  = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate =  new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		
		RCSAppContext.getInstance().getSettingManager().getUserSetting().setEnterprizeLastUpdateTS(str);
	}
	
	public void GetEmployeeList(final onGetEmployeeList callback){
		
		// The AIDL call runs on a new thread so the caller is not blocked; the result is posted to
		// the app handler, so the callback runs on that handler's thread, not the worker.
		Thread t = new Thread(){
			@Override
			public void run() {
				
				// Passed in empty and then handed to the callback as the sections, so whatever
				// getAllEnterpriseEmpChat adds to it reaches the caller.
				final List<AlphaSection> lsSecs  = new ArrayList<AlphaSection>();
				final List<view_pair> lsList = RCSAppContext.getInstance().getAidlManager().getAllEnterpriseEmpChat(false,lsSecs);
				
				
				RCSAppContext.getInstance().mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						callback.onResult(lsSecs, lsList);					
					}
				});
				
			}
		};
						
		t.start();
		
		
	}

	
	/**
	 * Returns without loading anything when value, the app context or its image cache is null; in
	 * those cases the delegate is never called.
	 */
	public void GetPortrait(view_pair value,int defaultImageRes,ImageLoaderDelegate delegate){
		if (value == null){
			Trace.F("参数错误");
			return ;
		}
		
		if (RCSAppContext.getInstance() == null) {
			return ;
		}
		if (RCSAppContext.getInstance().imageCache==null){
			return ;
		}		

		long portrait = value.getID();
		
		String imagePath = "";
		imagePath = value.getPhotoPath();
		
		// The request is keyed by the node's ID and photo path and uses the shared round-portrait
		// flag from Contacts.
		ImageDataRCS img = new ImageDataRCS(portrait, imagePath, delegate, defaultImageRes, false, Contacts.gIsPortraitRound);

		RCSAppContext.getInstance().imageCache.loadImage(img);
		
		
	}
	
	/**
	 * Builds the same request as GetPortrait from the same ID, path and round flag, with no
	 * delegate and default image 0, only to read its cache key; nothing is loaded. A null value
	 * yields an empty string.
	 */
	public String GetPortraitToken(view_pair value){
		if (value == null){
			Trace.F("参数错误");
			return "";
		}		
		
		long portrait = value.getID();
		
		String imagePath = "";
		imagePath = value.getPhotoPath();
		
		ImageDataRCS img = new ImageDataRCS(portrait, imagePath, null, 0, false, Contacts.gIsPortraitRound);
		
		return img.getCacheKey();
	}
	
	
	
	
	
	/**
	 * Only starts the download; no receiver or callback is set up here, so the caller is not told
	 * when it finishes.
	 */
	public void RefreshFromServer(){
		Trace.T();
		RCSAppContext.getInstance().getAidlManager().downloadEnterprize();
		
	}
	
	public void addDept(long deptid,String deptName,final isAddDeptResult isSuc){
		// The receiver is kept in a final one-element array so that its own onReceive can reach it
		// to unregister.
		final SDKReceiver[] mRecv = new SDKReceiver[1];	
		
		mRecv[0] = new SDKReceiver() {
			
	         public void onAddAction(IntentFilter filter)
	         {
	        	 filter.addAction("NOTIFY_ENTERPRIZE_ADD_DEPT");
	         };

	          public void onReceive(String action, int resp, Bundle bdl){
	        	  // Unregistering first means the receiver handles exactly one notification. The
	        	  // action is not checked because the filter holds only one.
	        	  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isSuc.onResult(true);
        		  }else{
        			  //失败
        			  isSuc.onResult(false);
        		  }
	          }
	

	      };      
	      // Registered before the request is sent, so the reply cannot arrive before a listener
	      // exists.
	      mRecv[0].regReceiver();
		
		RCSAppContext.getInstance().getAidlManager().AddDept(deptid, deptName);
		
	}
	
	/**
	 * Same single-reply pattern as addDept, listening for the join notification and reporting
	 * through isAddDeptResult.
	 */
	public void joinDept(long deptid, final isAddDeptResult isSuc){
		final SDKReceiver[] mRecv = new SDKReceiver[1];	
		
		mRecv[0]= new SDKReceiver() {
			
	         public void onAddAction(IntentFilter filter)
	         {
	        	 filter.addAction("NOTIFY_ENTERPRIZE_JOIN_DEPT");
	         };

	          public void onReceive(String action, int resp, Bundle bdl){
	        	  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isSuc.onResult(true);
        		  }else{
        			  //失败
        			  isSuc.onResult(false);
        		  }
	          }
	

	      };      
	      mRecv[0].regReceiver();
	      
	      RCSAppContext.getInstance().getAidlManager().JoinDept(deptid);
		
	}
	
	
	/**
	 * Reports true only when the bind reply carries 0x100003; any other code reports false.
	 */
	public void bindEmail(String email,final isBindedEmailResult isSuc){
		final SDKReceiver[] mRecv = new SDKReceiver[1];		
			
		mRecv[0] = new SDKReceiver() {
		
         public void onAddAction(IntentFilter filter)
         {
        	 filter.addAction("NOTIFY_ENTERPRIZE_BIND_EMAIL");
         };

          public void onReceive(String action, int resp, Bundle bdl){
        	  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isSuc.onResult(true);
        		  }else{
        			  //失败
        			  isSuc.onResult(false);
        		  }
          }
  

      };      
      mRecv[0].regReceiver();
		
		RCSAppContext.getInstance().getAidlManager().bindEnterprizeByEMail(email);		
	}

	
	
	//绑定email
	public void joinEnterprizeByEMail(String email,String exPassport,final isBindedEmailResult isSuc){
		// Listens for the same action as bindEmail, so while both are pending either receiver
		// takes whichever reply arrives first.
		final SDKReceiver[] mRecv = new SDKReceiver[1];		
			
		mRecv[0] = new SDKReceiver() {
		
         public void onAddAction(IntentFilter filter)
         {
        	 filter.addAction("NOTIFY_ENTERPRIZE_BIND_EMAIL");
         };

          public void onReceive(String action, int resp, Bundle bdl){
        	  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isSuc.onResult(true);
        		  }else{
        			  //失败
        			  isSuc.onResult(false);
        		  }
          }
  

      };      
      mRecv[0].regReceiver();
		
		RCSAppContext.getInstance().getAidlManager().joinEnterprizeByEMail(email,exPassport);		
	}
	
	
	 
	
	
	/**
	 * Reports through isCanExitEnterpriseResult; true means the delete reply carried 0x100003.
	 */
	public void delEmail(final isCanExitEnterpriseResult isSuc){
		final SDKReceiver[] mRecv = new SDKReceiver[1];		
	
		
		mRecv[0] = new SDKReceiver() {
			
	         public void onAddAction(IntentFilter filter)
	         {
	        	 filter.addAction("NOTIFY_ENTERPRIZE_DELETE");
	         };
	
	          public void onReceive(String action, int resp, Bundle bdl){
	        	  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isSuc.onResult(true);
        		  }else{
        			  //失败
        			  isSuc.onResult(false);
        		  }
	          }
	

	      };      
	      mRecv[0].regReceiver();
	      
		RCSAppContext.getInstance().getAidlManager().DelEmail();
		
	}
	
	/**
	 * Sends queryDelEMail and reports true only when its reply carries 0x100003.
	 */
	public void queryDelEMail(final isCanExitEnterpriseResult isCan){
		final SDKReceiver[] mRecv = new SDKReceiver[1];		
		
		mRecv[0]= new SDKReceiver() {
			
	         public void onAddAction(IntentFilter filter)
	         {
	        	 filter.addAction("NOTIFY_ENTERPRIZE_QUERY_FOR_DELETE");
	         };

	          public void onReceive(String action, int resp, Bundle bdl){
	        	  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isCan.onResult(true);
        		  }else{
        			  //失败
        			  isCan.onResult(false);
        		  }
	          }
	

	      };      
	      mRecv[0].regReceiver();
	      
	      RCSAppContext.getInstance().getAidlManager().queryDelEMail();
		
	}

	//获取员工信息
	public void fetchEmployeeDetail(long empid,final isFetchEmployeeDetailResult isSuc){
		// Only success or failure reaches the callback; no employee data is passed to it.
		final SDKReceiver[] mRecv = new SDKReceiver[1];	
		
		
		
		mRecv[0]= new SDKReceiver() {
			
	         public void onAddAction(IntentFilter filter)
	         {
	        	 filter.addAction("NOTIFY_ENTERPRIZE_PROFILE_FETCHED");
	         };

	          public void onReceive(String action, int resp, Bundle bdl){
        		  mRecv[0].unregReceiver();
        		  if (resp == 0x100003){
        			  	//成功
        			  isSuc.onResult(true);
        		  }else{
        			  //失败
        			  isSuc.onResult(false);
        		  }
	          }
	

	      };      
	      mRecv[0].regReceiver();
	      
		RCSAppContext.getInstance().getAidlManager().fetchEmployeeDetail(empid);		
		
	}
	
	
	
	public interface onGetEmployeeList{
		
		public void onResult(List<AlphaSection> sections,List<view_pair> pairs);
	
	};
	public interface isBindedResult{
		
		public void onResult(boolean result);
	};
	public interface isBindedEmailResult{	
		public void onResult(boolean result);
	};
	
	
	public interface isCanExitEnterpriseResult{	
		public void onResult(boolean result);
	};
	
	public interface isExitEnterpriseResult{	
		public void onResult(boolean result);
	};

	
	public interface isAddDeptResult{	
		public void onResult(boolean result);
	};
	public interface isJoinDeptResult{	
		public void onResult(boolean result);
	};
	public interface isFetchEmployeeDetailResult{	
		public void onResult(boolean result);
	};
	
	
	/**
	 * Returns false when the setting manager or user setting is missing. Otherwise it returns true
	 * only when the stored enterprise-added value is exactly 1, so 0 or any other number means
	 * false.
	 */
	public  boolean getBinded(){
		Trace.T();
		if (RCSAppContext.getInstance().getSettingManager() == null ){
			return false;
		}else if (RCSAppContext.getInstance().getSettingManager().getUserSetting() ==  null){
			return false;
		}
		
						
		return   RCSAppContext.getInstance().getSettingManager().getUserSetting().getEnterprizeAdded()==1;			
		
		
	}
	
	
	
	
	public boolean isOverLimit(Context cxt) {
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		try {
			// The argument acts as a default. A stored value equal to it is treated as never
			// updated and returns true at once.
			String lastUpdateTime = RCSAppContext.getInstance().getSettingManager().getUserSetting().getEnterprizeLastUpdateTS("2012-12-20 00:00:01");
			
			if (lastUpdateTime.equalsIgnoreCase("2012-12-20 00:00:01")){				
				return true;
			}
			
			// Formatting and then parsing the current time drops the milliseconds, so both times
			// have the whole-second precision of the stored text.
			Date curTime=sdf.parse(sdf.format(new Date()));
			Date enterpriseTime=sdf.parse(lastUpdateTime);
			//getTime() 返回从本类传过来的时间到1970年一月一日午夜 GMT 时间间的毫秒数。
			long cur=curTime.getTime();
			long ent=enterpriseTime.getTime();
			// Example: stored 10:00:00 and now 11:30:00 give 5,400,000 ms, which is 1.5 hours, so
			// flag becomes true. Exactly one hour gives 1.0, which is not greater than 1, so flag
			// stays false.
			double JGTime = cur-ent;
			//毫秒转为小时
			double Ghh = JGTime/(1000*60*60);
			if(Ghh>1) {
				flag = true;
			}
		}  catch (Exception e) {                                 
			// Any failure, such as an unparsable stored value or a missing settings object, leaves
			// flag false.
			e.printStackTrace();
		}
		return flag;
	}


	
	
	public void isBinded(final isBindedResult callback){
		// In new-enterprise mode the answer is computed synchronously, before this method returns,
		// and a null callback is skipped.
		if (SDKProfile.inst().isNewEnterpriseEnabled()){
			UserSetting setting = null;
			// Reads from CoreContext when local_query reports true, otherwise from RCSAppContext.
			// The user counts as bound when the new enterprise ID is non-empty.
			if (InnerProvider.local_query()){				
				setting = CoreContext.getInstance().getSettingManager().getUserSetting();
			}else{
				setting = RCSAppContext.getInstance().getSettingManager().getUserSetting();				
			}
			if (callback != null){
				callback.onResult(!TextUtils.isEmpty(setting.getNewEnterpriseId()));
			}
		}else{
			Trace.T();		
			final SDKReceiver[] mRecv = new SDKReceiver[1];
			mRecv[0] = new SDKReceiver() {
			
	         public void onAddAction(IntentFilter filter)
	         {
	        	 filter.addAction("NOTIFY_ENTERPRIZE_QUERY");
	         };
	
	          public void onReceive(String action, int resp, Bundle bdl){
	        	 mRecv[0].unregReceiver(); 	          
	          	// The reply code is not inspected; the answer comes from the stored
	          	// enterprise-added value, which must equal 1. In this branch the callback is
	          	// called without a null check, so it must be non-null.
	          	boolean binded = RCSAppContext.getInstance().getSettingManager().getUserSetting().getEnterprizeAdded()==1;
				callback.onResult(binded);
	          }
	      };		
	      mRecv[0].regReceiver();
	      
		RCSAppContext.getInstance().getAidlManager().queryEnterprizeAdded();
		
				
		}
	
	}
	
	/**
	 * Returns null when the remote call throws RemoteException, so callers must handle null as
	 * well as a list.
	 */
	public List<view_pair> loadRootNodeList(){
		try {
			return RCSAppContext.getInstance().getAidlManager().loadRootNodeList();
		} catch (RemoteException e) {		
			e.printStackTrace();
		}		
		
		return null;
	}	
	
	
	/**
	 * Same as loadRootNodeList: null on RemoteException.
	 */
	public List<view_pair> loadChildrenNodes(long deptId,boolean isDept){
		try {
			return RCSAppContext.getInstance().getAidlManager().loadChildrenNodes(deptId,isDept);
		} catch (RemoteException e) {		
			e.printStackTrace();
		}		
		
		return null;
	}	
	
	/**
	 * Runs the same lookup as GetEmployeeList, passing the caller's lsSecs, but synchronously on
	 * the caller's thread.
	 */
	public List<view_pair> getAllEnterpriseEmpSecs(Context cxt,boolean isdept,List<AlphaSection> lsSecs) {
		return RCSAppContext.getInstance().getAidlManager().getAllEnterpriseEmpChat(isdept,lsSecs);
	}	
	
	public EnterpriseInfo getEnterpriseByUserId(long userid){
		// The new-enterprise profile flag picks the source: NewEnterpriseManager when set, the
		// AIDL manager otherwise. getEmployerById below chooses the same way.
		if (SDKProfile.inst().isNewEnterpriseEnabled()){
			return NewEnterpriseManager.inst().getEnterpriseInfo(userid);
		}else{
			return RCSAppContext.getInstance().getAidlManager().getEnterpriseByUserId(userid);
		}
	}
	
	public TContact getEmployerById(long userid){
		if (SDKProfile.inst().isNewEnterpriseEnabled()){
			return NewEnterpriseManager.inst().getContact(userid);
		}else{
			return RCSAppContext.getInstance().getAidlManager().getEmployerById(userid);
		}
	}
	
	/**
	 * Null on RemoteException, like the node loaders.
	 */
	public DeptInfor getParentDetp(long did){
		try {
			return RCSAppContext.getInstance().getAidlManager().getParentDetp(did);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Synchronous: the search runs on the caller's thread and the callback fires before this
	 * method returns, receiving the caller's own lsSecs list.
	 */
	public void  getEntEmployeesBySearchKey(boolean isdept,String keysearch,List<AlphaSection> lsSecs,boolean bNickName,onGetEmployeeList callback){
		callback.onResult(lsSecs, RCSAppContext.getInstance().getAidlManager().getEntEmployeesBySearchKey(isdept, keysearch, lsSecs, bNickName));
		
	}

	
	
}
