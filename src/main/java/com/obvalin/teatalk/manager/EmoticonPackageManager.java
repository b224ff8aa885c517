/*
 * Caches the user's own emoticon packages and the shop package list read through
 * EmoticonPackageDAO, and keeps the cached beans' progress and status fields current from local
 * broadcasts. The constructor registers for download-status and install broadcasts and calls
 * EmoticonPackageDAO.initStatusMy. The mine list is loaded only on its first lookup, and the
 * package with the default GIF key is dropped from it. Lookups by id or token, deletion, insertion
 * and reordering all work on the same mMineList, so a bean a caller gets from a lookup is the same
 * object that onReceive later updates. The shop list is also loaded on first use, and getShopList
 * reloads it when forceUpdate is set.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.EmoticonPackageDAO;
import com.obvalin.teatalk.model.EmoticonPackageBean;

import app.common.broadcast.local.LocalBroadcast;
import base.common.lib.util.bean.ObjectCopier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 表情管理
 */
public class EmoticonPackageManager implements LocalBroadcast.Receiver {

	public static String DIR = null;

	private BroadcastReceiver mReceiver = null;
	/**
	 * 我的表情单list缓存
	 */
	private List<EmoticonPackageBean> mMineList;
	/**
	 * Shop list cache; it stays null until findEmoticonPackageBean or getShopList loads it, and
	 * only getShopList with forceUpdate refreshes it.
	 */
	private List<EmoticonPackageBean> shopList;

	private ContentResolver mCr;

	/**
	 * 表情更新等级 0: 我的, 1: 商店 ，2: 所有
	 */
	public static final int EMOTICON_UPDATE_LEVEL_MY = 0;
	public static final int EMOTICON_UPDATE_LEVEL_SHOP = 1;
	public static final int EMOTICON_UPDATE_LEVEL_ALL = 2;


	/** 我的表情按照本地排序排序 */
	private Comparator<EmoticonPackageBean> mEmoticonPackageManagerComparator = new Comparator<EmoticonPackageBean>() {
		@Override
		public int compare(EmoticonPackageBean emoticonPackageBean1, EmoticonPackageBean emoticonPackageBean2) {
			// Sorts ascending by local sequence: with sequences 3 and 5 this returns -2, so the
			// package with 3 comes first.
			return 						emoticonPackageBean1.getLocalSequence()-emoticonPackageBean2.getLocalSequence();
		}
	};
	/**
	 * Package id that initDataMy removes from the mine list after loading.
	 */
	private static final long EMOTICON_PKG_DEFAULT_GIF_KEY = -100000;
	private static final String TAG = "EmoticonPackageManager";
	
	/**
	 * The mine list is not loaded here; the first find or get call loads it through initDataMy.
	 */
	public EmoticonPackageManager(ContentResolver cr) {
		registerReceiver();
		mCr = cr;

		EmoticonPackageDAO.initStatusMy(mCr);
	}
	
	private void initDataMy() {
		// A null result leaves the cache null, so the next lookup tries the database again.
		mMineList = EmoticonPackageDAO.getEmoticonPackagesMy(mCr);
		if(mMineList==null) return;
		// Only the first match is removed, and the method returns at once so the removal by index
		// cannot skip or misplace later entries.
		for (int i = 0; i < mMineList.size(); i++) {
			if(mMineList.get(i).getPackageId()==EMOTICON_PKG_DEFAULT_GIF_KEY){
				mMineList.remove(i);
				return;
			}
		}
	}
	/**
	 * 注册广播
	 */
	private void registerReceiver(){
		mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTIFY_EMOTICON_DOWNLOAD_STATUS");
		intentFilter.addAction("NOTIFY_EMOTICON_INSTALL");
		RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, intentFilter);
	}
	
	///////////////////////////////// 编辑相关操作 ////////////////////////////////
	
	/**
	 * 删除一个表情
	 * @param id
	 */
	public void deleteMyEmoticon(long id) {
		// Finds the first cached bean with this id, so the download check below can use its token
		// and size.
		EmoticonPackageBean p = null;
		for (Iterator i = mMineList.iterator(); i.hasNext();) {        
			EmoticonPackageBean temp=(EmoticonPackageBean) i.next();
			//如果ID相同
			if(temp.getPackageId()==id){
				p=temp;
				break;
			}
		}

		//如果该表情正在下载,需要停止,先防止出现删除失败后台还在下载的情况
		if(p!=null&&p.isDownLoading()){
			RCSAppContext.getInstance().getAidlManager().downloadEmoticonPackage(p.getPackageId(), p.getToken(), p.getFileSize(), true);
		}
		// If no cached bean matched, p is null and this remove leaves the list unchanged, while
		// the database row for id is still deleted.
		mMineList.remove(p);

		//删除数据库
		EmoticonPackageDAO.deleteMy(RCSAppContext.getInstance().getContext().getContentResolver(), id);
	}
	
	/**
	 * 根据ID查找表情包的信息
	 * 
	 * @param packageId
	 *            表情包的ID
	 * @return
	 */
	public EmoticonPackageBean findEmoticonPackageBean(long packageId) {
		// A null load result is not cached, so a later call queries the DAO again.
		if (shopList == null) {
			shopList = EmoticonPackageDAO.getEmoticonPackagesShop(mCr);
		}
		if (shopList == null) return null;
		for (EmoticonPackageBean bean : shopList) {
			if (bean.getPackageId() == packageId) {
				return bean;
			}
		}
		return null;
	}
	
	/**
	 * 根据ID查找我的表情包
	 * @param packageId
	 * @return
	 */
	public EmoticonPackageBean findMyEmoticonPackageBean(long packageId){
		// Same lazy load as getMyEmoticonPsckages, so lookups work before any list has been shown.
		if (mMineList == null) {
			initDataMy();
		}
		if (mMineList == null) return null;
		for (EmoticonPackageBean bean : mMineList) {
			if (bean.getPackageId() == packageId) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * 获取我的表情单，按本地排序
	 */
	public List<EmoticonPackageBean> getMyEmoticonPsckages(boolean onlyInstalled) {
		// Returns a new list, so sorting it does not reorder the cache, but the beans in it are
		// the cached objects themselves.
		if (mMineList == null) {
			initDataMy();
		}

		List<EmoticonPackageBean> list = new ArrayList<EmoticonPackageBean>();
		if(mMineList!=null){

			for (EmoticonPackageBean bean : mMineList) {
				// Status 0 is always left out, and onlyInstalled keeps only status 8, which
				// onReceive sets after a successful install; with statuses 0, 5 and 8 the result
				// is the 8 bean alone, or the 5 and 8 beans without the flag.
				if(bean.getCurrentStatus()!=0){
					if(onlyInstalled){
						if(bean.getCurrentStatus()==8){
							list.add(bean);
						}
					}else{
						list.add(bean);
					}
				}
			}
			Collections.sort(list, mEmoticonPackageManagerComparator);
		}
		return list;

	}
	
	/**
	 * 插入一个下载成功的表情单
	 * @param p
	 * @return
	 */
	public boolean insertMyEmoticonPackage(EmoticonPackageBean p){
		// On success the cache gets a new bean filled by ObjectCopier.copy from p, not p itself;
		// if the cache is not loaded yet the new row is picked up when it is loaded later.
		boolean isInsert=EmoticonPackageDAO.insertMy(mCr, p);
		//如果插入失败直接返回，如果插入成功将新的表情单同步到缓存中
		if(isInsert){
			EmoticonPackageBean cache=new EmoticonPackageBean();
			ObjectCopier.copy(p,cache);
			if(mMineList!=null){
				mMineList.add(cache);
			}
		}
		return isInsert;
	}



	/**
	 * 收到下载和安装状态的通知广播
	 */
	@Override
	public void onReceive(String action, int nResultCode, Bundle extras) {
		// Download progress (1048577) arrives with an int "index" and a token, so the bean is
		// found by token, while the other download code (1048580) carries the package id as a long
		// "index" and sets status 5.
		EmoticonPackageBean p = null;
		
		//如果状态改变,进行进度通知
		if ("NOTIFY_EMOTICON_DOWNLOAD_STATUS".equals(action)) {
			switch (nResultCode) {
			case 1048577:
				int progress = extras.getInt("index");
				String token = extras.getString("token");
				p = findMyEmoticonPackageBean(token);
				if (p != null) {
					p.setProgress(progress);
				}
				break;
			case 1048580:
				long packageId = extras.getLong("index");
				p = findMyEmoticonPackageBean(packageId);
				if (null != p) {
					p.setCurrentStatus(5);
				}
				break;
			}

		}else if (action.equals("NOTIFY_EMOTICON_INSTALL")) {
			long id = extras.getLong("KEY");
			p = findMyEmoticonPackageBean(id);
			if(p!=null){
				// Only 1048579 counts as a successful install: the bean gets its tab icon path and
				// status 8, and the UI is told; any other code sets status 9.
				if(nResultCode==1048579){
					p.setPanelThumbPath(EmoticonPackageDAO.getEmoticonPackageTabIconPath(mCr, p.getPackageId()));
					p.setCurrentStatus(8);
					RCSAppContext.getInstance().getBroadcast().sendBroadcast("NOTIFY_EMOTICON_INSTALL_UI_COMPLETE" ,1048581);
				}else{
					p.setCurrentStatus(9);
				}
			}
		}
	}

	/**
	 * 重新排序所有的本地表情
	 * @param context
	 * @param emoticonPackageBeans
     */
	public synchronized void reorderLocalEmoticonPackage(Context context, List<EmoticonPackageBean> emoticonPackageBeans){
		// Writes each bean through updateItemMy in list order, then uses the caller's list itself
		// as the new cache, so the caller should not change it afterwards.
		for (int i = 0; i < emoticonPackageBeans.size(); i++) {

			EmoticonPackageBean temp = emoticonPackageBeans.get(i);
			EmoticonPackageDAO.updateItemMy(context.getContentResolver(), temp);
		}
		mMineList = emoticonPackageBeans;
	}

	/**
	 * Matches by download token; the progress broadcast in onReceive uses this to find its bean.
	 */
	public EmoticonPackageBean findMyEmoticonPackageBean(String token){
		if (mMineList == null) {
			initDataMy();
		}
		if (mMineList == null) return null;
		for(EmoticonPackageBean bean : mMineList){
			if(bean.getToken().equals(token)){
				return bean;
			}
		}
		return null;
	}


	/** 获取商店列表 */
	public List<EmoticonPackageBean> getShopList(Context context, boolean forceUpdate) {
		// Uses the given context's resolver rather than mCr, and returns the cached list itself,
		// not a copy.
		if (shopList == null||forceUpdate) {
			shopList = EmoticonPackageDAO.getEmoticonPackagesShop(context.getContentResolver());
		}
		return shopList;
	}
	
}
