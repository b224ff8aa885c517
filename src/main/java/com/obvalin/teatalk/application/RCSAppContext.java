/*
 * Serves as the single app-wide context: it owns the feature managers, finds the UI and
 * notification modules, starts or binds the core service process, and runs first-time data setup.
 * The order is fixed: initialize creates the instance, and init registers for the core start
 * notice and then starts or binds the core service on a thread. When that notice arrives,
 * onReceive runs initData. initData builds the image cache, locale, region data and active user in
 * the background, then broadcasts that launch is done. It also parses region XML, zips logs and
 * uploads logs and crash files to the configured crash URL.
 */
package com.obvalin.teatalk.application;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.dalnetix.cinclient.entity.ConversionInfo;
import com.dalnetix.util.CinBase64;
import com.android.api.upload.NetworkUtil;
import com.android.api.upload.Part;
import com.android.api.upload.UploadLauncher;
import com.android.api.upload.http.multipart.MultipartTransferListener;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.cache.cacheworker.ImageCacheConfig;
import com.obvalin.teatalk.cache.image.ImageFetcher;
import com.obvalin.teatalk.common.ContactImageCacheFactory;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.ActiveRegionDAO;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.manager.ActiveRegionManager;
import com.obvalin.teatalk.manager.BaseContactManager;
import com.obvalin.teatalk.manager.EmoticonManager;
import com.obvalin.teatalk.manager.EmoticonPackageManager;
import com.obvalin.teatalk.manager.EmoticonRecentManager;
import com.obvalin.teatalk.manager.FavoriteMsgManager;
import com.obvalin.teatalk.manager.GroupManager;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.manager.MessageManager;
import com.obvalin.teatalk.manager.NewsAlertManager;
import com.obvalin.teatalk.manager.NotifyManager;
import com.obvalin.teatalk.manager.OnlineStatusManager;
import com.obvalin.teatalk.manager.OrgNotifyManager;
import com.obvalin.teatalk.manager.OrganizeManager;
import com.obvalin.teatalk.manager.PublicManager;
import com.obvalin.teatalk.manager.RtmManager;
import com.obvalin.teatalk.manager.RtmManagerEUT;
import com.obvalin.teatalk.manager.SessionManager;
import com.obvalin.teatalk.manager.SessionThemeManager;
import com.obvalin.teatalk.manager.SettingManager;
import com.obvalin.teatalk.manager.SmileyManager;
import com.obvalin.teatalk.manager.TSensorManager;
import com.obvalin.teatalk.manager.TagManager;
import com.obvalin.teatalk.manager.social.SocialContactManager;
import com.obvalin.teatalk.manager.social.SocialContentManager;
import com.obvalin.teatalk.model.ActiveRegion;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.module.NotificationModule;
import com.obvalin.teatalk.module.UIModule;
import com.obvalin.teatalk.settings.CommonSetting;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalk.utils.PushUtils;
import com.obvalin.teatalkavsdk.IDNumberPair;
import com.obvalin.teatalkavsdk.NewEnterpriseManager;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.service.CoreAidlReceiver;
import com.obvalin.teatalkavsdk.service.MainAidlManager;

import app.base.BackgroundTask;
import app.base.BaseComponent;
import app.common.broadcast.local.LocalBroadcast;
import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide singleton reached through getInstance once initialize has run; it is also a local
 * broadcast receiver so it can react to the core service start notice.
 */
public class RCSAppContext extends BaseComponent implements
		LocalBroadcast.Receiver {

	/**
	 * Cached from the constructor and set on every service intent, so the core and keep-alive
	 * actions resolve only inside this app's own package.
	 */
	private String mPackageName;

	/**
	 * Optional handler set from outside; when it is non-null, initData's onPostExecute sends it
	 * message 1 so a waiter learns that setup has finished.
	 */
	public static Handler mGlobalWaitInit;

	/**
	 * Becomes true only in initData's onPostExecute, after all background setup; it is false
	 * before then.
	 */
	public boolean loadDataFlag = false;

	/**
	 * Created in init and unregistered on the first core start notice, so initData runs once for
	 * each registration.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Built eagerly in init; getContactManager has no lazy fallback, so it is null before init.
	 */
	private BaseContactManager mContactManager;

	/**
	 * Set once by initialize; getInstance returns null until then.
	 */
	private static RCSAppContext instance;

	private SettingManager mSettingManager;

	private ActiveRegionManager mActiveRegionManager;

	private SmileyManager mSmileyManager;

	private MessageManager mMessageManager;

	private SessionManager mSessionManager;

	private OnlineStatusManager mOnlineStatusManager;

	private NewsAlertManager.InformManager mInformManager;

	private OrgNotifyManager mOrgNotifyManager;

	private ContentResolver resolver;

	private GroupManager mGroupManager;

	private OrganizeManager mOrganizeManager;

	private TagManager mTagManager;

	private EmoticonRecentManager mEmoticonRecentManager = null;

	private EmoticonManager mEmoticonManager = null;

	/**
	 * Set true at the end of initActiveUser on both paths, with or without an active account.
	 */
	public boolean mActiveUserInitFlag = false;

	/**
	 * Starts at 4, which isInPhoneCall does not count as a call; only 1, 2 and 3 do.
	 */
	public int mPhoneState = 4;

	/**
	 * Serves as the ServiceConnection for binding the core service; init creates it and
	 * getAidlManager recreates it if it is null.
	 */
	private MainAidlManager mAidlManager;

	private NotifyManager mNotifyManager;

	private SessionThemeManager mSessionThemeManager;

	private PublicManager mPublicManager;

	private FavoriteMsgManager mFavoriteMsgManager;

	private TSensorManager mTSensorManager;

	private RtmManager mRtmManager;
	private RtmManagerEUT mRtmManagerEUT;

	private SocialContactManager mSocialContactManager;

	private SocialContentManager mSocialContentManager;

	private EmoticonPackageManager mEmoticonPackageManager;

	/**
	 * Wall-clock milliseconds taken right after initData starts its background task, so it marks
	 * when the task started, not when it finished.
	 */
	public static long starttime;

	/**
	 * Built in initActiveUser from the loaded account, and its card data is refilled by
	 * refreshActiveUser.
	 */
	private TContact mSelfContact;

	/**
	 * Active account read through UserAccountDAO; null means no user is logged in, and logoff sets
	 * it back to null.
	 */
	public UserAccount mAccount;

	/**
	 * The notification module chosen by initNotificationModules.
	 */
	NotificationModule notificationModule;

	/**
	 * Replaced whole by setMsgHistoryCount and added to by addMsgHistoryCount.
	 */
	private List<ConversionInfo> mConversionInfos;

	public void addMsgHistoryCount(List<ConversionInfo> unReadMsgHistoryCount,
			boolean isPublicEmail) {
		// A null list is ignored; otherwise each entry is tagged with the given flag and the whole
		// batch is appended, so calling this twice with the same list adds its entries twice.
		if (unReadMsgHistoryCount != null) {
			for (ConversionInfo info : unReadMsgHistoryCount) {
				info.isPublicEmail = isPublicEmail;
				Trace.T("publicemail unCount:" + info.unreadCount);
			}
			Trace.F(unReadMsgHistoryCount == null ? "null" : Long
					.toString(unReadMsgHistoryCount.size()));
			mConversionInfos.addAll(unReadMsgHistoryCount);
		}

	}

	public void setMsgHistoryCount(List<ConversionInfo> unReadMsgHistoryCount,
			boolean isPublicEmail) {
		// Iteration comes before the null check in the trace, so the list must be non-null;
		// afterwards this object holds a reference to the caller's list, not a copy.
		final Iterator<ConversionInfo> iterator = unReadMsgHistoryCount
				.iterator();
		while (iterator.hasNext()) {
			iterator.next().isPublicEmail = isPublicEmail;
		}
		Trace.F(unReadMsgHistoryCount == null ? "null" : Long
				.toString(unReadMsgHistoryCount.size()));
		this.mConversionInfos = unReadMsgHistoryCount;
	}

	/**
	 * Private so that instances come only from initialize; the package name is read here for later
	 * intents.
	 */
	private RCSAppContext(Context context) {
		super(context);
		mPackageName = context.getPackageName();
	}

	/**
	 * Created once by initImageCache during background setup; it is null before that.
	 */
	public ImageFetcher imageCache;

	/**
	 * Module name from getName(context) mapped to its UI module; initModules clears it and fills
	 * it again.
	 */
	private Map<String, UIModule> moduleMap = new HashMap<String, UIModule>();

	@Override
	public void onReceive(String notifyId, int categoryId, Bundle data) {
		Trace.T(notifyId);
		// Only the core start notice is handled. The receiver is unregistered first, so a repeated
		// notice cannot run initData a second time; push is set up only when the SDK profile
		// enables it.
		if (notifyId.equals("NOTIFY_STARTED_CORE_SERVICE")) {
			getBroadcast().unregisterReceiver(receiver);
			if(SDKProfile.inst().isHuaweiPushEnable())
			{
				PushUtils.initPush(RCSAppContext.getInstance().getContext());
			}
			initData();
		}
	}

	public void initData() {
		Trace.T();
		// BackgroundTask runs doInbackground off the main thread and onPostExecute afterwards; the
		// callbacks depend on that order, since the flag and the finish broadcast must come after
		// setup.
		BackgroundTask task = new BackgroundTask(
				new BackgroundTask.TaskCallback() {

					@Override
					public void doInbackground(Object dataNeeded) {
						// A failed image cache is only logged, so locale, region and user setup
						// still run.
						try {
							initImageCache();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						AppLogger.info("INIT", "INIT RCSAppContext initData initImageCache end");
						Trace.T("INIT RCSAppContext initData doInbackground");

						// The saved language index is applied before user setup, so resources
						// loaded later use that locale.
						InternationalManager
								.getInstance()
								.setAppLocale(
										context.getResources(),
										getSettingManager().getCommonSetting()
												.getLanguageIndex());
						Trace.T("INIT RCSAppContext initData doInbackground 1");
						initPinYinData();
						Trace.T("INIT RCSAppContext initData doInbackground 2");
						// Loads region data, reads the active account and sends the user-init
						// broadcasts; see initActiveUser.
						initActiveUser();
						Trace.T("INIT RCSAppContext initData doInbackground 3");
					}

					@Override
					public void onPostExecute(Object result) {
						AppLogger.info("INIT", "INIT RCSAppContext initData onPostExecute 1");
						// The flag is set before NOTIFY_LAUNCHER_FINISH goes out, so receivers
						// that check loadDataFlag see it as true.
						loadDataFlag = true;

						getBroadcast().sendBroadcast("NOTIFY_LAUNCHER_FINISH",
								1048577);
						if(mGlobalWaitInit != null)
						{
							mGlobalWaitInit.obtainMessage(1).sendToTarget();
						}
						AppLogger.info("INIT",
								"INIT RCSAppContext initData onPostExecute 2 loadDataFlag===="
										+ loadDataFlag);

						if (mAccount != null) {
							AppLogger.info("INIT", "INIT RCSAppContext initData onPostExecute 3");
							new Thread(new Runnable() {
								public void run() {
								}
							}).start();
						}
						// The enterprise server is configured only when the user id, token, URL
						// and portrait URL are all non-empty; for example, an empty portrait URL
						// skips both setServerDate and intServer.
						if (SDKProfile.inst().isNewEnterpriseEnabled()) {
							UserSetting userSetting = getSettingManager()
									.getUserSetting();
							String userId = userSetting
									.getNewEnterpriseUserId();
							String accessToken = userSetting
									.getNewEnterpriseId();
							CommonSetting util = getSettingManager()
									.getCommonSetting();
							String id = util.getNewEnterpriseUrl();
							String pic = util.getNewEnterprisePortraitUrl();
							if (!TextUtils.isEmpty(userId)
									&& !TextUtils.isEmpty(accessToken)
									&& !TextUtils.isEmpty(id)
									&& !TextUtils.isEmpty(pic)) {
								NewEnterpriseManager.inst().setServerDate(
										userId, accessToken, id, pic);
								NewEnterpriseManager.inst().intServer();
							}
						}

					}

				}, 1);
		task.start();
		starttime = System.currentTimeMillis();

	}

	private void initPinYinData() {

	}

	/**
	 * Finds services for the "cake.ui.module" action, keeps those from this package and creates
	 * each one by class name. For a duplicate name, a module already stored as default is kept,
	 * and a stored non-default one is replaced by the later one. Every module created still gets
	 * init(context), even if it is not stored; for example, a second module named like a stored
	 * default one is initialised but left out of the map.
	 */
	private void initModules(Context context) {
		moduleMap.clear();
		String ourPackageName = context.getPackageName();

		Intent intent = new Intent("cake.ui.module");
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentServices(intent, 0);
		if (infos != null) {
			for (ResolveInfo ri : infos) {
				String packageName = ri.serviceInfo.packageName;
				if (!ourPackageName.equals(packageName))
					continue;

				String className = ri.serviceInfo.name;
				UIModule uiModule = (UIModule) createModule(className);
				if (uiModule != null) {
					Trace.T("Core Module Name:" + uiModule.getName(context));
					UIModule temp = moduleMap
							.get(uiModule.getName(context));

					// 加载插件时，只加载非default的module
					if (temp == null || !temp.isDefaultModule()) {
						moduleMap.put(uiModule.getName(context), uiModule);
					}
					uiModule.init(context);
				}
			}
		}
		// Notification modules are resolved after the UI modules, within the same init call.
		initNotificationModules(context);

	}

	private void initNotificationModules(Context context) {
		String ourPackageName = context.getPackageName();

		// Same discovery as initModules but keeps a single module: the first default module found
		// stays; if none is default, the last one found is kept.
		Intent intent = new Intent("cake.notification.module");
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentServices(intent, 0);
		if (infos != null) {
			for (ResolveInfo ri : infos) {
				String packageName = ri.serviceInfo.packageName;
				if (!ourPackageName.equals(packageName))
					continue;

				String className = ri.serviceInfo.name;
				NotificationModule uiModule = (NotificationModule) createModule(className);
				if (uiModule != null) {
					if (notificationModule == null
							|| !notificationModule.isDefaultModule()) {
						notificationModule = uiModule;
					}
				}
			}
		}

	}

	/**
	 * Calls the no-argument constructor by reflection; a missing class or a failed or blocked
	 * instantiation returns null, which both callers skip. The cast to the module type is done by
	 * the caller.
	 */
	private Object createModule(String className) {

		Class<?> clazz;
		try {
			clazz = Class.forName(className);
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RCSAppContext getInstance() {

		return instance;
	}

	public static void initialize(Context context) {
		// The first call decides the context; later calls leave the existing instance as it is.
		if (instance == null) {
			instance = new RCSAppContext(context);
		}

	}

	public Map<String, UIModule> getModuleMap() {
		return moduleMap;
	}

	public NotificationModule getNotificationModule() {
		return notificationModule;
	}

	/**
	 * Creates the core managers and the service connection, then registers for the core start
	 * notice before the thread below starts or binds the core service, so the notice finds the
	 * receiver already in place.
	 */
	@Override
	public void init() {

		initModules(context);
		mAidlManager = new MainAidlManager(new CoreAidlReceiver());
		mNotifyManager = new NotifyManager();

		mContactManager = new BaseContactManager(getContext());
		mRtmManager = new RtmManager(getContext());

		receiver = getBroadcast().createReceiver(this);

		IntentFilter startIntentFilter = new IntentFilter();
		startIntentFilter.addAction("NOTIFY_STARTED_CORE_SERVICE");
		getBroadcast().registerReceiver(receiver, startIntentFilter);

		// These getters are called only to create the group, organisation and tag managers now
		// rather than on first use.
		getGroupManager();
		getOrganizeManager();
		getTagManager();

		// initiallization for enterprise
		if(SDKProfile.inst().isNewEnterpriseEnabled())
		{
			NewEnterpriseManager.inst().init();
		}

		// Runs off the calling thread. If the core process is not running, the service is started
		// and bound; otherwise it is only bound. Then the keep-alive service is chosen by SDK
		// level: KeepExist below Lollipop, Keep2 from Lollipop on.
		new Thread() {
			public void run() {
				// The process name checked is the package name plus the core process suffix.
				if (!ProcessUtils.isProcessRunning(context,
						context.getPackageName()
								+ Const.ProcessName.PROCESS_CORE_NAME)) {
					startCoreService();
				} else {
					bindCoreService();
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					startKeepExist();
				} else {
					startKeep2();
				}
			};
		}.start();
	}

	private void initImageCache() {
		// Returns early when the cache already exists, so repeated setup does not replace it.
		if (imageCache != null) {
			return;
		}
		ContactImageCacheFactory factory = new ContactImageCacheFactory();
		ImageCacheConfig config = new ImageCacheConfig();
		imageCache = new ImageFetcher(getContext(), factory, config);

	}

	/**
	 * Starts the core service so that it runs apart from this binding, then binds with
	 * BIND_AUTO_CREATE; any exception is printed and swallowed.
	 */
	private void startCoreService() {
		try {

			Trace.T(Const.ProcessName.PROCESS_CORE);
			Intent intent = new Intent();
			intent.setAction("com.obvalin.teatalkavsdk.service.CoreService");
			intent.setPackage(mPackageName);

			context.startService(intent);
			context.bindService(intent, mAidlManager,
					Context.BIND_AUTO_CREATE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the core process is down: it starts and binds the core service and restarts
	 * the keep-alive service for this SDK level. If the process is already running, nothing
	 * happens.
	 */
	public void checkCoreService() {
		if (!ProcessUtils.isProcessRunning(context,
				context.getPackageName()
						+ Const.ProcessName.PROCESS_CORE_NAME)) {
			startCoreService();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				startKeepExist();
			} else {
				startKeep2();
			}
		}
	}

	/**
	 * Starts the keep-alive service used below Lollipop; a failure is only traced.
	 */
	private void startKeepExist() {
		try {
			Intent intent = new Intent();
			intent.setAction("com.obvalin.teatalkavsdk.service.KeepExist");
			intent.setPackage(mPackageName);

			context.startService(intent);

			Trace.T();
		} catch (Exception e) {
			Trace.T("KeepExist not exist");
		}
	}

	/**
	 * Returns early below Lollipop, so it is a no-op on older devices even if called directly.
	 */
	private void startKeep2() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction("com.obvalin.teatalkavsdk.service.Keep2");
			intent.setPackage(mPackageName);

			context.startService(intent);

			Trace.T();
		} catch (Exception e) {
			Trace.T("KeepExist not exist");
		}
	}

	/**
	 * Same as startKeep2 but adds the isRestart extra set to true, so the service can tell a
	 * restart from a first start.
	 */
	public void startKeep2New() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction("com.obvalin.teatalkavsdk.service.Keep2");
			intent.setPackage(mPackageName);
			intent.putExtra("isRestart", true);

			context.startService(intent);
			Trace.T();
		} catch (Exception e) {
			Trace.T("KeepExist not exist");
		}
	}

	/**
	 * Used when the core process already runs; it binds without starting the service.
	 */
	private void bindCoreService() {
		try {

			Trace.T(Const.ProcessName.PROCESS_CORE);
			Intent intent = new Intent();
			intent.setAction("com.obvalin.teatalkavsdk.service.CoreService");
			intent.setPackage(mPackageName);

			context.bindService(intent, mAidlManager,
					Context.BIND_AUTO_CREATE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unbinds the shared connection, then stops the core service through the same action and
	 * package.
	 */
	public void unbindCoreService() {
		Intent intent = new Intent();
		intent.setAction("com.obvalin.teatalkavsdk.service.CoreService");
		intent.setPackage(mPackageName);

		context.unbindService(getAidlManager());
		context.stopService(intent);
	}

	/**
	 * Refreshes the region table without forcing it, loads the active account and broadcasts
	 * NOTIFY_LAUNCHER_PRE. With an account, it points the core service at that user's database,
	 * builds the self contact, refreshes it, broadcasts user init, and reloads contacts, messages
	 * and sessions. Without one, it broadcasts user init with a different category. It returns the
	 * account or null.
	 */
	public UserAccount initActiveUser() {

		try {
			// Only an IOException from opening the region asset is dropped here, so user setup
			// goes on without fresh region data.
			clearActiveRegion(false);
		} catch (IOException e) {
		}

		mAccount = UserAccountDAO.getActiveUser(getContext()
				.getContentResolver());
		getBroadcast().sendBroadcast("NOTIFY_LAUNCHER_PRE", 1048577);
		if (mAccount != null) {
			Trace.T("activeUser exist");

			// The core service gets the user id before local managers reload, so it works on that
			// user's database.
			getAidlManager().initUserDB(mAccount.userId);
			getAidlManager().navCheck();
			// An existing self contact is reused and refilled rather than replaced.
			if (mSelfContact == null) {
				mSelfContact = new TContact();
			}
			try {
				TUser tUser = new TUser();
				if (mAccount != null) {
					tUser.setUserId(mAccount.userId);

					mSelfContact.setUserId(mAccount.userId);
					mSelfContact.setMobileNum(mAccount.mobileNum);
					mSelfContact.setNickName(mAccount.name);
					mSelfContact.setPhonebookName(mAccount.name);
					mSelfContact.setActiveStatus(1);
					mSelfContact.setRcsUser(tUser);
				}
					// Reloads the account and copies the settings and account fields onto the self
					// contact.
					refreshActiveUser();
					getInstance()
							.getBroadcast()
							.sendBroadcast("NOTIFY_ACTIVITY_USER_INIT",
									1048579);
				// Contact refresh runs on its own thread, so a slow reload does not hold up the
				// rest of this method.
				if (SDKProfile.inst().isContactsEnabled()) {
					new Thread(new Runnable() {
						public void run() {
							getContactManager()
									.refreshContacts();
						}
					}).start();
				}
				// The message cache is cleared before sessions are reloaded from the database for
				// the loaded account.
				getMessageManager().clearCache();
					getSessionManager().refreshFromDB();
				 // In mobile-number-only mode, the account name is linked to its user id in
				 // IDNumberPair.
				 if(mAccount != null && SDKProfile.inst().isMobileNumberOnly())
				 {
					 IDNumberPair.inst().put_id(mAccount.name,mAccount.userId);
				 }

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Set even if the block above threw, since the catch only logs.
			mActiveUserInitFlag = true;

		} else {
			mActiveUserInitFlag = true;
			Trace.T("INIT CORE end--  activeUser == null");
			getInstance()
			.getBroadcast()
			.sendBroadcast("NOTIFY_ACTIVITY_USER_INIT",
					1048580);
		}
		AppLogger.info("INIT","INIT CORE end--"+ (mAccount==null?" no active user":mAccount.toString()));
		return mAccount;
	}

	/**
	 * Returns true only when a crash URL is set, the log directory holds at least one non-empty
	 * .log file, the zip was written, and the network is available. For example, with no crash URL
	 * it returns false before zipping anything.
	 */
	private boolean checkCrash() {
		if (TextUtils.isEmpty(getInstance().getSettingManager()
				.getCommonSetting().getCrashUrl())) {
			return false;
		}

		if (getFileList() == null || getFileList().size() == 0) {
			return false;
		}

		// 常量：压缩包名称，含路径
		String DATA_PRODUCT_NAME = DirectoryBuilder.RCS_ROOT
				+ System.currentTimeMillis() + ".zip";
		// 常量：zipfile是要打包的文件夹
		zipMultiFile(DirectoryBuilder.DIR_LOG, DATA_PRODUCT_NAME);

		// 判断zip文件是否正常存在
		File file = new File(DATA_PRODUCT_NAME);
		// The zip is named from the root directory plus the current milliseconds, so each call
		// writes a new file rather than overwriting one.
		if (file.exists()) {
			// 检查提交的条件是否满足

			if (NetworkUtil.isNetworkAvailable(RCSApplication.getInstance()
					.getApplicationContext()) == false) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends one multipart POST to the crash URL with a "params" field holding the JSON from
	 * getParamMap and, if any exist, the first log file as "crashFile". Both timeouts are 30
	 * seconds, and the result is only traced.
	 */
	public void uploadLogs() {
		Map<String, String> parameterMap = new HashMap<String, String>();
		Map<String, String> fileMap = new HashMap<String, String>();
		// getParamMap reads mAccount.userId, so an active account must be loaded before this is
		// called.
		parameterMap.put("params", getParamMap());

		List<String> logFiles = getFileList();
		if (logFiles != null && !logFiles.isEmpty()) {
			// Only the first entry is sent; its order comes from File.listFiles.
			fileMap.put("crashFile", logFiles.get(0));
		}

		URL url;
		HttpURLConnection hstURLConn = null;
		DataOutputStream ds;
		try {
			url = new URL(getInstance().getSettingManager().getCommonSetting()
					.getCrashUrl());
			hstURLConn = (HttpURLConnection) url.openConnection();
			// 设置连接超时时间
			hstURLConn.setConnectTimeout(1000 * 30);
			// 设置读取超时时间
			hstURLConn.setReadTimeout(1000 * 30);

			hstURLConn.setDoOutput(true);
			hstURLConn.setDoInput(true);
			hstURLConn.setUseCaches(false);
			// 设定请求的方法为"POST"，默认是GET
			hstURLConn.setRequestMethod("POST");
			// 设置维持长链接
			hstURLConn.setRequestProperty("Connection", "Keep-Alive");
			// 设置文件类型:
			hstURLConn.setRequestProperty("Content-Type",
					"multipart/form-data; charset=utf-8" + "; boundary="
							+ "---------------------------uploading");

			// 可发送二进制数据
			ds = new DataOutputStream(hstURLConn.getOutputStream());

			// 继续编写数据:
			StringBuffer sb = null;
			// 1.处理参数
			Iterator iter = parameterMap.entrySet().iterator();
			// Each text field is framed as CRLF, "--" plus the boundary, CRLF, a form-data
			// disposition with the key, a blank line and then the value; null values are skipped.
			while (iter.hasNext()) {
				sb = new StringBuffer();
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String sval = (String) entry.getValue();
				// Skipping a null value leaves its key out of the body altogether.
				if (sval == null) {
					continue;
				}

				sb.append("\r\n");
				sb.append("--");
				sb.append("---------------------------uploading");
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + key
						+ "\"\r\n\r\n");
				sb.append(sval);
				// 写入每个表单域

				ds.write(sb.toString().getBytes("UTF-8"));
			}

			// 2.处理文件上传
			Iterator files = fileMap.entrySet().iterator();
			while (files.hasNext()) {
				Map.Entry entry = (Map.Entry) files.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				if (value == null) {
					continue;
				}
				// The file part adds the file's own name and an octet-stream content type, then
				// streams the bytes in 1024-byte chunks.
				java.io.File file = new java.io.File(value);
				String filename = file.getName();
				sb = new StringBuffer();
				// 写入文件的头
				sb.append("\r\n");
				sb.append("--");
				sb.append("---------------------------uploading");
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + key
						+ "\"; " + "filename=\"" + filename + "\"" + "\r\n");
				sb.append("Content-Type:");
				sb.append("application/octet-stream");
				sb.append("\r\n\r\n");
				// 写入文件头

				ds.write(sb.toString().getBytes());
				DataInputStream in = new DataInputStream(new FileInputStream(
						file));
				try {
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					while ((bytes = in.read(bufferOut)) != -1) {
						ds.write(bufferOut, 0, bytes);
					}
				} finally {
					// The input is closed in finally, so a read error partway through does not
					// leave the file open.
					in.close();
				}
			}

			// The closing delimiter is the boundary followed by "--"; without it the server cannot
			// tell where the body ends.
			sb = new StringBuffer();
			sb.append("\r\n");
			sb.append("--");
			// 写入表单的尾标
			sb.append("---------------------------uploading");
			sb.append("--\r\n");

			ds.write(sb.toString().getBytes());
			// 写完以后刷新缓存
			ds.flush();

			ds.close();
			// Reading the status completes the exchange; 200 is traced as success and anything
			// else as failure, with no retry.
			if (hstURLConn.getResponseCode() == 200) {
				Trace.T("上传成功");
			} else {
				Trace.T("上传失败");
			}

		} catch (Exception e) {
			Trace.T("上传日志错误    ");
			e.printStackTrace();
		} finally {
			// The connection is dropped on every path, including after an exception.
			if (hstURLConn != null) {
				hstURLConn.disconnect();
			}
		}

	}

	/**
	 * Uploads the list one file at a time through recursion. It sends the head of the list,
	 * removes it whether the send succeeds or fails, and calls itself again, stopping at an empty
	 * list or an empty crash URL. The remote name is the part after the last '/', so
	 * "/a/b/x.crash" becomes "x.crash".
	 */
	private void upload(final List<String> fileList) {
		if (fileList.size() > 0
				&& (!TextUtils.isEmpty(getInstance().getSettingManager()
						.getCommonSetting().getCrashUrl()))) {

			UploadLauncher
			.upload(getInstance().getContext(),
					RCSAppContext.getInstance()
					.getSettingManager().getCommonSetting()
					.getCrashUrl(), fileList.get(0),
					fileList.get(0).substring(fileList.get(0).lastIndexOf("/") + 1),
					new MultipartTransferListener() {

				@Override
				public void onTransferred(Part part, String result) {

					AppLogger.debug("FileUpload", "上传成功:"+result);
					fileList.remove(0);
					// A sent file is moved into .copycrash, so the next scan of .crash does not
					// send it again.
					new File(part.getFilePath()).renameTo(new File(DirectoryBuilder.RCS_ROOT + ".copycrash/" + part.getFileName()));
					upload(fileList);
				}

				@Override
				public void onTransProgress(String progress) {
					// 不做处理
				}

				@Override
				public void onTransError(Part partArg) {

					// A failed file is dropped from this run but stays in .crash, so a later scan
					// can pick it up again.
					AppLogger.debug("FileUpload", "上传失败");
					fileList.remove(0);
					upload(fileList);
				}

				@Override
				public void onConnecting() {

				}

				public void onError(int arg0, String arg1) {

				}

				@Override
				public void onConnected() {

				}

				@Override
				public void onTransStart(String arg0) {
				}
			});

		}
	}

	/**
	 * Gathers .crash files from the crash folder whose size is above 0 and below FILESIZE, and
	 * makes sure the .copycrash folder exists before any upload moves files into it. If the folder
	 * has entries but none match, upload gets an empty list and does nothing.
	 */
	private void uploadErrorFile() {

		List<String> fileList = new ArrayList<String>();
		File crashposition = new File(DirectoryBuilder.RCS_ROOT + ".crash");
		File copyPosition = new File(DirectoryBuilder.RCS_ROOT + ".copycrash");
		if (!copyPosition.exists()) {
			copyPosition.mkdirs();
		}
		File[] files = crashposition.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".crash")
						&& file.length() > 0 && file.length() < FILESIZE) {

					fileList.add(file.getAbsolutePath());
				}
			}
			upload(fileList);
		}
	}

	/**
	 * Returns null when the log folder is missing, and an empty list when it has no match;
	 * otherwise it returns the absolute paths of non-empty .log files.
	 */
	private List<String> getFileList() {
		List<String> fileList = new ArrayList<String>();
		File position = new File(DirectoryBuilder.DIR_LOG);
		if (!position.exists()) {
			return null;
		}
		File[] files = position.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".log")
						&& file.length() > 0) {

					fileList.add(file.getAbsolutePath());
				}
			}
		}
		return fileList;
	}

	/**
	 * Builds a flat JSON object of device fields. The token is the Base64 of the key string's
	 * bytes, filedate is the current milliseconds, and userid comes from mAccount, which must not
	 * be null.
	 */
	public String getParamMap() {
		String key = "YOUR_CRASH_UPLOAD_TOKEN";
		String token = CinBase64.encode(key.getBytes());
		// 封装设备信息
		Map<String, String> deviceMap = new HashMap<String, String>();
		deviceMap.put("clienttype", "Android");
		deviceMap.put("clientversion", "1.0.0");
		deviceMap.put("mobileno", "");
		// 此处为文件时间戳
		deviceMap.put("filedate", String.valueOf(System.currentTimeMillis()));
		Trace.T(mAccount.userId);
		deviceMap.put("userid", String.valueOf(mAccount.userId));
		deviceMap.put("channelid", "1000");
		deviceMap.put("token", token);
		JSONObject json = new JSONObject(deviceMap);
		return json.toString();
	}

	/**
	 * The account is cleared first, then the core service is told through the shared connection.
	 */
	public void logoff() {
		mAccount = null;
		mAidlManager.logoff();
	}

	public ContentResolver getResolver() {

		// Fetched once and kept, so later calls reuse the same resolver.
		if (resolver == null) {
			resolver = context.getContentResolver();
		}

		return resolver;
	}

	/**
	 * Pull-parses the region XML. The list is created at START_DOCUMENT; the first attribute of
	 * "regions" is parsed as a long into the stored region version. Each "region" takes attributes
	 * 0 to 4 by position as abbreviation, name, English name, dial prefix and enabled flag, and it
	 * is added to the list at its end tag. Reordering the attributes in the file would shift these
	 * fields, and parse errors are thrown to the caller.
	 */
	public List<ActiveRegion> readRegionXML(InputStream inputStream)
			throws Exception {
		List<ActiveRegion> regions = null;
		ActiveRegion activeRegion = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				regions = new ArrayList<ActiveRegion>();
				break;
			case XmlPullParser.START_TAG:

				if ("regions".equals(parser.getName())) {
					String region = parser.getAttributeValue(0);
					RCSAppContext
					.getInstance()
					.getSettingManager()
					.getCommonSetting()
					.setCurrentRegionVersion(Long.parseLong(region));
				}
				if ("region".equals(parser.getName())) {
					activeRegion = new ActiveRegion();
					activeRegion.setRegionAbbr(parser.getAttributeValue(0));
					activeRegion.setRegionName(parser.getAttributeValue(1));
					activeRegion.setRegionNameEng(parser.getAttributeValue(2));
					activeRegion
					.setRegionDialPrefix(parser.getAttributeValue(3));

					String regionEnabled = parser.getAttributeValue(4);
					// An empty enabled attribute leaves the region's default value in place; any
					// other text must parse as an int.
					if (!TextUtils.isEmpty(regionEnabled)) {
						activeRegion.setRegionEnabled(Integer
								.parseInt(regionEnabled));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("region".equals(parser.getName())) {
					regions.add(activeRegion);
				}
				break;
			}

			eventType = parser.next();
		}
		inputStream.close();
		return regions;
	}

	/**
	 * Creates the sensor manager once, then asks it to create its sensor on every call.
	 */
	public void createSenssor() {
		if(mTSensorManager == null){
			mTSensorManager = new TSensorManager();
		}
		if (mTSensorManager != null) {
			mTSensorManager.createSenssor();
		}
	}

	public void releaseSensor() {
		if (mTSensorManager != null) {
			mTSensorManager.releaseSensor();
		}
	}

	/**
	 * Reloads the account and, only when both the account and the self contact's data exist,
	 * copies the card values from user settings first and then the account fields. Because mood is
	 * set from settings and later from the account, the account's mood is the one that stays.
	 */
	public void refreshActiveUser() {
		mAccount = UserAccountDAO.getActiveUser(getContext()
				.getContentResolver());
		if (null != mAccount && null != mSelfContact
				&& null != mSelfContact.getRcsData()) {
			UserSetting setting = getSettingManager().getUserSetting();
			if (setting != null) {
				mSelfContact.getRcsData().setName(setting.getSelfCardName());

				mSelfContact.getRcsData().setMood(setting.getSelfCardMood());
				mSelfContact.getRcsData().setExpression(
						setting.getSelfCardExpression());
				mSelfContact.getRcsData().setGender(
						setting.getSelfCardGender());
				mSelfContact.getRcsData()
				.setVersion(setting.getSelfCardVersion());
				mSelfContact.getRcsData().setPortraitCrc(
						setting.getSelfAvatarId());
				mSelfContact.setPhonebookName(setting.getSelfCardName());
				mSelfContact.getRcsData().setEMail(setting.getSelfEMail());
				mSelfContact.getRcsData().setMailAddr(
						setting.getSelfMailAddr());
				mSelfContact.getRcsData().setMailCode(
						setting.getSelfMailCode());
			}

			mSelfContact.getRcsData().setExtSystemId(mAccount.extSystemId);
			mSelfContact.getRcsData().setRealname(mAccount.realname);
			mSelfContact.getRcsData().setExtSystemEmail(
					mAccount.extSystemEmail);
			mSelfContact.getRcsData().setAcount(mAccount.acount);
			mSelfContact.getRcsData().setUserType(mAccount.userType);
			mSelfContact.getRcsData().setUserLevel(mAccount.userLevel);
			mSelfContact.getRcsData().setUsernum(mAccount.usernum);
			mSelfContact.getRcsData().setRemark(mAccount.remark);
			mSelfContact.getRcsData().setCardType(mAccount.cardType);
			mSelfContact.getRcsData().setCardnum(mAccount.cardnum);
			mSelfContact.getRcsData().setAddress(mAccount.address);
			mSelfContact.getRcsData().setExt_01(mAccount.ext_01);
			mSelfContact.getRcsData().setExt_02(mAccount.ext_02);
			mSelfContact.getRcsData().setExt_03(mAccount.ext_03);
			mSelfContact.getRcsData().setExt_04(mAccount.ext_04);
			mSelfContact.getRcsData().setExt_05(mAccount.ext_05);
			mSelfContact.getRcsData().setCompany(mAccount.company);
			mSelfContact.getRcsData().setDepartmentInfo(
					mAccount.departmentinfo);
			mSelfContact.getRcsData().setPosition(mAccount.position);
			mSelfContact.getRcsData()
			.setGeogPosInfo(mAccount.geogPosinfo);
			mSelfContact.getRcsData()
			.setPhoneNumber(mAccount.phoneNumber);
			mSelfContact.getRcsData().setMood(mAccount.mood);

			// The account status is narrowed to a byte for the online status field.
			mSelfContact.getRcsData().setOnLineStatus(
					(byte) mAccount.status);
		}
	}

	public TContact getSelfContact() {

		return mSelfContact;
	}

	public void setSelfContact(TContact selfContact) {
		mSelfContact = selfContact;

	}

	public NotifyManager getNotifyManager() {
		if (mNotifyManager == null) {
			mNotifyManager = new NotifyManager();
		}
		return mNotifyManager;
	}

	/**
	 * Created lazily and bound to the current user on first use; most of this class reads settings
	 * through here, so those calls create it if needed.
	 */
	public SettingManager getSettingManager() {
		if (mSettingManager == null) {
			mSettingManager = new SettingManager(context);
			mSettingManager.initUser(getContext());
		}
		return mSettingManager;
	}

	public MainAidlManager getAidlManager() {
		if (mAidlManager == null) {
			mAidlManager = new MainAidlManager(new CoreAidlReceiver());
		}
		return mAidlManager;
	}

	public SmileyManager getSmileyManager() {
		if (mSmileyManager == null) {
			mSmileyManager = new SmileyManager();
			mSmileyManager.init(getContext());
		}
		return mSmileyManager;
	}

	/**
	 * Synchronized so that concurrent first calls create one manager; the first creation also
	 * loads sessions from the database.
	 */
	public synchronized SessionManager getSessionManager() {
		if (mSessionManager == null) {
			mSessionManager = new SessionManager(getContext()
					.getContentResolver());
			mSessionManager.refreshFromDB();
		}
		return mSessionManager;
	}

	/**
	 * Returns null if no session manager has been created yet, and never creates one.
	 */
	public SessionManager getSessionManagerNoCreate() {
		return mSessionManager;
	}

	public SessionThemeManager getSessionThemeManager() {
		if (mSessionThemeManager == null) {

			mSessionThemeManager = new SessionThemeManager(getContext()
					.getContentResolver());
		}
		return mSessionThemeManager;
	}

	public OnlineStatusManager getOnlineStatusManager() {
		if (mOnlineStatusManager == null) {
			mOnlineStatusManager = new OnlineStatusManager(getContext()
					.getContentResolver());
		}
		return mOnlineStatusManager;
	}

	public NewsAlertManager.InformManager getInformManager() {
		if (mInformManager == null) {
			mInformManager = NewsAlertManager.getInformManager(getContext(),
					getSettingManager().getUserSetting());

		}
		return mInformManager;
	}

	public EmoticonRecentManager getEmoticonRecentManager() {
		if (mEmoticonRecentManager == null) {
			mEmoticonRecentManager = new EmoticonRecentManager(context
					.getContentResolver());
		}
		return mEmoticonRecentManager;
	}

	public EmoticonPackageManager getEmoticonPackageManager() {
		if (mEmoticonPackageManager == null) {
			mEmoticonPackageManager = new EmoticonPackageManager(context
					.getContentResolver());
		}
		return mEmoticonPackageManager;
	}

	public EmoticonManager getEmoticonManager() {
		if (mEmoticonManager == null) {
			mEmoticonManager = new EmoticonManager();
		}
		return mEmoticonManager;
	}

	/**
	 * Has no lazy creation; it returns null until init has run.
	 */
	public BaseContactManager getContactManager() {
		return mContactManager;
	}

	public MessageManager getMessageManager() {
		if (mMessageManager == null) {
			mMessageManager = new MessageManager(getContext()
					.getContentResolver());
		}
		return mMessageManager;
	}

	/**
	 * Returns null if the message manager has not been created yet.
	 */
	public MessageManager getMessageManagerNoCreate() {
		return mMessageManager;
	}

	public PublicManager getPublicAccountsManager() {
		if (mPublicManager == null) {
			mPublicManager = new PublicManager(getContext()
					.getContentResolver());
		}
		return mPublicManager;
	}

	public FavoriteMsgManager getFavoriteMsgMgr() {
		if (mFavoriteMsgManager == null) {
			mFavoriteMsgManager = new FavoriteMsgManager();
		}
		return mFavoriteMsgManager;
	}

	/**
	 * Expects the manager to exist, as after getFavoriteMsgMgr; it clears the manager and drops
	 * it, so the next getter call builds a fresh one.
	 */
	public void clearFavoriteMsgMgr() {
		mFavoriteMsgManager.clear();
		mFavoriteMsgManager = null;
	}

	public ActiveRegionManager getActiveRegionManager() {
		if(mActiveRegionManager == null)
		{
			mActiveRegionManager = new ActiveRegionManager(context.getContentResolver());
		}
		return mActiveRegionManager;
	}

	/**
	 * Created in init, with the other managers.
	 */
	public RtmManager getRtmManager() {
		// Read while holding the instance lock, the same monitor getSessionManager uses.
		synchronized (this) {
			return mRtmManager;
		}

	}

	public RtmManagerEUT getRtmManagerEUT() {
		// Read under the same instance lock as getRtmManager.
		synchronized (this) {
			return mRtmManagerEUT;
		}

	}


	public SocialContactManager getSocialContactManager() {
		if (mSocialContactManager == null) {
			mSocialContactManager = new SocialContactManager(
					context.getContentResolver());
		}
		return mSocialContactManager;
	}
	public SocialContentManager getSocialContentManager() {
		if (mSocialContentManager == null) {
			mSocialContentManager = new SocialContentManager(
					context.getContentResolver());
		}
		return mSocialContentManager;
	}

	/**
	 * Stores the raw state; isInPhoneCall decides which values count as being in a call.
	 */
	public void setPhoneCallState(int phoneState) {
		mPhoneState = phoneState;

	}

	/**
	 * True only for states 1, 2 and 3; the initial value 4 and any other value count as not in a
	 * call.
	 */
	public boolean isInPhoneCall() {
		return mPhoneState == 1
				|| mPhoneState == 2
				|| mPhoneState == 3;
	}

	public OrgNotifyManager getOrgNotifyManager() {
		if (mOrgNotifyManager == null) {
			mOrgNotifyManager = new OrgNotifyManager(getContext()
					.getContentResolver());
		}
		return mOrgNotifyManager;
	}

	public GroupManager getGroupManager() {
		if (mGroupManager == null) {
			mGroupManager = new GroupManager(getContext()
					.getContentResolver());

		}
		return mGroupManager;
	}

	public OrganizeManager getOrganizeManager() {
		if (mOrganizeManager == null) {
			mOrganizeManager = new OrganizeManager(getContext()
					.getContentResolver());
		}
		return mOrganizeManager;
	}

	public TagManager getTagManager() {
		if (mTagManager == null) {
			mTagManager = new TagManager(getContext().getContentResolver());
		}
		return mTagManager;
	}

	/**
	 * Reloads the region table from the bundled android_region.xml unless upgrade is false and the
	 * stored version equals the fixed version string, ignoring case. The fixed version is then
	 * always stored, so the next non-forced call skips the reload. Parse and update failures are
	 * only printed; failing to open the asset throws IOException.
	 */
	public void clearActiveRegion(boolean upgrade) throws IOException {
		String version = getSettingManager().getCommonSetting().getCurrentVersion();
		// region data is already current unless a reload is forced
		boolean upToDate = !upgrade && version != null && version.length() != 0
				&& version.equalsIgnoreCase("1.0.5.0609");
		if (!upToDate){
			InputStream inputStream = getContext().getAssets().open("android_region.xml");
			  if (inputStream != null){
				try
			    {
			      List<ActiveRegion> activeRegions = readRegionXML(inputStream);
			      if (activeRegions != null) {
			        ActiveRegionDAO.updateEnabled(getContext().getContentResolver(), activeRegions);
			      }
			    }
			    catch (Exception localException)
			    {
			      localException.printStackTrace();
			    }
			  }
		}
		getSettingManager().getCommonSetting().setCurrentVersion("1.0.5.0609");
	}

	/**
	 * Crash files must be smaller than this, 10240 bytes, to be uploaded.
	 */
	private static final int FILESIZE = 1024 * 10;

	private static final int ZERO = 0;

	// 打包函数
	public void zipMultiFile(String inputFilePath, String outputFilePath) {
		if (!new File(DirectoryBuilder.DIR_LOG).exists()) {
			return;
		}

		try {
			File inputFile = new File(inputFilePath);
			File outputFile = new File(outputFilePath);
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					outputFile));

			InputStream in = null;

			try {
				// A path that is not a folder gives an empty but valid zip.
				if (inputFile.isDirectory()) {
					File files[] = inputFile.listFiles();

					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()
								&& files[i].getName().endsWith(".log")
								&& files[i].length() > 0) {
							in = new FileInputStream(files[i]);
							out.putNextEntry(new ZipEntry(inputFile.getName()
									+ File.separator + files[i].getName()));
							int b;
							while ((b = in.read()) != -1) {
								out.write(b);
							}
							in.close();
						}
					}
				}
			} finally {
				// The nested finally makes sure the zip stream is closed even if closing the last
				// input throws.
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
