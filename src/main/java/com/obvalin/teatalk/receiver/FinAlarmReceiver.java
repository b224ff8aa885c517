/*
 * Runs a keep-alive loop for the client connection, driven by one exact wakeup alarm.
 * setNextFinAlarm arms the alarm through a shared PendingIntent and records when it is due. When
 * the alarm fires, onReceive initializes the core service and, if a user and client exist, picks
 * foreground or background mode and sends a keep-alive through a KeepAliveBroker with this
 * receiver as listener. Success re-arms the alarm at the server interval minus 5 s, capped at 45
 * s, and failure re-arms it with the backoff from getRetryExpire. All state is static and shared
 * by every instance.
 */
package com.obvalin.teatalk.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnetix.cinclient.brokers.KeepAliveBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalkavsdk.SDKApp;

import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;

public class FinAlarmReceiver extends BroadcastReceiver implements KeepAliveBroker.KeepAliveListener {
	/**
	 * Created lazily by the first setNextFinAlarm and then reused, so each cancel targets the same
	 * PendingIntent.
	 */
	private static AlarmManager am;
	private static PendingIntent pending;
	public static final String TAG = FinAlarmReceiver.class.getSimpleName();
	private static final Intent mIntent = new Intent("com.obvalin.teatalk.FIN_ALARM");
	/**
	 * 0 until a refresh call sets it; 1 means foreground and 2 means background, and the value is
	 * passed to the keep-alive as its environment.
	 */
	public static int mIsForeground = 0;
	public static boolean mIsLocked = false;
	public static int retryCount = 0;							// 网络重连尝试次数
	
	public static int connectCount = 0;
	
	/**
	 * Backoff delays in ms, indexed by retryCount: the first two retries wait 1 s and the next six
	 * wait 3 s; from the ninth on, getRetryExpire falls back to 5 minutes.
	 */
	public static long []retryExpiresArray = new long[] {
		1000,1000,3000,3000,3000,3000,3000,3000
	};
	
	/**
	 * True while an alarm is armed but not yet delivered; onReceive and cancelAlarm clear it, and
	 * isAlarmDead reads it.
	 */
	private static boolean gAlarmed = false;
	
	public static void setNextFinAlarm(Context context, long delayTime) {
		if (pending == null) {
			mIntent.setPackage(context.getPackageName());
			pending = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		if (am == null) {
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
		}
		
		// Cancelling first keeps at most one alarm pending, since the same PendingIntent is
		// rescheduled each time.
		am.cancel(pending);
		// Uses the strongest exact API for the API level: setExactAndAllowWhileIdle also fires in
		// Doze, setExact is used on KitKat, and plain set before KitKat, where set was still
		// exact.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Trace.T("yuan M set alarm");
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, gAlarmTm = System.currentTimeMillis() + delayTime, pending);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, gAlarmTm = System.currentTimeMillis() + delayTime, pending);	
		} else {
			am.set(AlarmManager.RTC_WAKEUP, gAlarmTm = System.currentTimeMillis() + delayTime, pending);
		}
		gAlarmed = true;
		
		Trace.T("yuan FinAlarmReceiver --- setNextFinAlarm expire = " + delayTime);
	}
	
	public static void backgroundRefresh(Context context) {
		mIsForeground = 2;
	}
	
	public static void foregroundRefresh(Context context) {
		mIsForeground = 1;
		mIsLocked = false;
	}
	
	public static void cancelAlarm(Context context) {
		AppLogger.debug(TAG, "Network state: Alarm >> cancelAlarm ");
		gAlarmed = false;
		if (am == null) {
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
		}
		if (pending != null) {
			am.cancel(pending);
		}
	}
	
	public static void checkAlarm(Context context) { //检测下AlarmManager线程是不是挂掉
		
		// An alarm that is armed and more than a second overdue is re-armed 45 seconds out.
		if (isAlarmDead()) {
			Trace.T("yuan restart");
			setNextFinAlarm(context, 45000);
		}
	}
	
	
	
	/**
	 * Adds a 1x1 px, non-focusable, translucent overlay window at the bottom left, using the
	 * window type that matches the API level. The view is built once and removed before it is
	 * added again, so at most one copy is attached.
	 */
	protected static void showToastImpl() {
		Trace.T();
		
		Context context = CoreContext.getInstance().getContext();
		WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
		//要Toast的参数  
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();  
		wmParams.type = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.format = -3;//PixelFormat.TRANSLUCENT;
		wmParams.width = 1;
		wmParams.height = 1;
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;  
		
		if (mToast == null) {
			TextView toast_text = new TextView(context);
			// Color 0 is fully transparent, so neither the text nor the background shows.
			toast_text.setTextColor(0);
			
			toast_text.setText("连接服务器。。。");
			toast_text.setBackgroundColor(0);
			mToast = toast_text;
		} else if (mToast.getParent() != null) {
			wm.removeView(mToast);
		}
		
		//添加视图(参数为添加布局以及其参数)  
		try {
			// A failed add is printed and ignored, which leaves the view detached.
			wm.addView(mToast, wmParams);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	protected static View mToast = null;
	public static void showToast() {
		Trace.T();
		// Posting to CoreContext's handler runs the window work on that handler's thread, not the
		// caller's.
		CoreContext.getInstance().mHandler.post(new Runnable() {
			@Override
			public void run() {
				showToastImpl(); 
			}
		});
	}
	
	/**
	 * Returns the delay for the current retry and advances retryCount; for example, retryCount 2
	 * returns retryExpiresArray[2] = 3000 and leaves the count at 3, while a count of 8 or above,
	 * or below 0, returns 300000.
	 */
	public static long getRetryExpire() {
		long expire = 300000; //5分钟
		
		if (retryCount < retryExpiresArray.length 
				&& retryCount >= 0) {
			expire = retryExpiresArray[retryCount];
		} 
		
		AppLogger.debug("Network",  "Network state: step >> getRetryExpire()  retryCount = " + retryCount +" expire = "+expire);
		
		// connectCount is incremented while the message is built, so it counts every call whether
		// or not info logging is enabled.
		AppLogger.info("Network",  "Network state: step >> getRetryExpire()  connectCount = " + connectCount++);
		
		++retryCount;
		
		return expire;
	}
	
	private static long gAlarmTm = 0;
	
	/**
	 * True only when an alarm is armed and the clock is more than 1000 ms past its due time, for
	 * example due at T and checked at T+1500; onReceive clears gAlarmed, so an alarm that was
	 * delivered never counts.
	 */
	protected static boolean isAlarmDead() {
		boolean toggle = false;
		if (gAlarmed) {
			if ((System.currentTimeMillis() - gAlarmTm) > 1000) {
				toggle = true;
			}
		}
		
		if (toggle) {
			Trace.T("time: " + (System.currentTimeMillis() - gAlarmTm) + " dead: " + toggle);
		}
		
		return toggle;
	}
	
	public static void resetRetryCount() {
		retryCount = 0;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Trace.T("yuan" + intent.getAction());
		// Clearing the flag first marks the alarm as delivered, so checkAlarm does not re-arm it
		// while this keep-alive runs.
		gAlarmed = false;
		
		SDKApp.app().initialize_core_service(context.getApplicationContext());
		
		// Without an active user or a client, nothing is sent and this method arms no new alarm.
		if (CoreContext.getInstance().mActiveUser != null && CoreContext.getInstance().mCinClient != null) {
			Trace.T("yuan preparekeeplive-keeplive");
			prepareKeeplive();
			keeplive(mIsForeground);
		}
	}
	/**
	 * Forces background mode 2 when the main process is not running or mIsLocked is set; otherwise
	 * mIsForeground keeps its last refreshed value.
	 */
	public void prepareKeeplive() {
		if (false == ProcessUtils.isProcessRunning(CoreContext.getInstance().getContext(), Const.ProcessName.PROCESS_MAIN)) {
			mIsForeground = 2; 
			AppLogger.debug(TAG, "~~~FinAlarmReceiver prepareKeeplive main not exists  mIsForeground=" + mIsForeground);
		}
		if (mIsLocked) {
			mIsForeground = 2;
			AppLogger.debug(TAG, "~~~FinAlarmReceiver prepareKeeplive locked mIsForeground=" + mIsForeground);
		}
		AppLogger.debug(TAG, "~~~FinAlarmReceiver prepareKeeplive" + " mIsForeground=" + mIsForeground);
	}
	
	public void backgroundRefresh() {
		mIsForeground = 2;
		keeplive(2);
	}
	
	public void foregroundRefresh() {
		mIsForeground = 1;
		mIsLocked = false;
		keeplive(1); 
	}
	
	/**
	 * Returns false for mode 1. For any other mode it returns true if the main process is absent,
	 * the mode is 2, or isLocked is set, so mode 0 with the main process running and unlocked
	 * gives false.
	 */
	public boolean needKeeplive(int keepliveEnv, boolean isLocked) {
		boolean needKeeplive = false;
		
		if (keepliveEnv == 1) {
			return false;
		} else {
			
			if (false == ProcessUtils.isProcessRunning(CoreContext.getInstance().getContext(), Const.ProcessName.PROCESS_MAIN)) {
				AppLogger.debug(TAG, "~~~FinAlarmReceiver needKeeplive main not exists  mIsForeground=" + mIsForeground);
				needKeeplive = true;
			} 
			
			if (keepliveEnv == 2) {
				needKeeplive = true;
			}
			
			if (isLocked) {
				needKeeplive = true;
				AppLogger.debug(TAG, "~~~FinAlarmReceiver needKeeplive locked mIsForeground=" + mIsForeground);
			} 
			
			AppLogger.debug(TAG, "~~~FinAlarmReceiver needKeeplive" + " mIsForeground=" + mIsForeground);
		}
		
		return needKeeplive;
	}
	
	/**
	 * A connected client gets a new broker with this receiver as listener, whose callbacks re-arm
	 * the alarm. A client that is neither connected nor connecting is disconnected, set to state
	 * 0, and reconnected through the logon worker on a new thread. A client that is connecting is
	 * left alone.
	 */
	private synchronized void keeplive(final int keepliveEnv) {
		Trace.T("yuan keeplive");
		if (CoreContext.getInstance().mCinClient != null) {
			if(CoreContext.getInstance().mCinClient.isConnected())
			{
				
				KeepAliveBroker mKeepAliveBroker = new KeepAliveBroker();
				mKeepAliveBroker.init(CoreContext.getInstance().mCinClient, this);
				
				mKeepAliveBroker.keepAlive(keepliveEnv);
			} else if (CoreContext.getInstance().mCinClient.isConnecting() == false) {
				
				CoreContext.getInstance().mCinClient.disconnect(false);
				CoreContext.netWorkState.setNetworkState((byte)0);
				
				new Thread() {
					@Override
					public void run() {
						// The shared fields are checked again on the new thread because they may
						// change before it runs.
						if (CoreContext.getInstance() != null
								&& CoreContext.getInstance().mLogonWorker != null
								&& CoreContext.getInstance().mCinClient != null) {
							CoreContext.getInstance().mLogonWorker.connect(CoreContext.getInstance().mCinClient);
						}
					}
				}.start();
			}
		}
	}

	@Override
	public void onKeepAliveFailed() {
		Trace.T();
		// A client that still reports connected is dropped and its backoff restarts at index 0
		// before the next alarm is armed.
		if (CoreContext.getInstance().mCinClient != null) {
			if (CoreContext.getInstance().mCinClient.isConnected()) {
				resetRetryCount();
				CoreContext.getInstance().mCinClient.disconnect(false);
			}
			
			long expire = getRetryExpire();
			
			setNextFinAlarm(CoreContext.getInstance().getContext(), expire);
		}
	}

	@Override
	public void onKeepAliveOk(int keepaliveTimerValue) {
		
		CoreContext.netWorkState.setNetworkState((byte)2);
		
		resetRetryCount();
		int delay = (keepaliveTimerValue-5)*1000;//保留5秒的延时时间
		// Example: a 60 s server timer gives 55000, which is capped to 45000, while a 30 s timer
		// gives 25000.
		if (delay >=45000)
		{
			delay = 45000;
		}
		setNextFinAlarm(CoreContext.getInstance().getContext(), delay);
	}
}
