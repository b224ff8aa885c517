/*
 * Opens MessageSettingActivity when the page sends "openNative" with nativeType "systemSettings".
 * Other nativeType values, and events without an activity, are consumed with no effect and no
 * bridge result. Unlike the other plugins in this package, interceptEvent defers to
 * H5SimplePlugin's default.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.activity.MessageSettingActivity;

public class NativeSettingsPlugin extends H5SimplePlugin {

	@Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return super.interceptEvent(event, context);
    }
	/**
	 * 注册H5Event
	 */
	@Override
	public void onInitialize(H5CoreNode node) {
		super.onInitialize(node);
	}
	
	/**
	 * 初始化事件Filter，用于过滤需要处理的事件
	 */
	@Override
	public void onPrepare(H5EventFilter filter) {
		super.onPrepare(filter);
		filter.addAction("openNative");//和h5jsapi保持一致
	}
	
	/**
	 * 回收资源，注销事件
	 */
	@Override
	public void onRelease() {
		super.onRelease();
	}
	
	/**
	 * 处理事件
	 */
	@Override
	public boolean handleEvent(H5Event event, H5BridgeContext context) {

		// Without an activity no screen can be started, so the event is consumed silently.
		if(event.getActivity() == null){
            return true;
        }
		
		String nativeType = event.getParam().getString("nativeType");
        // TextUtils.equals is null-safe, so a missing nativeType simply matches nothing.
        if(TextUtils.equals(nativeType, "systemSettings")){
        	 Intent settingsIntent = new Intent(event.getActivity(), MessageSettingActivity.class);
             // Started without a request code, so nothing is sent back to the page when the
             // settings screen closes.
             event.getActivity().startActivity(settingsIntent);
        }
        return true;
	}

}
