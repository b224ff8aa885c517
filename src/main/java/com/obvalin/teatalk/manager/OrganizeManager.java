/*
 * Caches the organization list loaded from the database and keeps it in step with organization
 * notifications. safeLoadOrganize either answers at once with a copy of the cache, or queues the
 * caller and starts a background load. When that load posts back to the main handler, each queued
 * callback that is still reachable gets its own copy and the queue is emptied. onReceive inserts,
 * replaces or removes single cached entries, or drops the cache and reloads, and sends
 * NOTIFY_ORGANIZE_LIST_REFRESH_UI so views redraw. Cache and load state change inside synchronized
 * methods.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.OrganizeMappingDAO;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.Organizes;

import app.common.broadcast.local.LocalBroadcast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OrganizeManager implements LocalBroadcast.Receiver {

	/**
	 * Upper bound on members looked up for a group portrait, counted before the self contact is
	 * added.
	 */
	private static final int GROUP_PORTRAIT_USER_MAX = 4;

	private ContentResolver mCr;

	/**
	 * Callbacks waiting for the next load to finish. They are held weakly, so a caller must keep
	 * its own strong reference until onOrganizeList arrives.
	 */
	private ArrayList<WeakReference<Organizes.LoadOrganizeResult>> mLoadDelegate = new ArrayList<WeakReference<Organizes.LoadOrganizeResult>>();

	/**
	 * Null means there is no usable cache, so callers either wait for a load or read straight from
	 * the database.
	 */
	private List<Organize> mGroupList;

	private boolean isLoading = false;

	/**
	 * Counts loads started but not yet finished, and isLoading stays true until it reaches zero.
	 * Example: two loadOrganize calls give 2; the first finish leaves 1 with isLoading true, and
	 * the second leaves 0 and false.
	 */
	private int mPendingLoads = 0;

	private BroadcastReceiver mReceiver;

	/**
	 * Strong reference to the UI-refresh callback queued by reloadOrganizeAndNotify, so its weak
	 * queue entry is not cleared before the load completes.
	 */
	private Organizes.LoadOrganizeResult mRefreshUiResult;

	public OrganizeManager(ContentResolver cr) {

		registerReceiver();
		mCr = cr;

		Trace.F("creator");
	}

	private Runnable mLoadRunnable = new Runnable() {

		@Override
		public void run() {

			backgroundLoadOrganizeList();
		}
	};

	/**
	 * Runs on the worker thread while holding this object's monitor, so the database read blocks
	 * other synchronized calls until it returns. The finish is posted to the main handler, and
	 * callbacks run there.
	 */
	private synchronized void backgroundLoadOrganizeList() {

		Trace.F();

		mGroupList = OrganizeDAO.getOrganizeList(mCr);

		setupGroup();

		RCSAppContext.getInstance().mHandler.post(new Runnable() {

			@Override
			public void run() {

				Trace.F("async load finished");
				fireLoadFinished();
				synchronized (OrganizeManager.this) {
					isLoading = --mPendingLoads > 0;
				}
			}

		});
	}

	private void setupGroup() {
	}

	/**
	 * Callers get a copy, so they can iterate or change the list without touching the cache. The
	 * Organize objects themselves are shared.
	 */
	private List<Organize> dupOrganizeList() {
		ArrayList<Organize> lst = new ArrayList<Organize>();
		lst.addAll(mGroupList);
		return lst;
	}

	/**
	 * Skips callbacks whose referent was collected, or all of them if the cache was dropped
	 * meanwhile (e.g. by clean). The queue is still cleared, so each queued callback is tried once
	 * at most.
	 */
	private synchronized void fireLoadFinished() {
		Trace.F(mLoadDelegate.size());

		for (WeakReference<Organizes.LoadOrganizeResult> wlr : mLoadDelegate) {
			Organizes.LoadOrganizeResult r = wlr.get();
			if (r != null && mGroupList != null)
				r.onOrganizeList(dupOrganizeList());
		}
		mLoadDelegate.clear();
	}

	/**
	 * Only adds to an existing cache. A non-positive id or a missing cache is ignored, and the
	 * contains check keeps duplicates out.
	 */
	private synchronized void insertCache(long groupId) {
		if (mGroupList == null || groupId <= 0)
			return;

		Organize ga = OrganizeDAO.getOrganize(mCr, groupId);
		if (ga != null && !mGroupList.contains(ga))
			mGroupList.add(ga);
	}

	private void registerReceiver() {
		mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFY_ORGANIZE_LIST_REFRESH");
		filter.addAction("NOTIFY_ORGANIZE_CREATED");
		filter.addAction("NOTIFY_ORGANIZE_INFO_UPDATE");
		filter.addAction("NOTIFY_ORGANIZE_MEMBER_CHANGED");
		filter.addAction("NOTIFY_ORGANIZE_QUIT");
		filter.addAction("NOTIFY_ORGANIZE_DISMISS");
		filter.addAction("NOTIFY_ORGANIZE_UPDATA_ADMIN_RECEIVED");
		filter.addAction("NOTIFY_ORGANIZE_INFO_NEED_UPDATE");
		RCSAppContext.getInstance().getBroadcast()
				.registerReceiver(mReceiver, filter);
	}

	/**
	 * Dropping the cache first makes safeLoadOrganize queue new callers instead of handing them
	 * the old list.
	 */
	private synchronized void reloadOrganizeAndNotify() {
		Trace.F();
		mGroupList = null;
		mLoadDelegate.add(new WeakReference<Organizes.LoadOrganizeResult>(
				mRefreshUiResult = new Organizes.LoadOrganizeResult() {

					@Override
					public void onOrganizeList(List<Organize> lst) {
						RCSAppContext
								.getInstance()
								.getBroadcast()
								.sendNotify("NOTIFY_ORGANIZE_LIST_REFRESH_UI",
										1048577);
					}
				}));
		loadOrganize();
	}

	private synchronized void removeOrganize(long groupId) {
		if (mGroupList == null || groupId <= 0)
			return;

		// Removes through the iterator so the list is not changed under a for-each loop. Only the
		// first entry with that id is removed.
		for (Iterator<Organize> ite = mGroupList.iterator(); ite.hasNext();) {
			Organize ga = ite.next();
			if (groupId == ga.groupId) {
				ite.remove();
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.sendNotify("NOTIFY_ORGANIZE_LIST_REFRESH_UI",
								1048581);
				break;
			}
		}
	}

	private synchronized void replaceCache(Organize organize) {
		Trace.F();
		if (mGroupList == null || null == organize)
			return;

		for (int n = mGroupList.size() - 1; n >= 0; --n) {
			Organize ga = mGroupList.get(n);
			if (ga.groupId == organize.groupId) {
				// Updates the cached object in place, so anyone already holding that Organize sees
				// the new values.
				ga.replace(organize);
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.sendNotify("NOTIFY_ORGANIZE_LIST_REFRESH_UI",
								1048581);
				break;
			}
		}
	}

	public synchronized void clean() {
		if (mGroupList != null) {
			mGroupList.clear();
			mGroupList = null;
		}
	}

	/**
	 * While a load is running, or when the id is not cached, the answer comes from the database.
	 */
	public synchronized Organize findOrganize(long groupId) {
		if (mGroupList == null || isLoading) {
			return OrganizeDAO.getOrganize(mCr, groupId);
		}

		for (Organize ga : mGroupList) {
			if (ga.groupId == groupId) {
				return ga;
			}
		}

		return OrganizeDAO.getOrganize(mCr, groupId);
	}

	public List<Long> getAllUserId() {
		return OrganizeMappingDAO.getAllUserId(mCr);
	}

	public List<TContact> getGroupPortraitUserId(long groupId) {
		List<Long> ids = OrganizeMappingDAO.getOrganizeMemberUserId(mCr,
				groupId);
		List<TContact> contact = new ArrayList<TContact>();

		if (ids.size() == 0)
			return contact;

		// Uses at most the first four ids, e.g. six members give four lookups. Ids with no contact
		// are skipped.
		int length = ids.size() < GROUP_PORTRAIT_USER_MAX ? ids.size()
				: GROUP_PORTRAIT_USER_MAX;

		for (int i = 0; i < length; i++) {
			TContact user = RCSAppContext.getInstance().getContactManager()
					.getContactByUserId(ids.get(i));
			if (user != null)
				contact.add(user);
		}

		// Sorts by pinyin in ascending order, and a contact with null pinyin goes after one that
		// has it.
		Collections.sort(contact, new Comparator<TContact>() {

			@Override
			public int compare(TContact arg0, TContact arg1) {
				String p0 = arg0.getPinyin();
				String p1 = arg1.getPinyin();
				if (p0 == null)
					return 1;
				if (p1 == null)
					return -1;
				return p0.compareTo(p1);
			}
		});

		// 群聊放自己头像
		contact.add(0, RCSAppContext.getInstance().getSelfContact());

		return contact;
	}

	public List<Organize> getOrganizeList() {
		return OrganizeDAO.getOrganizeList(mCr);
	}

	public int getOrganizeMemberCount(long groupId) {
		// Adds one to the stored mapping count, e.g. three mapping rows report four.
		return OrganizeMappingDAO.getOrganizeMemberCount(mCr, groupId) + 1;
	}

	public List<Long> getOrganizeMemberUserId(long groupId) {
		return OrganizeMappingDAO.getOrganizeMemberUserId(mCr, groupId);
	}

	public List<TContact> getOrganizeMembers(long groupId) {
		List<Long> ids = OrganizeMappingDAO.getOrganizeMemberUserId(mCr,
				groupId);
		List<TContact> tcontacts = new ArrayList<TContact>();
		if (ids.size() > 0) {
			for (long id : ids) {
				TContact tcontact = RCSAppContext.getInstance()
						.getContactManager().getContactByUserId(id);
				if (tcontact != null)
					tcontacts.add(tcontact);
			}
		}
		return tcontacts;
	}

	/**
	 * Each call starts its own thread, even while a load is already running, and the counter
	 * tracks all of them.
	 */
	public synchronized void loadOrganize() {
		isLoading = true;
		mPendingLoads++;
		(new Thread(mLoadRunnable)).start();
	}

	@Override
	public void onReceive(String name, int status, Bundle bundle) {

		Trace.F(name);
		if ("NOTIFY_ORGANIZE_LIST_REFRESH".equals(name)) {
			if (1048579 == status) {
				reloadOrganizeAndNotify();
			}
		} else if ("NOTIFY_ORGANIZE_CREATED".equals(name)) {
			// Inserts the new organization only for these two statuses, but the UI refresh is sent
			// for any status.
			if ((status == 1048579)
					|| (status == 1048576)) {
				long organize_id = bundle.getLong("organize_id");
				insertCache(organize_id);
			}
			RCSAppContext
					.getInstance()
					.getBroadcast()
					.sendNotify("NOTIFY_ORGANIZE_LIST_REFRESH_UI",
							1048581);
		} else if ("NOTIFY_ORGANIZE_INFO_UPDATE".equals(name)) {
			if (1048579 == status
					|| 1048577 == status) {
				long organize_id = bundle.getLong("organize_id");
				Organize organize = OrganizeDAO.getOrganize(mCr, organize_id);
				replaceCache(organize);
				if (RCSAppContext.getInstance().getSessionManager() != null) {
					RCSAppContext.getInstance().getSessionManager()
							.onOrganizeInfoChange(organize);
				}
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.sendNotify("NOTIFY_ORGANIZE_LIST_REFRESH_UI",
								1048577);
			}
		} else if ("NOTIFY_ORGANIZE_MEMBER_CHANGED".equals(name)) {
			return;
		} else if ("NOTIFY_ORGANIZE_QUIT".equals(name)
				|| "NOTIFY_ORGANIZE_DISMISS".equals(name)) {
			// Status 1048580 leaves both the cache and the sessions untouched.
			if (status == 1048580) {
				return;
			}
			long organizeId = bundle.getLong("organize_id");
			removeOrganize(organizeId);
			if (RCSAppContext.getInstance().getSessionManager() != null) {
				RCSAppContext.getInstance().getSessionManager()
						.onGroupRemove(organizeId);
			}
		} else if ("NOTIFY_ORGANIZE_UPDATA_ADMIN_RECEIVED"
				.equals(name)) {
			long organizeId = bundle.getLong("organize_id");
			Organize organize = OrganizeDAO.getOrganize(mCr, organizeId);
			replaceCache(organize);
			if (RCSAppContext.getInstance().getSessionManager() != null) {
				RCSAppContext.getInstance().getSessionManager()
						.onOrganizeInfoChange(organize);
			}
			RCSAppContext
					.getInstance()
					.getBroadcast()
					.sendNotify("NOTIFY_ORGANIZE_LIST_REFRESH_UI",
							1048577);
		} else if ("NOTIFY_ORGANIZE_INFO_NEED_UPDATE".equals(name)) {
			// Re-sends the same bundle as NOTIFY_ORGANIZE_INFO_UPDATE with status 1048577, which
			// this receiver's update branch accepts. It then asks Organizes to initialize the
			// organization.
			long organizeId = bundle.getLong("organize_id");
			bundle.getInt("KEY");
			RCSAppContext
					.getInstance()
					.getBroadcast()
					.sendNotifyWithBundle("NOTIFY_ORGANIZE_INFO_UPDATE",
							1048577, bundle);
			Organizes.inst().initializeOrganize(organizeId);
		}
	}

	/**
	 * Answers synchronously with a copy when the cache exists. Otherwise it queues ls weakly and
	 * starts a load only if none is running, since a running load delivers to the queue when it
	 * finishes.
	 */
	public synchronized void safeLoadOrganize(Organizes.LoadOrganizeResult ls) {
		if (mGroupList != null) {
			Trace.F("sync");
			ls.onOrganizeList(dupOrganizeList());
			return;
		}
		WeakReference<Organizes.LoadOrganizeResult> wreff = new WeakReference<Organizes.LoadOrganizeResult>(
				ls);
		mLoadDelegate.add(wreff);
		if (isLoading) {
			Trace.F("async loading");
			return;
		}
		Trace.F("async begin load");

		loadOrganize();
	}

	/**
	 * 通过关键字获取组
	 */
	public List<SearchResultInfo> searchOrganize(String key) {
		return OrganizeMappingDAO.searchOrganize(key);
	}

	public void updateOrganize(Organize organize) {
		// Patches the cache before the database write, so cached readers see the change first.
		replaceCache(organize);
		OrganizeDAO.update(mCr, organize);
	}
}
