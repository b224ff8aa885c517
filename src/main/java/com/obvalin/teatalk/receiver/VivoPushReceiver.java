/*
 * Receives push SDK callbacks and keeps the latest registration id in the static vivoToken, which
 * stays empty until onReceiveRegId runs. Pass-through messages are handed only to the base class.
 */
package com.obvalin.teatalk.receiver;

import android.content.Context;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.info.c_2;

/**
 * vivo推送接收器，保存注册得到的regId
 */

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

	private static final String TAG = "VivoPushReceiver";

	public static String vivoToken = "";

	@Override
	public void onReceiveRegId(Context context, String regId) {
		super.onReceiveRegId(context, regId);
		vivoToken = regId;
	}

	@Override
	public void onTransmissionMessage(Context context, c_2 message) {
		super.onTransmissionMessage(context, message);
	}


}
