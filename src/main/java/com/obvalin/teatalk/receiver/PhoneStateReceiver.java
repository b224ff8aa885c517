/*
 * Listens for phone-call broadcasts and turns each one into up to three effects: a callback on an
 * optional PhoneStateListener, an app-wide notification through RCSAppContext's broadcast object,
 * and a call-state code stored in RCSAppContext. registePhoneStateReceiver creates an instance and
 * registers it for phone-state and outgoing-call actions, and unRegistPhoneStateReceiver removes
 * it. An outgoing call is reported only when the cached service state and the SIM state look
 * usable and the active network is mobile. Call-state changes are read back from TelephonyManager
 * rather than from the intent.
 */
package com.obvalin.teatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.obvalin.teatalk.application.RCSAppContext;

import com.galvenex.xyzw.utils.AppLogger;

/**
 * 电话状态接收广播
 *
 * 电话状态记录到RCSAppContext,并通过广播通知进行处理
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	private static final String TAG = PhoneStateReceiver.class.getSimpleName();
	/**
	 * Last service state seen. It starts as in-service so outgoing calls are not skipped before
	 * any SERVICE_STATE broadcast arrives. The filter built in registePhoneStateReceiver does not
	 * list that action, so for instances made there this value keeps its default.
	 */
	private int mServiceState = ServiceState.STATE_IN_SERVICE;

	public interface PhoneStateListener {
		public void onIncomingIdle();

		public void onIncomingRing();

		public void onIncomingOffHook();

		public void onOutgoingCall();
	}

	/**
	 * May be null, since the no-argument constructor leaves it unset; every callback site checks
	 * for null first.
	 */
	private PhoneStateListener mPhoneStateListener;

	public PhoneStateReceiver(PhoneStateListener listener) {
		super();
		mPhoneStateListener = listener;
	}

	/**
	 * Manifest-declared receivers need a no-argument constructor. With this one, only the
	 * broadcast and the stored call state run, with no listener callbacks.
	 */
	public PhoneStateReceiver() {
	}

	/**
	 * The caller must keep the returned instance and pass it to unRegistPhoneStateReceiver later,
	 * because only that instance can be unregistered.
	 */
	public static PhoneStateReceiver registePhoneStateReceiver(Context context, PhoneStateListener listener) {
		PhoneStateReceiver phoneStateReceive = new PhoneStateReceiver(listener);
		phoneStateReceive.mPhoneStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		context.registerReceiver(phoneStateReceive, filter);
		return phoneStateReceive;
	}

	/**
	 * Accepts null. An exception from unregisterReceiver, such as the IllegalArgumentException for
	 * a receiver that is not registered, is printed and swallowed, so a second unregister does not
	 * crash.
	 */
	public static void unRegistPhoneStateReceiver(Context context, PhoneStateReceiver phoneStateReceiver) {
		if (phoneStateReceiver != null) {
			try {
				context.unregisterReceiver(phoneStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals("android.intent.action.SERVICE_STATE")) {
			// The cached code lets the outgoing-call branch decide without querying the radio at
			// call time.
			mServiceState = intent.getExtras().getInt("state");
		} else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			String number = intent.getStringExtra(android.content.Intent.EXTRA_PHONE_NUMBER);
			AppLogger.info(TAG, "call OUT:" + number);
			AppLogger.info(TAG, "service State:" + mServiceState);
			TelephonyManager telephonyManager = (TelephonyManager) RCSAppContext.getInstance().getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mServiceState == ServiceState.STATE_POWER_OFF || mServiceState == ServiceState.STATE_EMERGENCY_ONLY
					|| mServiceState == ServiceState.STATE_OUT_OF_SERVICE
					|| telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
					|| telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
				// 关机、无服务、仅紧急呼叫或无SIM卡时,都不拦截
				return;
			}

			// 只处理移动网络
			ConnectivityManager connectivitymanager = (ConnectivityManager) RCSAppContext.getInstance().getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络状态管理对像
			// With no active network this returns null and the call is ignored. A Wi-Fi connection
			// also leaves the call unreported.
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			if (networkinfo != null) {
				int NetWorkType = networkinfo.getType();
				if (NetWorkType == ConnectivityManager.TYPE_MOBILE) {
					if (mPhoneStateListener != null) {
						mPhoneStateListener.onOutgoingCall();
					}
					RCSAppContext.getInstance().getBroadcast().c("NOTIFY_PHONE_NEW_OUTGOING_CALL", 1048577);
					/** 设置电话状态为 呼出 */
					RCSAppContext.getInstance().setPhoneCallState(1);
				}
			}
		} else {
			// 监听电话状态变化
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The state is queried at delivery time, so the broadcast reports whatever
			// TelephonyManager holds now, not a value carried in the intent.
			int state = tm.getCallState();

			// There is no default branch, so an unknown state produces no callback, no broadcast
			// and no stored state.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// 无电话时(挂断)
				AppLogger.info(TAG, "incoming IDLE");
				if (mPhoneStateListener != null) {
					mPhoneStateListener.onIncomingIdle();
				}
				RCSAppContext.getInstance().getBroadcast().c("NOTIFY_PHONE_IDLE", 1048577);
				/** 设置电话状态为 空闲 */
				RCSAppContext.getInstance().setPhoneCallState(4);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 振铃(电话打入)
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// The number is used only in this log line, so a missing extra just logs null.
				AppLogger.info(TAG, "RINGING :" + incomingNumber);

				if (mPhoneStateListener != null) {
					mPhoneStateListener.onIncomingRing();
				}
				/** 发起电话振铃广播 */
				RCSAppContext.getInstance().getBroadcast().c("NOTIFY_PHONE_INCOMING_RINGING", 1048577);
				/** 设置电话状态为 振铃 */
				RCSAppContext.getInstance().setPhoneCallState(2);

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 摘机（拨打电话）
				AppLogger.info(TAG, "incoming OFFHOOK");
				if (mPhoneStateListener != null) {
					mPhoneStateListener.onIncomingOffHook();
				}
				/** 发起电话摘机广播 */
				RCSAppContext.getInstance().getBroadcast().c("NOTIFY_PHONE_OFFHOOK", 1048577);
				/** 设置电话状态为 摘机 */
				RCSAppContext.getInstance().setPhoneCallState(3);
				break;
			}
		}
	}

}
