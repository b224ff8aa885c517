/*
 * Reports whether an active network is available, keeping the ConnectivityManager from the
 * application context in a static field after the first call.
 */
package com.android.api.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private static ConnectivityManager connectivityManager = null;

	/**
	 * 获取网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
		}
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network, so the answer is false.
			return (info != null && info.isAvailable());
		} else {
			return false;
		}
	}
}
