/*
 * On a locale change, reapplies the app's own language setting to the resources and re-sorts the
 * displayed contact list. When the applied language differs from the new system default, it also
 * reconnects the AIDL manager. Nothing happens until the setting manager exists.
 */
package com.obvalin.teatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.InternationalManager;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.Locale;

public class LocaleChangedReceiver extends BroadcastReceiver {
	public static final String TAG = LocaleChangedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.debug(TAG, TAG + " >> onReceive > " + Locale.getDefault().getLanguage());
		if (RCSAppContext.getInstance().getSettingManager() != null) {
			int languageIndex = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getLanguageIndex();
			Locale loc = InternationalManager.getInstance().setAppLocale(context.getResources(), languageIndex);
			RCSAppContext.getInstance().getContactManager().sortDisplayContactList();
			// Only language codes are compared, so a region change within the same language does
			// not reconnect.
			if (!loc.getLanguage().equals(Locale.getDefault().getLanguage())) {
				RCSAppContext.getInstance().getAidlManager().reconnect();
			}
		}
	}
}
