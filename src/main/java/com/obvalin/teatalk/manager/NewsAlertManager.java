package com.obvalin.teatalk.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.enterprise.addin.conference.MeetingNotificationPacker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.obvalin.teatalk.core.MessageUtil;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.BillNotify;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalk.utils.PushUtils;
import com.obvalin.teatalkavsdk.IDNumberPairCore;
import com.obvalin.teatalkavsdk.ISDKMessageNotificationCenter;
import com.obvalin.teatalkavsdk.ISDKNotificationContext;
import com.obvalin.teatalkavsdk.SDKProfile;

import chat.bill.notify.parser.BillNotifyParser;
import lib.core.app.util.process.ProcessUtils;
import core.common.app.util.time.TimeUtils;

import ext.notify.compat.app.NotifyCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAlertManager implements ISDKMessageNotificationCenter{

	private Organize																mOrganize;
	private RCSGroup																mGroup;
	private boolean																	isContentTips;
	private NotificationManager														mNotificationManager;
	private static final int														NOTIFICATION_ID			= 11255809;
	private final String															NOTIFY_TITLE_CONTENT_SPLIT_MARK="--&--";															// 标题分隔符 

	private InformManager															mInformManager;
	private Notification															mNotification;
	private boolean																	isMainProcessInFront		= false;																	// 主进程在前台
	private boolean																	isNotifyAlert				= false;																	// 消息提示
	private int																		mUnreadCount;
	private MessageBase																mMessage;
	private int																		mSessionType;
	private HashMap<String, Integer>												mUnreadSessionTypeMap	= new HashMap<String, Integer>();									// 会话类型
	private HashMap<String, Integer>												mUnreadSessionCountMap	= new HashMap<String, Integer>();									// 会话未读数
	private HandlerThread															mHandelrtTread			= new HandlerThread("messageNotify");
	private ArrayList<MessageBase>													mUnreadMessageList		= new ArrayList<MessageBase>();

	private NotifyCompat.Builder													builder;

	public Handler																	mHandelr;
	private int																		time					= 500;

	public NewsAlertManager() {
		super();
		Context context = CoreContext.getInstance().getContext();
		UserSetting userSetting = CoreContext.getInstance().getSettingManager().getUserSetting();

		mHandelrtTread.start();														// 通知线程
		mHandelr = new Handler(mHandelrtTread.getLooper());
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		isMainProcessInFront = isMainProcessInFront();

		Trace.T("isMainProcessInFront " + isMainProcessInFront);
		mInformManager = getInformManager(context, userSetting);
		mNotification = new Notification();

		if (!isMainProcessInFront) {
			isNotifyAlert = userSetting.isNotifyAlert();
			mUnreadCount = userSetting.getSessionUnreadCount();
		}

	}

	private String getImgTextMsgContext(MessageBase base) {
		MessageImageText text = (MessageImageText) base;
		List<ImageTextEntity> list = text.getList();
		for (ImageTextEntity messageBase : list) {
			if (messageBase.getModel() == 1) {
				return messageBase.getDescription();
			} else if (messageBase.getModel() == 2) {
				return messageBase.getDescription();
			}
		}
		return "";
	}

	private String getImgTextMsgTitle(MessageBase base) {
		MessageImageText text = (MessageImageText) base;
		List<ImageTextEntity> list = text.getList();
		for (ImageTextEntity messageBase : list) {
			if (messageBase.getModel() == 1) {
				return messageBase.getTitle();
			} else if (messageBase.getModel() == 2) {
				return messageBase.getTitle();
			}
		}
		return "";
	}

	private String getNotifyName(MessageBase mMessage) {

		StringBuilder builder = new StringBuilder();
		if (mMessage.getType() != 50 && mMessage.getType() != 51) {
			// 会话用户信息
			CharSequence txt = null;
			long fromId = mMessage.getFrom();
			if (GroupBroker.isValidUserId(fromId)) {
				if (SDKProfile.inst().isMobileNumberOnly()) {
					txt = IDNumberPairCore.inst().get_number_by_id(fromId);
				} else {
					TContact contact = RCSContactDataDAO.getSingleDataByUserId(null, mMessage.getFrom());
					if (contact != null)
						txt = contact.getDisplayName();
				}

				Trace.T("error " + fromId);

				builder.append(TextUtils.isEmpty(txt) ? Long.toString(fromId) : txt);
			}

			// 群名片信息
			if (GroupBroker.isGroupId(mMessage.getTo())) {
				long groupId = mMessage.getTo();

				RCSGroup cursor = GroupDAO.getGroup(CoreContext.getInstance().getContext().getContentResolver(), groupId);

				if (cursor != null) {
					mSessionType = 2;
					builder.append("@" + cursor.groupName);
				} else {
					Organize organize = OrganizeDAO.getOrganize(CoreContext.getInstance().getContext().getContentResolver(), groupId);
					if (organize != null) {
						mSessionType = 8;
						builder.append("@" + organize.groupName);
					}
				}

			}
		}

		this.mMessage = mMessage;
		switch (mMessage.getType()) {
			case 0:
				builder.append("新消息");
				break;
			case 14:
				builder.append("新消息");
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 20:

				builder.append("[");
				builder.append(MessageUtil.getTypeStr(CoreContext.getInstance().getContext(), CoreContext.getInstance()
						.mResouceMessage.mBuilder, mMessage.getType()));

				builder.append("]");
				break;
			case 50:
				builder.append(SmileyManager.getInstance().getSmileyCharSequenceWithToken(mMessage.getContent()));
				break;

			case 17:
				builder.append("[");
				builder.append(MessageUtil.getTypeStr(CoreContext.getInstance().getContext(), CoreContext.getInstance().mResouceMessage.mBuilder,
						mMessage.getType()));

				builder.append("]");
				break;

			case 55:
				builder.append(SmileyManager.getInstance().getSmileyCharSequenceWithToken(mMessage.getContent()));
				break;

			case 56:
				MessageMultiple message = (MessageMultiple)mMessage; 
				if(message.getShareType() == 1){
					builder.append("[文件]"+message.getTitle());
				}else{
					builder.append("[链接]"+message.getTitle());
				}
				break;
			case 51:
				MeetingNotificationPacker packer = new MeetingNotificationPacker(mMessage.getContent());
				builder.append(packer.buildNotificationTips(CoreContext.getInstance().getContext()));
				break;
			case 16:
				if (!TextUtils.isEmpty(mMessage.getContent())) {

					try {
						JSONObject json = new JSONObject(mMessage.getContent());

						String type = json.getString("type");
						if (type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4") || type.equals("5") || type.equals("6") || type.equals("7")) {

							builder.append("新消息");

						} else if (type.equals("9")) {
							builder.append(json.getString("title"));// 标题
						} else {// 其他类型
							builder.append("新消息");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						builder.append("新消息");
					}
				}
				break;
			case 57:
				BillNotify notify = BillNotifyParser.parse(mMessage.getContent());
				if (notify != null) {
					builder.append(notify.getDescription());
				}
				break;
			case 58:
				builder.append("[");
				builder.append(MessageUtil.getTypeStr(CoreContext.getInstance().getContext(), CoreContext.getInstance().mResouceMessage.mBuilder,
						mMessage.getType()));

				builder.append("]");
				break;
			default:
				break;
		}
		if (mNotification.tickerText != null && builder.toString().equals(mNotification.tickerText.toString())) {
			builder.append(" ");
		}

		return builder.toString();

	}

	private Intent getIntent() {
		Intent intent;

		if ((CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName != null) && (CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName.length() > 0)) {

			String packageName = CoreContext.getInstance().getContext().getPackageName();
			if (SDKProfile.inst().isShouJiYinHang()) {
				intent = new Intent();

				try {
					intent.setClass(CoreContext.getInstance().getContext(),
							Class.forName(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				intent = new Intent();
				if (SDKProfile.inst().isV6()) {
					intent.setComponent(new ComponentName(packageName, CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName));
				} else {
					intent.setComponent(new ComponentName(packageName, packageName + "." + CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName));
				}
			}

		} else {
			intent = new Intent();
			intent.setAction(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchIntentFilter);
		}

		intent.putExtra("bankabc_sdk_notify_param", PushUtils.abcPushToListValue("", "msgList", ""));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		return intent;
	}

	/**
	 * 获取启动Intent
	 */
	public Intent getVOIPIntent() {
		Intent intent;

		intent = new Intent();
		intent.setAction(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchIntentFilter);
		intent.putExtra("type", "NOTIFICATION_TYPE_VOIP");

		return intent;
	}

	private PendingIntent getPendingIntent(long lastFromId) {
		String suffix = String.valueOf(lastFromId);
		if (lastFromId > 0) {
			if (mUnreadSessionTypeMap.containsKey(suffix)) {
				mUnreadSessionTypeMap.remove(suffix);
			}
		} else if (lastFromId < 0) {// 处理从新消息到达产生的resumesession
			switch (mSessionType) {
				case 0:
					suffix = String.valueOf(mMessage.getFrom());
					break;
				case 2:
					suffix = String.valueOf(mMessage.getTo());
					break;
				default:
					suffix = "";
					break;
			}
			if (!mUnreadSessionTypeMap.containsKey(suffix)) {
				mUnreadSessionTypeMap.put(suffix, mSessionType);
			}
		}

		Intent intent = getIntent();
		return PendingIntent.getActivity(CoreContext.getInstance().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static boolean isMainProcessInFront() {
		boolean isMainProInFront = false;

		Context context = CoreContext.getInstance().getContext();
		String packageName = CoreContext.getInstance().mCoreDispatcher.getClientProcessName();

		isMainProInFront = packageName == null ? false : ProcessUtils.isProcessRunning(context, packageName);

		Trace.T("" + isMainProInFront);

		return isMainProInFront;
	}

	@Override
	public synchronized void notify(MessageBase msg, int sessionType) {
		Trace.T(isMainProcessInFront + " " + msg.getFrom());
		if (!isMainProcessInFront && msg.getDirection() == 1) {
			mSessionType = sessionType;
			mMessage = msg;
			mUnreadMessageList.add(mMessage);
			mUnreadCount += 1;
			long lastFromId = 0;

			switch (sessionType) {
				case 0:
					lastFromId = msg.getFrom();
					isContentTips = true;
					break;
				case 2:
					lastFromId = msg.getTo();
					mGroup = GroupDAO.getGroup(CoreContext.getInstance().getContext().getContentResolver(), lastFromId);
					mOrganize = OrganizeDAO.getOrganize(CoreContext.getInstance().getContext().getContentResolver(), lastFromId);
					if (mGroup != null && mGroup.msgType == 2) {
						isContentTips = false;
					} else if (mOrganize != null && mOrganize.msgType == 2) {
						isContentTips = false;
					} else {
						isContentTips = true;
					}
					break;
				case 8:
					lastFromId = msg.getTo();
					mOrganize = OrganizeDAO.getOrganize(CoreContext.getInstance().getContext().getContentResolver(), lastFromId);
					if (mOrganize != null && mOrganize.msgType == 2) {
						isContentTips = false;
					} else {
						isContentTips = true;
					}
					break;
				case 4:
					lastFromId = msg.getFrom();
					isContentTips = true;
					break;
				case 6:
					lastFromId = msg.getFrom();
					isContentTips = true;
					break;
				case 7:
					lastFromId = msg.getFrom();
					isContentTips = true;
					break;
				case 9:
					lastFromId = 21001;
					break;
				default:
					break;
			}

			setTip(isContentTips);

			isNotifyAlert = isContentTips;

			if (lastFromId > 0) {
				String fromId = String.valueOf(lastFromId);
				if (!mUnreadSessionTypeMap.containsKey(fromId)) {
					mUnreadSessionTypeMap.put(fromId, sessionType);
				}
				if (mUnreadSessionCountMap.containsKey(fromId)) {
					int count = mUnreadSessionCountMap.get(fromId).intValue();
					mUnreadSessionCountMap.put(fromId, count + 1);
				} else {
					mUnreadSessionCountMap.put(fromId, 1);
				}

			}
			mHandelr.removeCallbacks(mNewsAlertRunnable);
			mHandelr.postDelayed(mNewsAlertRunnable, time);

		}

	}

	private Runnable	mNewsAlertRunnable	= new Runnable() {
												public void run() {
													if (isNotifyAlert) {
														updateNotification();
													}

													Context context = CoreContext.getInstance().getContext();
													Intent logIntent = new Intent("com.obvalin.teatalk.ui.notify");
													logIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
													logIntent.putExtra("type", 1048576);
													context.sendBroadcast(logIntent);

													delayInform();

												}
											};
	private Runnable	mInformRunnable		= new Runnable() {
												public void run() {
													mLastInformTm = System.currentTimeMillis();
													mInformManager.inform();
												}
											};

	private void updateNotification() {
		messagePervireNotification(getPendingIntent(-1), true);
	}

	public void setTip(boolean isTip) {
		mInformManager.setTip(isTip);

	}

	@Override
	public void reloadMsgSetting() {
		mInformManager.reloadSetting();

	}

	public static class InformManager {
		protected InformManager(Context context, UserSetting userSetting) {
			ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mUserSetting = userSetting;
			mDNDStart = userSetting.getDNDStart();
			mDNDInterval = userSetting.getDNDInterval();
			isSoundAlertOpened = userSetting.isSoundAlert();
			isShakeAlertOpened = userSetting.isShakeAlert();
		}

		private AudioManager	mAudioManager;
		private UserSetting		mUserSetting;
		private long			mDNDStart;
		private long			mDNDInterval;
		private boolean			isSoundAlertOpened;
		private boolean			isShakeAlertOpened;
		private boolean			isTip		= true;

		private long[]			mPattern	= { 1, 500 };

		private Vibrator		mVibrator;

		private Ringtone		ringtone;

		private boolean isInDisturbTimeDuration() {
			if (mDNDInterval > 0) {
				int hourOfDay = TimeUtils.getCurrentHour();

				if (hourOfDay < (int) (mDNDStart + mDNDInterval) && hourOfDay >= mDNDStart) {
					return true;
				}

				// 免打扰时段跨过午夜
				if ((int) (mDNDStart + mDNDInterval) > 24) {
					if (hourOfDay + 24 < (int) (mDNDStart + mDNDInterval) && hourOfDay + 24 >= mDNDStart) {
						return true;
					}
				}
			}

			return false;
		}

		private void sound() {

			Trace.T2("ring");

			if (((isSoundAlertOpened && !isInDisturbTimeDuration())||SDKProfile.inst().isShouJiYinHang()) && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				if (ringtone != null) {
					ringtone.setStreamType(AudioManager.STREAM_MUSIC);
					ringtone.stop();
					ringtone.play();
				}

			}

		}

		private void vibrate() {
			if (isShakeAlertOpened && !isInDisturbTimeDuration()) {
				mVibrator.vibrate(mPattern, -1);
			}
		}

		public void inform() {
			Executors.newSingleThreadExecutor().execute(new Runnable() {

				public void run() {

					try {
						if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
							return;
						} else {
							if (isTip) {
								if(!SDKProfile.inst().isZhaoHang() || SDKProfile.inst().isShouJiYinHang()){
									vibrate();
								}
								sound();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		public void resetDisturbTime(long start, long interval) {
			mDNDStart = start;
			mDNDInterval = interval;
		}

		public void setShakeOpened(boolean isOpened) {
			this.isShakeAlertOpened = isOpened;
		}

		public void setSoundOpened(boolean isOpened) {
			this.isSoundAlertOpened = isOpened;
		}

		public void setTip(boolean isTip) {
			this.isTip = isTip;
		}

		public void reloadSetting() {
			mDNDStart = mUserSetting.getDNDStart();
			mDNDInterval = mUserSetting.getDNDInterval();
			isSoundAlertOpened = mUserSetting.isSoundAlert();
			isShakeAlertOpened = mUserSetting.isShakeAlert();

		}
	}

	@Override
	public void setContext(ISDKNotificationContext context) {

	}

	@Override
	public void setTokenParam(Bundle params) {

	}

	@SuppressWarnings("deprecation")
	private void yishangdaomessagePervireNotification(PendingIntent pendingIntent, boolean updateContent) {
		String contentTitle = null;
		String contentText = null;
		String tickerText = CoreContext
				.getInstance()
				.getContext()
				.getResources()
				.getString(CoreContext.getInstance().mResouceMessage.mBuilder.mResTickerText, String.valueOf(mUnreadCount));

		builder = new NotifyCompat.Builder(CoreContext.getInstance().getContext());
		NotifyCompat.BigTextStyle style = new NotifyCompat.BigTextStyle();

		builder.setSmallIcon(CoreContext.getInstance().mResouceMessage.mBuilder.mResAppIcon);

		if (mUnreadCount > 1 && mUnreadMessageList.size() > 0) {

			if (SDKProfile.inst().isZhaoHang() && !SDKProfile.inst().isShouJiYinHang()) {
				if (mUnreadCount == 0) {
					return;
				}
				builder.setContentText(String.format(CoreContext.getInstance().getContext()
						.getString(CoreContext.getInstance().mResouceMessage.mBuilder.mResContentText), mUnreadCount));
			} else {
				style.setBigContentTitle(String.format(CoreContext.getInstance().getContext()
						.getString(CoreContext.getInstance().mResouceMessage.mBuilder.mResContentText), mUnreadCount));

			}

			contentTitle = CoreContext.getInstance().mResouceMessage.getNotificationFrom();
			builder.setContentTitle(contentTitle);

			contentText = String.format(
					CoreContext.getInstance().getContext().getString(CoreContext.getInstance().mResouceMessage.mBuilder.mResContentText), mUnreadCount);

			builder.setContentText(contentText);
			int count = mUnreadMessageList.size() <= mUnreadCount ? mUnreadMessageList.size() : mUnreadCount;

			if (count == 2) {
				int len = mUnreadMessageList.size();
				contentText = getTickerText(mUnreadMessageList.get(len - 1));
				style.addLine(contentText);

				contentText = getTickerText(mUnreadMessageList.get(len - 2));
				style.addLine(contentText);
			} else if (count == 3) {
				int len = mUnreadMessageList.size();
				contentText = getTickerText(mUnreadMessageList.get(len - 1));
				style.addLine(contentText);
				contentText = getTickerText(mUnreadMessageList.get(len - 2));
				style.addLine(contentText);
				contentText = getTickerText(mUnreadMessageList.get(len - 3));
				style.addLine(contentText);
			} else if (count > 3) {
				int len = mUnreadMessageList.size();
				contentText = getTickerText(mUnreadMessageList.get(len - 1));
				style.addLine(contentText);
				contentText = getTickerText(mUnreadMessageList.get(len - 2));
				style.addLine(contentText);
				contentText = getTickerText(mUnreadMessageList.get(len - 3));
				style.addLine(contentText);
				style.addLine("...");
			} else {
				int len = mUnreadMessageList.size();
				contentText = getTickerText(mUnreadMessageList.get(len - 1));
				builder.setContentText(contentText);
				style.addLine(contentText);
			}

		} else if (mUnreadCount == 1 && mUnreadMessageList.size() > 0) {

			contentTitle = CoreContext.getInstance().mResouceMessage.getNotificationFrom();
			builder.setContentTitle(contentTitle);

			contentText = getTickerText(mUnreadMessageList.get(mUnreadMessageList.size() - 1));
			if (contentText != null && !TextUtils.isEmpty(contentText)) {
				builder.setContentText(contentText);
				style.addLine(contentText);
			}

		}

		if (SDKProfile.inst().isZhaoHang() && !SDKProfile.inst().isShouJiYinHang()) {
			if (mUnreadCount == 0) {
				return;
			}
			style.setBigContentTitle(String.format(
					CoreContext.getInstance().getContext().getString(CoreContext.getInstance().mResouceMessage.mBuilder.mResContentText), mUnreadCount));
		} else {
			style.setBigContentTitle(String.format(
					CoreContext.getInstance().getContext().getString(CoreContext.getInstance().mResouceMessage.mBuilder.mResContentText), mUnreadCount));
		}

		builder.setStyle(style);

		JSONObject object = null;
		String json_type = null;
		String trade_no = null;
		String ad_status = null;
		String ad_id = null;
		String ad_type = null;
		String trade_type = null;
		String tel_no = null;
		try {
			object = new JSONObject(mUnreadMessageList.get(mUnreadMessageList.size() - 1).getContent());
			json_type = object.getString("type");
			if (json_type != null && json_type.equals("13")) {
				JSONObject obj = object.getJSONObject("msgExtension");
				trade_no = object.getString("trade_no");
				ad_status = obj.getString("ad_status");
				tel_no = object.getString("tel_no");
				trade_type = obj.getString("trade_type");

			} else if (json_type != null && json_type.equals("14")) {

				ad_status = object.getString("ad_status");
				ad_id = object.getString("ad_id");
				ad_type = object.getString("ad_type");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		IntentFilter filter = new IntentFilter("com.push.notify");
		MyReceiver myReceiver = new MyReceiver();
		CoreContext.getInstance().getContext().registerReceiver(myReceiver, filter);
		Intent intent = new Intent("com.push.notify");
		if (json_type != null && json_type.equals("13")) {
			intent.putExtra("tradeno", trade_no);
			intent.putExtra("adstatus", ad_status);
			intent.putExtra("telno", tel_no);
			intent.putExtra("tradetype", trade_type);
		} else if (json_type != null && json_type.equals("14")) {
			intent.putExtra("adstatus", ad_status);
			intent.putExtra("adid", ad_id);
			intent.putExtra("adtype", ad_type);
		}

		intent.putExtra("jsontype", json_type);

		PendingIntent pi = PendingIntent.getBroadcast(CoreContext.getInstance().getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		builder.setContentIntent(pi);

		Notification mNotification = builder.build();

		if (CoreContext.getInstance().getSettingManager().getUserSetting().isMessagePreview() && mUnreadMessageList.size() > 0) {
			if (getTickerText(mUnreadMessageList.get(mUnreadMessageList.size() - 1)) != null) {
				mNotification.tickerText = CoreContext.getInstance().mCoreDispatcher
						.getSmileyCharSequence(getTickerText(mUnreadMessageList.get(mUnreadMessageList.size() - 1)), 14, true);
			} else {
				mNotification.tickerText = getTickerText(mUnreadMessageList.get(mUnreadMessageList.size() - 1));
			}
		} else {
			if (tickerText != null) {
				mNotification.tickerText = CoreContext.getInstance().mCoreDispatcher.getSmileyCharSequence(tickerText, 14, true);
			} else {
				mNotification.tickerText = tickerText;
			}
		}

		if (updateContent) {
			mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		} else {
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		mNotification.when = System.currentTimeMillis();

		// 适配小米角标功能
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer != null && manufacturer.equalsIgnoreCase("Xiaomi")) {
			if (updateContent) {
				int count = mUnreadMessageList.size() <= mUnreadCount ? mUnreadMessageList.size() : mUnreadCount;
				ShortcutBadger.applyNotification(CoreContext.getInstance().getContext(), mNotification, count);
			}
		}

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = new Bundle();
			String json_type = intent.getStringExtra("jsontype");
			if (json_type != null && json_type.equals("13")) {
				bundle.putString("tradeno", intent.getStringExtra("tradeno"));
				bundle.putString("adstatus", intent.getStringExtra("adstatus"));
				bundle.putString("telno", intent.getStringExtra("telno"));
				bundle.putString("tradetype", intent.getStringExtra("tradetype"));

			} else if (json_type != null && json_type.equals("14")) {
				bundle.putString("adstatus", intent.getStringExtra("adstatus"));
				bundle.putString("adid", intent.getStringExtra("adid"));
				bundle.putString("adtype", intent.getStringExtra("adtype"));

			}

			bundle.putString("jsontype", intent.getStringExtra("jsontype"));
			if (CoreContext.getInstance().mCoreDispatcher != null && CoreContext.getInstance().mCoreDispatcher.isBinderAlive()) {
				CoreContext.getInstance().mCoreDispatcher.sendToMain("NOTIFY_TOUCH_NOTIFY", 0, bundle);
			}

		}

	}

	@Override
	public void onReadReplyRecved(long sessionId) {
		updateNotificationContentText(sessionId);
	}

	private void messagePervireNotification(PendingIntent pendingIntent, boolean updateContent) {
		yishangdaomessagePervireNotification(pendingIntent, updateContent);
	}

	public void updateNotificationContentText(long lastFromId) {
		if (!isNotifyAlert) {
			return;
		}
		if (mUnreadCount > 0) {
			if (!isMainProcessInFront) {

				if (lastFromId > 0) {
					mUnreadCount = mUnreadCount - mUnreadSessionCountMap.get(String.valueOf(lastFromId)).intValue();
					mUnreadSessionCountMap.remove(String.valueOf(lastFromId));
					for (int i = 0; i < mUnreadMessageList.size(); i++) {
						if (mUnreadMessageList.get(i).getFrom() == lastFromId) {
							mUnreadMessageList.remove(i);
							i--;
						}
					}
				}
				if (mUnreadCount > 0) {
					messagePervireNotification(getPendingIntent(lastFromId), false);
				} else {
					clearNotification();
				}
			}

		} else {
			clearNotification();

		}
	}

	@Override
	public void clearNotification() {
		try {
			mNotificationManager.cancel(NOTIFICATION_ID);
			mUnreadSessionCountMap.clear();
			mUnreadSessionTypeMap.clear();
			mUnreadCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMainProcessInFront(boolean isMainProcessInFront) {

		Trace.T("" + isMainProcessInFront);
		if (this.isMainProcessInFront == false && isMainProcessInFront == true)
			clearNotification();

		this.isMainProcessInFront = isMainProcessInFront;
		if (!isMainProcessInFront) {
			isNotifyAlert = CoreContext.getInstance().getSettingManager().getUserSetting().isNotifyAlert();
			mUnreadCount = CoreContext.getInstance().getSettingManager().getUserSetting().getSessionUnreadCount();
			mInformManager.reloadSetting();
		}
	}

	private void resetUnreadSession() {

		mUnreadSessionTypeMap.clear();
		mUnreadSessionCountMap.clear();
		mUnreadMessageList.clear();
		if (!isNotifyAlert) {
			return;
		}
		String unreadSessionTypes = CoreContext.getInstance().getSettingManager().getUserSetting().getUnreadSessionTypes();

		String unreadSessionPeerIds = CoreContext.getInstance().getSettingManager().getUserSetting().getUnreadSessionPeerIds();

		String unreadSingleCount = CoreContext.getInstance().getSettingManager().getUserSetting().getUnreadSingleCount();

		if (!TextUtils.isEmpty(unreadSessionPeerIds) && !TextUtils.isEmpty(unreadSessionTypes)) {
			String[] mTypes = unreadSessionTypes.split(";");
			String[] mPeersIds = unreadSessionPeerIds.split(";");
			String[] mSingleCounts = unreadSingleCount.split(";");
			String[] sessionIds = new String[mPeersIds.length];
			for (int i = 0; i < mPeersIds.length; i++) {
				if (i < mTypes.length) {
					try {
						mUnreadSessionTypeMap.put(mPeersIds[i], Integer.parseInt(mTypes[i]));
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				if (i < mSingleCounts.length) {
					try {
						mUnreadSessionCountMap.put(mPeersIds[i], Integer.parseInt(mSingleCounts[i]));
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				sessionIds[i] = SessionDAO.getSession(CoreContext.getInstance().getContext().getContentResolver(), Long.parseLong(mPeersIds[i])).getSessionId();
			}
			if (mPeersIds.length > 0) {
				for (int i = 0; i < mPeersIds.length; i++) {
					ArrayList<MessageBase> unreadMessageList = new ArrayList<MessageBase>();
					List<MessageBase> sessionMessage = MessageDAO.getSessionMessage(CoreContext.getInstance().getContext().getContentResolver(), sessionIds[i]);
					for (int j = 0; j < sessionMessage.size(); j++) {
						if (!sessionMessage.get(j).isDelete() && !sessionMessage.get(j).isRead()) {
							unreadMessageList.add(sessionMessage.get(j));
						}
					}
					mUnreadMessageList.ensureCapacity(mUnreadMessageList.size() + unreadMessageList.size());
					mUnreadMessageList.addAll(unreadMessageList);
				}

				// 按时间升序排序
				int len = mUnreadMessageList.size();
				MessageBase[] messageArray = new MessageBase[len];
				mUnreadMessageList.toArray(messageArray);

				for (int i = 0; i < len - 1; i++) {

					for (int j = i + 1; j < len; j++) {

						if (messageArray[i].getDateTime() > messageArray[j].getDateTime()) {
							MessageBase t = messageArray[i];
							messageArray[i] = messageArray[j];
							messageArray[j] = t;
						}
					}
				}

				mUnreadMessageList.clear();
				mUnreadMessageList.ensureCapacity(len);
				for (MessageBase messageBase : messageArray) {
					mUnreadMessageList.add(messageBase);
				}

			}
		}
	}

	private long	mLastInformTm		= 0;

	public void delayInform() {

		int tmSpan = SDKProfile.inst().isZhaoHang() ? 10000 : 3000;
		Trace.T(System.currentTimeMillis() + " - " + mLastInformTm + " tmSpan " + tmSpan);
		mHandelr.removeCallbacks(mInformRunnable);
		if ((System.currentTimeMillis() - mLastInformTm) >= tmSpan) {
			mHandelr.post(mInformRunnable);
		} else {
			long nextNFTm = (tmSpan - (System.currentTimeMillis() - mLastInformTm));
			Trace.T("next tm " + nextNFTm);
			mHandelr.postDelayed(mInformRunnable, nextNFTm);
		}
	}

	public void setShakeOpened(boolean isShakeOpened) {
		mInformManager.setShakeOpened(isShakeOpened);
	}

	public void setSoundOpened(boolean isSoundOpened) {
		mInformManager.setSoundOpened(isSoundOpened);
	}

	@Override
	public String getToken() {
		return "NewsAlertManager";
	}

	public static InformManager getInformManager(Context context, UserSetting userSetting) {
		return new InformManager(context, userSetting);
	}

	private String getTickerText(MessageBase msg) {

		StringBuilder builder = new StringBuilder();
		if (msg.getType() != 50 && msg.getType() != 51) {
			// 会话用户信息
			CharSequence txt = null;
			long fromId = msg.getFrom();
			if (GroupBroker.isValidUserId(fromId)) {
				if (SDKProfile.inst().isMobileNumberOnly()) {
					txt = IDNumberPairCore.inst().get_number_by_id(fromId);
				} else {
					TContact contact = RCSContactDataDAO.getSingleDataByUserId(null, msg.getFrom());
					if (contact != null)
						txt = contact.getDisplayName();
				}

				Trace.T("error " + fromId);
			}

			// 群名片信息
			if (GroupBroker.isGroupId(msg.getTo())) {
				long groupId = msg.getTo();

				RCSGroup cursor = GroupDAO.getGroup(CoreContext.getInstance().getContext().getContentResolver(), groupId);

				if (cursor != null) {
					mSessionType = 2;
					builder.append("@" + cursor.groupName);
				} else {
					Organize organize = OrganizeDAO.getOrganize(CoreContext.getInstance().getContext().getContentResolver(), groupId);
					if (organize != null) {
						mSessionType = 8;
						builder.append("@" + organize.groupName);
					}
				}

			}
		}

		mMessage = msg;
		switch (msg.getType()) {
			case 0:
				int ct = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct == 6 || ct == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");
				break;
			case 14:
				builder.append("您收到一条消息");
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 20:
				int ct3 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct3 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct3 == 6 || ct3 == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");

				break;
			case 50:
				int ct4 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct4 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct4 == 6 || ct4 == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");
				break;

			case 17:
				int ct5 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null) {
					ct5 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));
				}

				if (ct5 == 6 || ct5 == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");

				break;
			case 55:
				int ct6 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct6 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct6 == 6 || ct6 == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");
				break;
			case 56:

				int ct8 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct8 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct8 == 6 || ct8 == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");
				break;
			case 58:

				int ct9 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct9 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct9 == 6 || ct9 == 5)
					builder.append("您收到一条示例金融的消息");
				else
					builder.append("您有一条来自客户经理在线的消息");
				break;
			case 51:
				MeetingNotificationPacker packer = new MeetingNotificationPacker(msg.getContent());
				builder.append(packer.buildNotificationTips(CoreContext.getInstance().getContext()));
				break;
			case 16:

				int ct7 = 6;
				if (mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom())) != null)
					ct7 = mUnreadSessionTypeMap.get(String.valueOf(msg.getFrom()));

				if (ct7 != 6 && ct7 != 5) {
					builder.append("您有一条消息");
					break;
				}

				if (!TextUtils.isEmpty(msg.getContent())) {
					JSONObject json;
					try {
						json = new JSONObject(msg.getContent());

						String type = json.getString("type");
						if (type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4") || type.equals("5") || type.equals("6") || type.equals("7")) {
							builder.append("您收到一条消息");

						} else if (type.equals("13") || type.equals("14")) {

							builder.append(json.getString("msgContent"));

						} else if (type.equals("9")) {
							builder.append(json.getString("content"));// 内容
						} else {// 其他类型
							builder.append("您收到一条消息");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						builder.append("您收到一条消息");
					}
				}
				break;
			case 57:
				BillNotify notify = BillNotifyParser.parse(msg.getContent());
				if (notify != null) {
					builder.append(notify.getDescription());
				}
				break;
			default:
				break;
		}

		if (mNotification.tickerText != null && builder.toString().equals(mNotification.tickerText.toString()))
			builder.append(" ");
		return builder.toString();
	}
}
