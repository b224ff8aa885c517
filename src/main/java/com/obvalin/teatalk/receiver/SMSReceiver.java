/*
 * Checks each incoming SMS from the configured service number. When the body starts with more than
 * three digits, those leading digits are sent in a Bundle under "KEY" through RCSAppContext's
 * broadcast object. Every message in the delivery is parsed and its sender logged, whether or not
 * it matched.
 */
package com.obvalin.teatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.obvalin.teatalk.application.RCSAppContext;

import com.galvenex.xyzw.utils.AppLogger;

/**
 * 短信接收广播，截取注册时的短信验证码
 */
public class SMSReceiver extends BroadcastReceiver {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		//获取短信服务接收号码
		String smsNumber = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getSMSServerNumber();

		if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {

			Bundle bundle = intent.getExtras();

			// Each entry is one PDU, and each PDU is checked on its own, so a message split into
			// parts arrives as several entries.
			Object[] myOBJpdus = (Object[]) bundle.get("pdus");// 固定格式pdus，用来装载短信内容的字节数据
			SmsMessage[] messages = new SmsMessage[myOBJpdus.length];

			for (int i = 0; i < myOBJpdus.length; i++) {

				messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);

				//服务号码发来的短信，取开头连续的数字作为验证码，不超过3位则跳过
				if (messages[i].getOriginatingAddress().indexOf(smsNumber) >= 0) {
					String message = messages[i].getMessageBody();
					char[] messageChar = message.toCharArray();
					int number = 0;

					for (int j = 0; j < messageChar.length; j++) {
						// Counts leading digits, '0' through '9' as char codes 48 to 57. For
						// "123456 is your code" the count is 6 and the code is "123456". For "889
						// ok" the count is 3, so the message is skipped.
						if (messageChar[j] < 48 || messageChar[j] > 57) {
							break;
						}
						number++;
					}

					if (number <= 3) {
						continue;
					}

					message = message.substring(0, number);

					try {
						Bundle bundle1 = new Bundle();
						bundle1.putString("KEY", message);
						// Any exception from sending is swallowed, and the loop goes on to the
						// next PDU.
						RCSAppContext.getInstance().getBroadcast().d("NOTIFY_REGISTER_CODE", 1048581, bundle1);
					} catch (Exception e) {
					};
				}

				// 打印短信来源号码和位置
				AppLogger.error(this, messages[i].getOriginatingAddress() + " - " + messages[i].getIndexOnIcc());
			}
		}
	}
}
