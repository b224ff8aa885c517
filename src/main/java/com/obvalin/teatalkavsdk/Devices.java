/*
 * Fetches the list of devices logged in to the current account as one request and one reply.
 * getLoginDeviceinfo creates a fresh LoginDeviceInfoImpl for each call. That helper registers its
 * receiver, then sends a client-info request for the self contact's user ID. When the reply
 * notification arrives, it is turned into DeviceInfo objects for the callback, and the receiver
 * unregisters. The shared Devices instance exists only after initialize has run.
 */
package com.obvalin.teatalkavsdk;

import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.DeviceAdminBroker;
import com.dalnetix.cinclient.entity.DeviceInfo;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.sync.TContact;

import java.util.ArrayList;
import java.util.List;

public class Devices
{
	/**
	 * 获取设备列表结果回调
	 */
	public interface LoginDeviceInfoResult
	{
		/**
		 * 返回登录设备列表结果
		 * @param device_list 登录设备列表
		 */
		public void onResult(List<DeviceInfo> device_list);
	}

	private class LoginDeviceInfoImpl {

		LoginDeviceInfoResult result;
		List<DeviceInfo> devices;
		private SDKReceiver receiver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter filter)
			{
				filter.addAction("NOTIFY_TAKE_DEVICE_INFO");
			};

			@Override
			public void onReceive(String action, int resp, Bundle bdl)
			{
				if (action.equals("NOTIFY_TAKE_DEVICE_INFO"))
				{
					// Only response 0x100003 parses the payload and delivers the list; any
					// other response delivers an empty list. Either way the receiver unregisters.
					if(resp == 0x100003) {
						devices = DeviceAdminBroker.parseDeviceList(bdl.getByteArray("content"));
						result.onResult(devices);
						unregReceiver();
					} else {
						unregReceiver();
						result.onResult(new ArrayList<DeviceInfo>());
					}
				}
			}

		};

		void request(LoginDeviceInfoResult result) {

			// Registering before the request is sent means a reply that comes back quickly still
			// finds a listener.
			receiver.regReceiver();
			this.result = result;
			TContact self = RCSAppContext.getInstance().getSelfContact();
			if(self != null) {
				RCSAppContext.getInstance().getAidlManager()
				.sendCinMessage(DeviceAdminBroker.takeClientInfo(self.getUserId()));
			} else {
				// With no self contact no request is sent, so the callback is never called.
				receiver.unregReceiver();
			}
		}
	}
	/**
	 * 获取当前登录设备列表
	 */
	public void getLoginDeviceinfo(LoginDeviceInfoResult result) {
		
		// A null callback makes the call a no-op, so no receiver is registered.
		if(result == null) {
			return;
		}
		new LoginDeviceInfoImpl().request(result);
	}

	private Devices()
	{
	}


	private static Devices mDevices;

	public static Devices init()
	{
		// Returns null until initialize has been called.
		return mDevices;
	}

	protected static void initialize()
	{
		mDevices = new Devices();
	}

}
