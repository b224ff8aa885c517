/*
 * Handles push-agent callbacks. onToken keeps the delivered token in the static PUSHTOKEN for
 * other code to read. onEvent reacts to a tapped notification by starting the activity whose class
 * name was saved in shared preferences. onPushMsg does not consume pass-through messages.
 */
package com.obvalin.teatalk.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.utils.PushUtils;
import com.huawei.android.pushagent.api.PushEventReceiver;

/**
 * @Title: com.obvalin.teatalk.receiver.PushReceiver
 * @Description: PushReceiver onPushMsg()用于接收透传消息，onEvent()用于接收通知栏消息点击事件
 */

public class PushReceiver extends PushEventReceiver {

	/**
	 * Null until onToken first runs, then overwritten by each new token.
	 */
	public static String PUSHTOKEN;
	
	@Override
	public void onEvent(Context context, com.huawei.android.pushagent.PushReceiver.Event event, Bundle bundle) {
		super.onEvent(context, event, bundle);
		if (com.huawei.android.pushagent.PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
			// MODE_MULTI_PROCESS lets this read see values written by another process of the app.
			SharedPreferences sharedPreferences = context.getSharedPreferences("abc_mi_config", Context.MODE_MULTI_PROCESS);
			String pushCallbackClazz = sharedPreferences.getString("push_clazz_name", "");

			Class callbackIntent = null;
			try {
				// An empty or unknown class name throws ClassNotFoundException, which is printed;
				// the tap then opens nothing.
				callbackIntent = Class.forName(pushCallbackClazz);
				Intent intent = new Intent(context, callbackIntent);
				intent.putExtra("bankabc_sdk_notify_param", PushUtils.abcPushToListValue("","msgList",""));
				// NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
				// brings an existing instance of the target forward instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onToken(Context context, String token, Bundle bundle) {
		PUSHTOKEN = token;
		Trace.T("kai huawei：" + PUSHTOKEN);
	};

	@Override
	public boolean onPushMsg(Context context, byte[] message, Bundle bundle) {
		return false;
	};
}
