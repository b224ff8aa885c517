/*
 * On any broadcast it receives, logs the action and asks the system to start this app's core
 * service by action name. On Lollipop and later it also starts a second service the same way.
 */
package com.obvalin.teatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalin.enterprise.addin.log.Trace;

public class FastBootReceiver extends BroadcastReceiver {
	protected void checkCoreService(Context context){
		try{
				String packageName = context.getPackageName();
				Trace.T(context.getPackageName());              
				Intent service = new Intent();              
				service.setAction("com.obvalin.teatalkavsdk.service.CoreService");              
				// Restricting the intent to this package makes it explicit, which Android 5.0 and
				// later require for starting services.
				service.setPackage(packageName);     
				context.startService(service);   
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP){	
			}else{
				Intent service2 = new Intent();            
				service2.setAction("com.obvalin.teatalkavsdk.service.Keep2");             
				service2.setPackage(context.getPackageName());    
				context.startService(service2); 
			}	
		}catch(Exception ex){
			// Failures are printed and swallowed, so onReceive always returns normally.
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Trace.T(intent.getAction());
		checkCoreService(context);
	}
}
