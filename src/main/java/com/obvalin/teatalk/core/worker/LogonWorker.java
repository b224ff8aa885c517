/*
 * Manages the single connection to the server and the logon over it. getInstance creates the
 * instance and configures the shared static CinClient once. logon hands that client to CoreContext
 * and connects, with this object as the socket callback. When the socket connects, onconnected
 * fills the reused CinUser from the active account and starts the challenge through a LogonBroker.
 * connectFailed and disconnected set the network state to 0 and arm a retry alarm, while logoff
 * and reconnect act on the client that CoreContext holds.
 */
package com.obvalin.teatalk.core.worker;

import android.content.Intent;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.LogonBroker;
import com.dalnetix.cinclient.entity.CinUser;
import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.Tasks;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.core.event.CinClientEventImpl;
import com.obvalin.teatalk.core.event.CinClientMessageEventImpl;
import com.obvalin.teatalk.core.event.CinClientRtmEventImpl;
import com.obvalin.teatalk.core.event.CinClientSocialEventImpl;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;
import com.obvalin.teatalk.utils.PushUtils;

import com.galvenex.xyzw.utils.AppLogger;
import support.common.app.utils.PositionHelper;
import app.common.base.util.device.DeviceUtils;

import java.util.Locale;

public class LogonWorker implements ICinSocketCallback{

	private static LogonWorker mInstance;
    /**
     * Created when the class loads, so getInstance configures a client that already exists, and
     * every logon reuses it.
     */
    private static CinClient client = CinClient.initialize();
	private LogonWorker() {

	}

	
	/**
	 * Locking on the class means creation and client setup happen at most once even if threads
	 * race on the first call.
	 */
	public static LogonWorker getInstance() {
		synchronized (LogonWorker.class) {
			if (mInstance == null) {
				mInstance = new LogonWorker();
				// Keeps the characters from index 6 onward as the versionCode.
				String version = "1.0.5.0609".substring(6);
				
		        client.crashPath = DirectoryBuilder.RCS_ROOT+".crash";
		        client.versionId = "4.2.0";
		        client.versionCode = version;
		        
		        //注册回调
		        client.setClientEvent(new CinClientEventImpl());
		        client.setMessageEvent(new CinClientMessageEventImpl());
		        client.setRtmEvent(new CinClientRtmEventImpl());
		        client.setSocialEvent(new CinClientSocialEventImpl());
		         
			}
		}
		return mInstance;
	}
	
	public static void  registerOk()
	{
		CoreContext.getInstance().initActiveUser();
	}
	
	public void logon()
	{
		Trace.T2();
		CoreContext.getInstance().initCinClient(client);
		connect(client);
	}
	
	/**
	 * Synchronized and guarded, so a call while an attempt is pending or a connection is open does
	 * nothing. The server setting must be host:port: a value ending in :9000 connects to port
	 * 9000.
	 */
	public synchronized void connect(CinClient cinClient)
	{
		if(!cinClient.isConnecting()&&!cinClient.isConnected())
		{
			Trace.T2();
			
			CoreContext.netWorkState.setNetworkState((byte) 1);
		    String serverIpPort =  CoreContext.getInstance().getSettingManager().getCommonSetting().getServerIpEndPoint();
		    String[] result = serverIpPort.split(":");

			cinClient.connect(result[0], Integer.valueOf(result[1]),this);
		}
	}
	
	/**
	 * Broadcasts notification type 3, drops the state to 0 and arms the alarm with the retry
	 * delay, so recovery waits for that alarm rather than retrying here.
	 */
	@Override
	public void connectFailed() {
		
		   Intent mIntent = new Intent("com.obvalin.teatalk.audiovideo.request.notification.receiver");
	       mIntent.putExtra("notification_type",3);
		   CoreContext.getInstance().getContext().sendBroadcast(mIntent);
		   CoreContext.netWorkState.setNetworkState((byte) 0);
		   FinAlarmReceiver.setNextFinAlarm(CoreContext.getInstance().getContext(), FinAlarmReceiver.getRetryExpire());
		    AppLogger.log("Network", "Network state: state == "+"NETWORK_STATE_UNCONNECT"+" >> connectFailed");
		
	}
	
	

	/**
	 * With no active account there is nothing to log on with, so the client held by CoreContext is
	 * disconnected and cleared under a lock on CoreContext.
	 */
	@Override
	public void onconnected() {
		Trace.T();
		UserAccount user = CoreContext.getInstance().mActiveUser ;
		if(null==user)
		{
			synchronized (CoreContext.getInstance())
			{
				if(null!=CoreContext.getInstance().mCinClient)
				{
					CoreContext.getInstance().mCinClient.disconnect(false);
					CoreContext.getInstance().mCinClient=null;
				}
			}
			Trace.T("cancel ");
			return;
		}
		
		
		mUser.setUserId(user.userId);
		mUser.setPassword(user.getPwdStr());
		mUser.setToken(user.getTokenStr());
		CinHelper.token=user.token;
		
		int languageIndex = CoreContext.getInstance().getSettingManager().getCommonSetting()
				.getLanguageIndex();
		String lang = InternationalManager.getInstance().getLanguageCode(
				languageIndex);
		// Language 1 is sent only when the selected code equals Locale.CHINA's language "zh";
		// every other language sends 0.
		if (lang.equals(Locale.CHINA.getLanguage())) {
			mUser.setLanguage(1);
		} else {
			mUser.setLanguage(0);
			
		}
		mUser.setDescription(DeviceUtils.getDescription());
		mUser.setClientType(2);
		mUser.setClientVersion("4.2.0");
		mUser.setOem(100001L);
		mUser.setDeviceId(DeviceUtils.getDeviceId(CoreContext.getInstance().getContext()));
		mUser.setPositionInfo(PositionHelper.getPositionInfo(CoreContext.getInstance().getContext()));
		mUser.setPushToken(PushUtils.getPushToken(CoreContext.getInstance().getContext()));
		
		LogonBroker broker = new LogonBroker();
		broker.init(CoreContext.getInstance().mCinClient, null);
		broker.setUser(mUser);
		Trace.T("logonworker--challenge--0x01--1");
		broker.challenge();

	}
	
	/**
	 * Sends logoff for the user last filled by onconnected; before a successful connect, mUser has
	 * not been filled from any account.
	 */
	public void logoff()
	{
		LogonBroker broker = new LogonBroker();
		broker.init(CoreContext.getInstance().mCinClient, null);
		broker.setUser(mUser);
		Trace.T("logonworker--yuan logoff--0x05--1");
		broker.logoff();
		
	}	
	

	/**
	 * After setting state 0 and arming the retry alarm, passes the loss to the data transfer
	 * worker when the dispatcher and worker both exist, then to Tasks.
	 */
	@Override
	public void disconnected() {
		
		CoreContext.netWorkState.setNetworkState((byte) 0);
		AppLogger.log("Network", "Network state: SocketCallback >> disconnected ");
		FinAlarmReceiver.setNextFinAlarm(CoreContext.getInstance().getContext(), FinAlarmReceiver.getRetryExpire());
		if(CoreContext.getInstance().mCoreDispatcher!=null&& CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()!=null)
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().onDisconnected();
		}
		Tasks.INSTANCE.disConnected();
	}

	/**
	 * One instance is shared by onconnected and logoff and is overwritten on each connection.
	 */
	private CinUser mUser = new CinUser();


	/**
	 * Does nothing when CoreContext holds no client, for example after onconnected cleared it.
	 * Disconnecting first lets connect's guard pass.
	 */
	public void reconnect()
	{
		CinClient client2 = CoreContext.getInstance().mCinClient;
		
		if(null!=client2)
		{
			CoreContext.netWorkState.setNetworkState((byte) 0);
			client2.disconnect(false);
			connect(client2);
		}
	}

	@Override
	public void onSendBack(int numberOfBytes) {
		
	}

	@Override
	public void onRecvBack(int numberOfBytes) {
		
	}
	

}
