/*
 * Handles callbacks from the push SDK's message receiver base class. Most callbacks only log.
 * onRegisterStatus keeps the push id in the static mzToken. onNotificationClicked clears the
 * notification, toasts any custom payload, and opens an activity whose class name is read from
 * shared preferences. onUpdateNotificationBuilder sets the notification's small icon.
 */
package com.obvalin.teatalk.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvalin.teatalk.utils.PushUtils;
import com.obvalin.teatalkavsdk.R;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.a;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MzPushReceiver extends MzPushMessageReceiver {
  private static final String TAG = "MzPushMessageReceiver";

  /**
   * Empty until a registration reports a push id; a later registration with an empty id keeps the
   * previous value.
   */
  public static String mzToken = "";
  
  /**
   * Posts to the main looper so the Toast is created on the main thread, whichever thread calls
   * print.
   */
  private void print(final Context context, final String info) {
    new Handler(context.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
      }
    });
  }

  @Override
  public void onMessage(Context context, String message, String platformExtra) {
    Log.i(TAG, "onMessage " + message + " platformExtra " + platformExtra);
  }

  @Override
  public void onNotificationArrived(Context context, MzPushMessage mPushMessage) {
    Log.i(TAG, "onNotificationArrived title " + mPushMessage.getTitle() + "content " + mPushMessage.getContent()
        + " selfDefineContentString " + mPushMessage.getSelfDefineContentString()
        + " notifyId " + mPushMessage.getNotifyId()); //消息到达
  }

  @Override
  public void onNotificationClicked(Context context, MzPushMessage mPushMessage) {
    Log.i(TAG, "onNotificationClicked title " + mPushMessage.getTitle() + "content " + mPushMessage.getContent()
        + " selfDefineContentString " + mPushMessage.getSelfDefineContentString()
        + " notifyId " + mPushMessage.getNotifyId()); //消息点击
    // 取消通知
    Log.e(TAG, "clear notifyId " + mPushMessage.getNotifyId());
    a.b(context, mPushMessage.getNotifyId());
	  
	  // Only a payload equal to "{}", ignoring case, counts as no custom content; anything else,
	  // including null, is toasted.
	  if (!"{}".equalsIgnoreCase(mPushMessage.getSelfDefineContentString())) {  //自定义消息点击
		  print(context," 点击自定义消息为：" + mPushMessage.getSelfDefineContentString());
	  } 
	  
	// MODE_MULTI_PROCESS reloads the file, so a class name written by another process of the app
	// is seen at click time.
	SharedPreferences pushSp = context.getSharedPreferences("abc_mi_config", Context.MODE_MULTI_PROCESS);
	String clazName = pushSp.getString("push_clazz_name", "");
	try {
		// With the default empty name, Class.forName throws ClassNotFoundException, which is
		// printed, and no activity opens.
		Class clz = Class.forName(clazName);
		Intent pushIntent = new Intent(context, clz);
		pushIntent.putExtra("bankabc_sdk_notify_param", PushUtils.abcPushToListValue("", "msgList", ""));
		// NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP reuses
		// an existing instance and removes the activities above it.
		pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(pushIntent);

	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
  }

  @Override
  public void onNotificationDeleted(Context context, MzPushMessage mPushMessage) {
    Log.i(TAG, "onNotificationDeleted title " + mPushMessage.getTitle() + "content " + mPushMessage.getContent()
        + " selfDefineContentString " + mPushMessage.getSelfDefineContentString()
        + " notifyId " + mPushMessage.getNotifyId()); //消息删除
  }

  @Override
  public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    Log.i(TAG, "onPushStatus " + pushSwitchStatus  + " " + context.getPackageName()); //检查通知栏和透传消息开关状态回调
  }

  @Override
  public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
	if(!TextUtils.isEmpty(registerStatus.getPushId())){
		mzToken = registerStatus.getPushId();
	}
    Log.i(TAG, "onRegisterStatus " + registerStatus + " " + context.getPackageName());
  }

  @Override
  public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    Log.i(TAG, "onSubTagsStatus " + subTagsStatus  + " " + context.getPackageName()); //订阅标签状态回调
  }

  @Override
  public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    Log.i(TAG, "onSubAliasStatus " + subAliasStatus  + " " + context.getPackageName());
  }

  @Override
  public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
	  Log.i(TAG, "onUnRegisterStatus " + unRegisterStatus  + " " + context.getPackageName());
  }

  @Override
  public void onUpdateNotificationBuilder(com.meizu.cloud.pushsdk.notification.a pushNotificationBuilder) { //设置通知栏样式
    Log.e(TAG, "onUpdateNotificationBuilder ");
    pushNotificationBuilder.f(R.drawable.mz_push_notification_small_icon);
  }
}
