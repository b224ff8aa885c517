package com.obvalin.teatalk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.receiver.MzPushReceiver;
import com.obvalin.teatalk.receiver.PushReceiver;
import com.obvalin.teatalk.receiver.VivoPushReceiver;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's push channel: Huawei, Meizu and vivo phones use their maker's push service, others
 * Xiaomi's (its app id and key are in the "abc_mi_config" preferences). Gives the token the IM server
 * pushes to, the alias it knows this user by, and the extra a push notification opens the app with.
 */
public class PushUtils {
	private static final String PREFS = "abc_mi_config";

	private static String maker() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
	}

	/** Registers with the push service; its token arrives at the receiver of that service. */
	public static void initPush(Context context) {
		String maker = maker();
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String appId = sp.getString("mi_app_id", "");
		String appKey = sp.getString("mi_app_key", "");
		if (maker.contains("huawei") || maker.contains("honor")) {
			com.huawei.android.pushagent.api.PushManager.requestToken(context);
		} else if (maker.contains("meizu")) {
			com.meizu.cloud.pushsdk.PushManager.register(context, appId, appKey);
		} else if (maker.contains("vivo")) {
			com.vivo.push.sdk.PushClient.getInstance(context).turnOnPush();
		} else {
			MiPushClient.registerPush(context, appId, appKey);
		}
		Trace.T(maker);
	}

	/** The token of this device's push service, "" before it is known. */
	public static String getPushToken(Context context) {
		String maker = maker();
		if (maker.contains("huawei") || maker.contains("honor")) {
			return PushReceiver.PUSHTOKEN == null ? "" : PushReceiver.PUSHTOKEN;
		} else if (maker.contains("meizu")) {
			return MzPushReceiver.mzToken;
		} else if (maker.contains("vivo")) {
			return VivoPushReceiver.vivoToken;
		}
		return MiPushClient.getRegId(context);
	}

	/** Xiaomi's push addresses users by alias: the IM user id. */
	public static void setAlias(Context context, long userId) {
		MiPushClient.setAlias(context, String.valueOf(userId), null);
	}

	/** The extra of an intent opened from a push: which page (e.g. "msgList") with its id and parameter. */
	public static String abcPushToListValue(String id, String page, String param) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("page", page);
			json.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
