/*
 * Manages a count-bearing notification, chosen by the NOTIFICATION_TYPE extra. The show and update
 * types record the "total_count" extra, and update re-posts by cancelling and then showing.
 * Go-back and cancel both call cancleNotification. It uses id 2, while the chatting receiver uses
 * id 1.
 */
package com.obvalin.teatalk.receiver.avchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;

import com.galvenex.xyzw.utils.AppLogger;

public class AudioVideoUnreadNotificationReceiver extends BroadcastReceiver {
	public static final int AUDIO_VIDEO_NOTIFICATION_ID = 2;
	public static final String REQUEST_TYPE = "request_type";
	public static final String CALL_TYPE = "call_type";
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final int TYPE_SHOW_NOTIFICATION = 20;
	public static final int TYPE_CANCLE_NOTIFICATION = 21;
	public static final int TYPE_GO_BACK = 22;
	public static final int TYPE_UPDATE_NOTIFICATION = 23;
	
	 

	private Context mContext;
	/**
	 * Set from "total_count", or -1 when that extra is missing.
	 */
	private int mUnreadCount;
	private boolean isCancled ;
	
	private int mRequestCode = 0 ;
	
	/**
	 * Unlike the chatting receiver, this builds an activity PendingIntent, so the action must
	 * resolve to an activity. The counter gives each PendingIntent its own request code.
	 */
	private PendingIntent getPendingIntent(String action,int type,Bundle bundle)
	{
		Intent intent = new Intent(action) ;
		intent.putExtra("session_data", bundle) ;
		intent.putExtra(NOTIFICATION_TYPE, type) ;
		return PendingIntent.getActivity(mContext, mRequestCode ++, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) ;
	}
	
	private void showNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	private void updateNotification()
	{
		// Updates are ignored once the notification is cancelled. Because cancleNotification sets
		// the flag, the cancel-then-show below leaves isCancled true, so only the first update on
		// an instance runs.
		if(isCancled){
			return ;
		}
		cancleNotification();
		showNotification();
	}
	
	public void cancleNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		
		// While RCSAppContext reports a phone call in progress, the notification stays posted, yet
		// the flag below is still set.
		if(!RCSAppContext.getInstance().isInPhoneCall() && !isCancled){
			mNotificationManager.cancel(AUDIO_VIDEO_NOTIFICATION_ID) ;
			AppLogger.debug("rtm", "BaseAudioVideoActivity >> AudioVideoUnreadNotificationReceiver cancleNotification >> ");
		}
		isCancled = true ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context ;
		// -1 matches no case, so an intent without this extra is ignored.
		int noticeType = intent.getIntExtra(NOTIFICATION_TYPE, -1);
		
		switch (noticeType)
		{
			case TYPE_SHOW_NOTIFICATION:
				
				mUnreadCount = intent.getIntExtra("total_count", -1) ;
				showNotification() ;
				
				break ;
				
			case TYPE_UPDATE_NOTIFICATION:
				
				mUnreadCount = intent.getIntExtra("total_count", -1) ;
				updateNotification() ;
				
				break ;
				
			case TYPE_GO_BACK:
				
				cancleNotification() ;	
				
				break ;
				
			case TYPE_CANCLE_NOTIFICATION:
				
				cancleNotification() ;
				
				break ;
		}
		
	}

}
