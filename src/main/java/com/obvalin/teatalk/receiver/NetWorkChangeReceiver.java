/*
 * Handles network change broadcasts by debouncing them onto CoreContext's work handler. onReceive
 * first makes sure the core service is up; if not, it starts the service on a thread and drops the
 * event. Otherwise it replaces any pending networkRunnable with one due in 1.5 s. The runnable
 * records the network type as wifi 2, mobile 1 or none 0, and resets the reconnect backoff. With
 * an available active network it reconnects the client when needed; without one it sets state -1
 * and disconnects. All shared state lives in CoreContext.netWorkState.
 */
package com.obvalin.teatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.dalnetix.cinclient.CinClient;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.SDKApp;

import com.galvenex.xyzw.utils.AppLogger;

/**
 * 网络变化广播
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {
	public static final String TAG = NetWorkChangeReceiver.class.getSimpleName();

	/**
	 * Set by each delivered broadcast; the runnable reads it only when CoreContext is missing at
	 * run time.
	 */
	private Context mContext;
	
	public Runnable networkRunnable = new Runnable() {
		@Override
		public void run() {
			// Becomes true when there is no active user or the state already shows connected or
			// connecting. It blocks reconnecting and disconnecting, but not the type update or the
			// retry reset.
			boolean noUser = false;
			
			if ((CoreContext.getInstance() == null) && (mContext != null)) {
				Trace.T("NetWorkChangeReceiver active app");
				SDKApp.app().initialize_core_service(mContext.getApplicationContext());
			}

			if (CoreContext.getInstance().mActiveUser == null) {
				Trace.T("user not exist");
				noUser = true;
			}
			 
			if (CoreContext.netWorkState.isNetworkConnected()) {
				Trace.T("network connnected already");
				noUser = true;
			}

			try {

				ConnectivityManager connectivityManager = (ConnectivityManager) CoreContext.getInstance().getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();

				NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// A device that reports no mobile interface is treated as mobile disconnected.
				NetworkInfo.State gprs = (mobileInfo != null) ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;
				// True when wifi or mobile is connected; wifi is tested first, so with both up the
				// type is recorded as 2.
				boolean isAvailable = false;

				// 更新网络类型
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
					AppLogger.debug("Network",  "Network state: NetWorkChangeReceiver >> onReceive . type == NETWORK_TYPE_WIFI");
					CoreContext.netWorkState.setNetworkType((byte)2);
					isAvailable = true;
				} else if (gprs != NetworkInfo.State.CONNECTED ) {
					AppLogger.debug("Network",  "Network state: NetWorkChangeReceiver >> onReceive . type == NETWORK_TYPE_NULL");
					CoreContext.netWorkState.setNetworkType((byte)0);
					isAvailable = false;
				} else {
					AppLogger.debug("Network",  "Network state: NetWorkChangeReceiver >> onReceive . type == NETWORK_TYPE_GPRS");
					CoreContext.netWorkState.setNetworkType((byte)1);
					isAvailable = true;
				}

				CinClient cinClient = CoreContext.getInstance().mCinClient;

				// 重置重连重试次数
				FinAlarmReceiver.resetRetryCount();

				// An active network that reports available leads to the connect path; a null or
				// unavailable one leads to state -1.
				if ((info != null) && info.isAvailable()) {
					if (CoreContext.netWorkState.isNetworkConnected() || CoreContext.netWorkState.isNetworkConnecting()) {
						Trace.T("network connnected already");
						noUser = true;
					}

					if (noUser) {
					} else {
						AppLogger.debug("Network",  "Network state: NetWorkChangeReceiver >> onReceive . state == NETWORK_STATE_UNCONNECT");

						CoreContext.netWorkState.setNetworkState((byte)0);

						if (cinClient != null) {
							// A client that needs a reconnect simply connects again. Otherwise, if
							// wifi or mobile is up, the link is dropped and reopened so that it
							// moves to the current network.
							if (cinClient.needReconnect()) {
								AppLogger.debug("Network", "Network state: NetWorkChangeReceiver >> onReceive . need reconnect");
								CoreContext.netWorkState.setNetworkState((byte)1);

								// The endpoint is split at ':' into host and port; a value with no
								// colon makes uri[1] throw, which the catch below turns into state
								// -1.
								String[] uri = CoreContext.getInstance()
										.getSettingManager().getCommonSetting().getServerIpEndPoint().split(":");
								cinClient.connect(uri[0], Integer.valueOf(uri[1]), CoreContext.getInstance().mLogonWorker);
								AppLogger.debug("Network","Network state: NetWorkChangeReceiver >> onReceive . state == NETWORK_STATE_CONNECTING");
							} else if (isAvailable) {
								// 网络类型变更，断开后重新连接
								AppLogger.info(TAG, TAG + "netWork type:now:"
										+ CoreContext.netWorkState.getNetworkType());
								AppLogger.debug("Network", "Network state: NetWorkChangeReceiver >> onReceive . change network .. disconnect -> connect");
								cinClient.disconnect(false);
								CoreContext.netWorkState.setNetworkState((byte)1);
								String[] uri = CoreContext.getInstance().getSettingManager().getCommonSetting().getServerIpEndPoint().split(":");
								cinClient.connect(uri[0], Integer.valueOf(uri[1]), CoreContext.getInstance().mLogonWorker);
								AppLogger.debug("Network",  "Network state: NetWorkChangeReceiver >> onReceive . state == NETWORK_STATE_CONNECTING");
							}
						}
					}
				} else {
					AppLogger.debug("Network", "Network state: NetWorkChangeReceiver >> onReceive . state == NETWORK_STATE_BAD");
					CoreContext.netWorkState.setNetworkState((byte)-1);

					// Disconnects only when a user exists and the state did not already read
					// connected; the state is set to -1 either way.
					if (cinClient != null && !noUser) {
						cinClient.disconnect(false);
					}
				}
			} catch (Exception ex) {
				// Any exception, such as a null wifi NetworkInfo on a device without wifi, resets
				// the retries and marks the network bad.
				FinAlarmReceiver.resetRetryCount();
				CoreContext.netWorkState.setNetworkState((byte)-1);
				ex.printStackTrace();
			}
			
		} //run
	}; //Runnable
	
	/**
	 * Returns true when CoreContext exists and is initialized. Otherwise it starts the core
	 * service, plus the second service on Lollipop and later, on a new thread, and returns false
	 * so the caller drops this broadcast.
	 */
	public boolean checkForService(final Context context) {
		boolean ok = true;
		if ((CoreContext.getInstance() == null) || !CoreContext.getInstance().isInited()) {
			new Thread() {
				@Override
				public void run() {
					try {
						Trace.T("start service");
						String packageName = context.getPackageName();
						Trace.T(context.getPackageName());
						Intent service = new Intent();
						service.setAction("com.obvalin.teatalkavsdk.service.CoreService");
						service.setPackage(packageName);
						context.startService(service);

						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
						} else {
							Intent service2 = new Intent();
							service2.setAction("com.obvalin.teatalkavsdk.service.Keep2");
							service2.setPackage(context.getPackageName());
							context.startService(service2);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
			ok = false;
		} else {
			Trace.T("true");
		}
		
		return ok;
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {

		if (!checkForService(context)) {
			return;
		}

		Trace.T("Network state: NetWorkChangeReceiver >> onReceive . Action == " + intent.getAction());
		mContext = context;
		Handler workHandler = CoreContext.getInstance().workHandler;
		
		AppLogger.debug("Network",  "Network state: NetWorkChangeReceiver >> onReceive " + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
		
		// Removing before posting debounces bursts: several broadcasts within 1.5 s lead to a
		// single run, 1.5 s after the last one.
		workHandler.removeCallbacks(networkRunnable);
		workHandler.postDelayed(networkRunnable, 1500);
	}

}
