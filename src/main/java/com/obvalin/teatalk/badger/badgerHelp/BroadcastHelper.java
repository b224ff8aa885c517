/*
 * Checks whether any installed broadcast receiver matches an intent before it is sent.
 */
package com.obvalin.teatalk.badger.badgerHelp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 主要实现对广播好不好用的检测
 *
 */
public class BroadcastHelper {

	/**
	 * 检测该广播在系统里面有没有被响应
	 */
	public static boolean canResolveBroadcast(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
				intent, 0);
		// A null or empty receiver list both mean no one would receive it; flags 0 adds no extra
		// filtering.
		return receivers != null && receivers.size() > 0;
	}

}
