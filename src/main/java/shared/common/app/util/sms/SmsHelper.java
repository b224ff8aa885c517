package shared.common.app.util.sms;

import android.content.Context;

import com.obvalin.teatalkavsdk.R;

import app.ui.toast.ToastUtil;

/** Notices about the free SMS that group messages are sent as. */
public class SmsHelper {

	/** Tells the user the free SMS of today are used up, so the message to group groupId went as IM only. */
	public static void notifyQuotaExhausted(Context context, String groupId) {
		ToastUtil.showToastRes(context, R.string.im_sms_quota_exhausted);
	}
}
