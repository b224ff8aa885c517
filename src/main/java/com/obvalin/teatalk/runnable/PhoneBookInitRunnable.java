package com.obvalin.teatalk.runnable;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.SysContactDAO;

/**
 * Run on the core's work handler when the system phone book changed: the phone book read last is
 * dropped and the phone-book runner starts over from the new one.
 */
public class PhoneBookInitRunnable implements Runnable {

	@Override
	public void run() {
		SysContactDAO.clear();
		if (CoreContext.getInstance().mPhoneBookRunner != null) {
			CoreContext.getInstance().mPhoneBookRunner.onSysContactChange();
		}
	}
}
