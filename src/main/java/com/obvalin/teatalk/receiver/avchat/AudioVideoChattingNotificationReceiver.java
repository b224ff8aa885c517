/*
 * Dispatches notification-action broadcasts by the integer NOTIFICATION_TYPE extra. Show types
 * store the "session_data" bundle in a static field. Go-back, cancel and hang-up types clear the
 * call notification through cancelNotification. The hang-up types then end the matching session
 * through RCSAppContext's managers, and for VoIP and conference calls the "conf_is_holdon" flag
 * chooses between a direct hang-up and a UI broadcast. getPendingIntent builds broadcast intents
 * that carry a type and a bundle back to a receiver.
 */
package com.obvalin.teatalk.receiver.avchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.webrtc.AvSession;

import com.galvenex.xyzw.utils.AppLogger;

public class AudioVideoChattingNotificationReceiver extends BroadcastReceiver {
	/**
	 * Shared by the cancel calls; posting a second notification with the same id replaces the
	 * first.
	 */
	public static final int AUDIO_VIDEO_NOTIFICATION_ID = 1;
	public static final String CHAT_TYPE = "chat_type";
	public static final String CALL_TYPE = "call_type";
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final int TYPE_SHOW_NOTIFICATION = 0;
	public static final int TYPE_CANCEL_NOTIFICATION = 1;
	public static final int TYPE_HANG_UP = 2;
	public static final int TYPE_GO_BACK = 3;
	public static final int TYPE_UPDATE = 4;
	public static final int TYPE_CONF_GO_BACK = 6;
	public static final int TYPE_CONF_HANG_UP = 7;  
	public static final int TYPE_SHOW_CONF_NOTIFICATION = 5;
	public static final int TYPE_SHOW_VOIP_NOTIFICATION = 8;  
	
	public static final int TYPE_VOIP_GO_BACK = 9;  
	public static final int TYPE_VOIP_HANG_UP = 10; 
	
	/**
	 * Static, unlike the instance fields below, so every instance of this receiver shares these
	 * two.
	 */
	private static Notification mNotification;
	private static Bundle mBundle;
	private Context mContext;
	private int mCurrentCallType;
	/**
	 * Starts false. Once cancelNotification sets it, later cancels on the same instance skip
	 * NotificationManager.cancel but still clear the static fields.
	 */
	private boolean iscanceled ;

	/**
	 * Incremented for each PendingIntent so every one gets its own request code. With
	 * FLAG_UPDATE_CURRENT, a matching code and intent would share one PendingIntent, and the newer
	 * extras would overwrite the older ones.
	 */
	private int mRequestCode = 0;
	
	private PendingIntent getPendingIntent(String action, int type,
			Bundle bundle) {
		Intent intent = new Intent(action);
		intent.putExtra("session_data", bundle);
		intent.putExtra(NOTIFICATION_TYPE, type);
		return PendingIntent.getBroadcast(mContext, mRequestCode++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void showConfNotification(Bundle bundle) {
		AppLogger.info("zdtest0830", "in receiver ...showConfNotification..");
		

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);
		boolean needHangUp = bundle.getBoolean("conf_is_show_hangup");
	}

	private void showVoipNotification(Bundle bundle) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);
		boolean needHangUp = bundle.getBoolean("conf_is_show_hangup");
	}
	
	private void showNotification(Bundle bundle) {

		// Returns early when the current AV session is not busy, so a notification is never built
		// for an idle call.
		if(!RCSAppContext.getInstance().getRtmManager().isCurAvSessionBusy()){
			return ;
		}
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);
	}

	private void updateNotification(Bundle bundle) {
	}

	public void cancelNotification() {

		
		NotificationManager mNotificationManager = (NotificationManager) mContext
		.getSystemService(mContext.NOTIFICATION_SERVICE);
		

		if (!iscanceled) {
			mNotificationManager.cancel(AUDIO_VIDEO_NOTIFICATION_ID);
			AppLogger.debug("rtm", "AudioVideoChattingNotificationReceiver cancelNotification >> ");
		}

		mNotification = null;
		mBundle = null;
		iscanceled = true;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// -1 matches no case, so an intent without this extra does nothing.
		int type = intent.getIntExtra(NOTIFICATION_TYPE, -1);
			switch (type) {
			case TYPE_SHOW_NOTIFICATION:
				mCurrentCallType = intent.getIntExtra(CALL_TYPE, -1);
				mBundle = intent.getBundleExtra("session_data");
				showNotification(mBundle);
				break;
			case TYPE_SHOW_VOIP_NOTIFICATION:
				mBundle = intent.getBundleExtra("session_data");
				showVoipNotification(mBundle);
				break;
				
			case TYPE_SHOW_CONF_NOTIFICATION:
				AppLogger.info("zdtest0830", "in receiver ...TYPE_SHOW_CONF_NOTIFICATION..");
				mBundle = intent.getBundleExtra("session_data");
				showConfNotification(mBundle);
				break;
			case TYPE_CANCEL_NOTIFICATION:
				cancelNotification();
				break;
			
			case TYPE_VOIP_GO_BACK:
				cancelNotification();
	      		break;
			case TYPE_CONF_GO_BACK:
				cancelNotification();
				break;
			case TYPE_VOIP_HANG_UP:
				cancelNotification();
				try{
					// Any failure here, such as a missing session_data bundle, is printed; the
					// notification has already been cancelled by then.
					Bundle viopSessionData = intent.getBundleExtra("session_data");
					String number = viopSessionData.getString("MOBILE_PHONE");
					boolean  holing = viopSessionData.getBoolean("conf_is_holdon");
					// When the call is not on hold, the hang-up goes straight to the manager with
					// the phone number; otherwise only a UI broadcast is sent.
					if(!holing){
						RCSAppContext.getInstance().getRtmManagerEUT().hangUpByNotificationVOIP(number);
					}else{
						RCSAppContext.getInstance().getBroadcast().c("NOTIFY_UI_CONF_HANGUP_BY_NOTIFICATION",1048581);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case TYPE_CONF_HANG_UP:
				cancelNotification();
				try {
					Bundle confSessionData = intent.getBundleExtra("session_data");
					long conf_id = confSessionData.getLong("conf_id");
					boolean  holing = confSessionData.getBoolean("conf_is_holdon");
					if(!holing){
						RCSAppContext.getInstance().getRtmManagerEUT().hangUpByNotification(conf_id);
					}else{
						RCSAppContext.getInstance().getBroadcast().c("NOTIFY_UI_CONF_HANGUP_BY_NOTIFICATION",1048581);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_HANG_UP:

				cancelNotification();

				try { 
					Bundle sessionData = intent.getBundleExtra("session_data");
					String sessionKey = sessionData.getString("KEY");
					AvSession session = RCSAppContext.getInstance().getRtmManager().getAvSessionByKey(sessionKey);
					// The UI hang-up broadcast goes out only when the session being ended is the
					// current one. Release by key then runs whether or not a session was found.
					if (session != null){
						if(session.equals(RCSAppContext.getInstance().getRtmManager().getCurrentAvSession())){
							RCSAppContext.getInstance().getBroadcast().c("NOTIFY_AV_UI_HANG_UP",1048577);
						}
					}
					RCSAppContext.getInstance().getRtmManager().hangUpAndRelease(sessionKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_GO_BACK:
				cancelNotification();
				break;
			case TYPE_UPDATE:
				// An update needs a stored notification, or it is dropped. A negative or missing
				// CALL_TYPE is also ignored.
				if (mNotification == null) {
					return;
				}
				int tempType = intent.getIntExtra(CALL_TYPE, -1);
				if (tempType >= 0) {
					mCurrentCallType = tempType;
					// The new call type is written into the shared static bundle, so later readers
					// of mBundle see it too.
					mBundle.remove("call_av_type");
					mBundle.putInt("call_av_type", mCurrentCallType);
					updateNotification(mBundle);
				}
			}
		
	}
}
