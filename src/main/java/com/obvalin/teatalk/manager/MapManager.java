/*
 * Picks one location provider from the services declared in this app's own package and sends
 * current-location requests to it. init must run first: it finds services for the action
 * cake.map.module, creates each service class by reflection and stores the chosen one in the
 * static module field. getCurrentLocation and getModule both read that field.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.model.chat.RCSLocation;

import java.util.List;

public class MapManager {

	private static CakeLocationModule module = null;

	public static class PlaceInfo {
		public String title; // 标题
		public String snippet; // 片段
		public double latitude; // 纬度
		public double longitude; // 经度
		public String city; // 城市
	}
	
	public interface GetLocationCallback {
	    void onResult(RCSLocation location);
	}

	/**
	 * Uses the no-argument constructor. On any of the caught reflection failures it prints the
	 * stack trace and returns null, so init skips that entry.
	 */
	private static CakeLocationModule createModule(String className) {
		try {
			Object obj = Class.forName(className).newInstance();
			return (CakeLocationModule) obj;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void getCurrentLocation(Context context,
			GetLocationCallback callback) {
		// With no chosen provider, the callback is answered at once with a null location.
		if (module != null)
			module.getCurrentLocation(context,callback);
		else if (callback != null)
			callback.onResult(null);
	}
	
	public static CakeLocationModule getModule() {
		return module;
	}

	public static void init(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		Intent modIntent = new Intent("cake.map.module");
		List<ResolveInfo> list = pm.queryIntentServices(modIntent, 0);
		if (list != null) {

			CakeLocationModule defaultModule = null;
			for (int i = 0; i < list.size(); i++) {
				ResolveInfo ri = list.get(i);
				if (!packageName.equals(ri.serviceInfo.packageName))
					continue;

				CakeLocationModule mod = createModule(ri.serviceInfo.name);
				if (mod == null)
					continue;

				String name = mod.getModuleName(context);
				Trace.T("Map Name:" + name);

				if (mod.isDefaultModule()) {
					defaultModule = mod;
				}
				if (mod.isEnabled(context)) {
					module = mod;
					break;
				}
			}
			// The first enabled module ends the scan. Otherwise the last default module met is
			// used, e.g. A (default, disabled) and B (disabled) leave A. If no module is default,
			// module stays null and nothing is initialized.
			if (module == null)
				module = defaultModule;

			if (module != null)
				module.init(context);
		}
	}

	public interface CakeLocationModule {
		void init(Context context);

		String getModuleName(Context context);

		boolean isDefaultModule();

		boolean isEnabled(Context context);

		public void getCurrentLocation(Context context,
				GetLocationCallback callback);
	}
}
