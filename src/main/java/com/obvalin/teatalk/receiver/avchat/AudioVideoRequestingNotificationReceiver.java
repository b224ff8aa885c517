package com.obvalin.teatalk.receiver.avchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.NetworkState;

import com.galvenex.xyzw.utils.AppLogger;

/**
 * Handles actions on the incoming-call request notification: accept, refuse, go back and update.
 */
public class AudioVideoRequestingNotificationReceiver extends BroadcastReceiver {
	/**
	 * Same ID as the chatting notification; cancelling either one removes the other.
	 */
	public static final int AUDIO_VIDEO_NOTIFICATION_ID = 1;
	public static final String REQUEST_TYPE = "request_type";
	public static final String CALL_TYPE = "call_type";
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final int TYPE_SHOW_NOTIFICATION = 0;
	public static final int TYPE_CANCEL_NOTIFICATION = 1;
	public static final int TYPE_ACCEPT = 2;
	public static final int TYPE_REFUSE = 3;
	public static final int TYPE_GO_BACK = 4;
	public static final int TYPE_UPDATE_NOTIFICATION = 5;

	private Context mContext;
	private int mCurrentCallType;
	/**
	 * Starts true. While it stays true, cancelNotification skips stopPlay and the system cancel,
	 * and updateNotification returns early.
	 */
	private boolean iscanceld = true;

	private int mRequestCode = 0;

	private PendingIntent getPendingIntent(String action, int type,
			Bundle bundle) {
		Intent intent = new Intent(action);
		intent.putExtra("session_data", bundle);
		intent.putExtra(NOTIFICATION_TYPE, type);
		return PendingIntent.getBroadcast(mContext, mRequestCode++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void showNotification(Bundle bundle) {
	}

	private void updateNotification(Bundle bundle) {
		if (iscanceld) {
			return;
		}

		// Update is cancel-then-show, so it also calls stopPlay.
		cancelNotification();
		showNotification(bundle);
	}

	public void cancelNotification() {

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);

		// stopPlay runs before the notification is removed, and only when the app context and
		// manager exist.
		if (!iscanceld) {
			if (RCSAppContext.getInstance() != null
					&& RCSAppContext.getInstance().getRtmManager() != null) {
				AppLogger.debug("RtmManager", "----------stopPlay Fff--");
				RCSAppContext.getInstance().getRtmManager().stopPlay();
			}
			mNotificationManager.cancel(AUDIO_VIDEO_NOTIFICATION_ID);
			AppLogger.debug("rtm", "AudioVideoRequestingNotificationReceiver cancelNotification >> ");
		}
		iscanceld = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		int type = intent
				.getIntExtra(NOTIFICATION_TYPE, -1);
		
		switch (type) {
		case TYPE_SHOW_NOTIFICATION:
			mCurrentCallType = intent.getIntExtra(CALL_TYPE, -1);
			Bundle bundle = intent.getBundleExtra("session_data");
				showNotification(bundle);
			break;
		case TYPE_CANCEL_NOTIFICATION:
			cancelNotification();
			break;
		case TYPE_ACCEPT:
			// The notification is cancelled even when the network is down; in that case the call
			// is not answered.
			cancelNotification();
			if(!NetworkState.isNetworkAvailable(context)){
				return;
			}
			Bundle sessionData = intent
					.getBundleExtra("session_data");
			String sessionKey = sessionData.getString("KEY");
			long user_id = sessionData.getLong("user_id");
			if(RCSAppContext.getInstance().getRtmManager() != null){
				String mobilePhone = sessionData.getString("MOBILE_PHONE");
				RCSAppContext.getInstance().getRtmManager().answer(sessionKey,user_id,mobilePhone);
			}
			break;
		case TYPE_REFUSE:
			cancelNotification();
			try {
				Bundle resBundle = intent
						.getBundleExtra("session_data");

				String key = resBundle.getString("KEY");
				// With an empty key, nothing is refused and no UI broadcast is sent. Any exception
				// is swallowed.
				if (!TextUtils.isEmpty(key)) {
					if(RCSAppContext.getInstance().getRtmManager() != null){
						RCSAppContext.getInstance().getRtmManager().refuse(key);
					}
					RCSAppContext.getInstance().getBroadcast()
							.c("NOTIFY_AV_UI_REFUSE",
									1048577);
				}
			} catch (Exception e) {
			}

			break;
		case TYPE_GO_BACK:
			cancelNotification();
			break;
		case TYPE_UPDATE_NOTIFICATION:
			mCurrentCallType = intent.getIntExtra(CALL_TYPE, -1);
			Bundle seesionData = intent
					.getBundleExtra("session_data");
			updateNotification(seesionData);
			break;
		}

	}
}
