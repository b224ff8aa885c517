/*
 * Tracks the current network type and connection state behind synchronized accessors, and adds
 * static helpers that query ConnectivityManager directly. When setNetworkState changes the state,
 * notifyData schedules a broadcast on the main looper after 100 ms. The broadcast goes both to the
 * CoreContext broadcast and to CoreService. Rescheduling on every change collapses a burst of
 * changes into one notification carrying the latest state.
 */
package com.obvalin.teatalk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;

public class NetworkState {
	public final static String TAG = "NetworkState";
	public static final byte NETWORK_TYPE_NULL = 0;
	public static final byte NETWORK_TYPE_GPRS = 1;
	public static final byte NETWORK_TYPE_WIFI = 2;

	public static final byte NETWORK_STATE_BAD = -1;
	public static final byte NETWORK_STATE_CONNECTED = 2;
	public static final byte NETWORK_STATE_CONNECTING = 1;
	public static final byte NETWORK_STATE_UNCONNECT = 0;

	/**
	 * True if any network reports CONNECTED; false when the service or its list is null.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Assumes the manager and the Wi-Fi network info are both non-null.
	 */
	public static boolean isNetworkTypeWiFi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
	}

	private byte _type;
	private byte _state;

	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reads _state when it runs, not when it was posted, so it sends the state current at firing
	 * time.
	 */
	private Runnable updataRunnable = new Runnable() {
		@Override
		public void run() {
			AppLogger.log(TAG, "Network state : " + _state);
			Bundle bundle = new Bundle();
			bundle.putByte("network_state", _state);
			CoreContext.getInstance().getBroadcast().send("NOTIFY_NETWORK_CHANGED", 1048577, bundle);
			CoreService.sendToMain("NOTIFY_NETWORK_CHANGED", 1048577, bundle);
		}
	};

	public NetworkState() {
		_type = NETWORK_TYPE_NULL;
		_state = NETWORK_STATE_UNCONNECT;
	}

	public synchronized byte getNetworkState() {
		return _state;
	}

	public synchronized int getNetworkType() {
		return _type;
	}

	private static final String[] networkTypeArray = new String[]{"null", "gprs", "wifi"};

	/**
	 * Indexes by _type, so only 0 to 2 are valid; any other type throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getNetworkTypeString() {
		return networkTypeArray[_type];
	}

	public synchronized boolean isNetworkBad() {
		return _state == NETWORK_STATE_BAD;
	}

	public synchronized boolean isNetworkConnected() {
		return _state == NETWORK_STATE_CONNECTED;
	}

	public synchronized boolean isNetworkConnecting() {
		return _state == NETWORK_STATE_CONNECTING;
	}

	public synchronized boolean isNetworkUnconnect() {
		return _state == NETWORK_STATE_UNCONNECT;
	}

	/**
	 * Removing first restarts the delay; three changes within 100 ms produce one broadcast.
	 */
	public void notifyData() {
		handler.removeCallbacks(updataRunnable);
		handler.postDelayed(updataRunnable, 100l);
	}

	public void setNetworkState(byte state) {
		setNetworkState(state, true);
	}

	public synchronized void setNetworkType(byte type) {
		this._type = type;
	}

	// notify: when true and the state differs from the previous one, notify data
	public synchronized void setNetworkState(byte state, boolean notify) {
		// Setting the same state again posts nothing, e.g. CONNECTED followed by CONNECTED.
		boolean diff = this._state != state;
		this._state = state;
		if (notify && diff) {
			notifyData();
		}
	}
}
