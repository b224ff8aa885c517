/*
 * Singleton facade over user settings; initialize must run first, or inst() returns null. DND and
 * message preview go out as messages built by ServiceBroker. Vibration and sound are set on the
 * AIDL manager and also stored in the local user setting, and the handset choice is stored and
 * then announced by a local broadcast.
 */
package com.obvalin.teatalkavsdk;

import com.dalnetix.cinclient.brokers.ServiceBroker;
import com.obvalin.teatalk.application.RCSAppContext;

public class SettingMsgAndPaws {
	private static SettingMsgAndPaws settingMsgAndPaws;
	
	private SettingMsgAndPaws() {
		
	}
	
	protected static void initialize() {
		// Each call replaces the instance returned by inst().
		settingMsgAndPaws = new SettingMsgAndPaws();
	}
	
	public static SettingMsgAndPaws inst() {
		return settingMsgAndPaws;
	}
	
	public void clearRecord() {
		// Skipped when there is no personal card; the card's user id is passed as both arguments.
		if (Contacts.inst().get_personal_card() != null) {
			RCSAppContext.getInstance().getAidlManager()
				.clearRecord(Contacts.inst().get_personal_card().getUserId(), Contacts.inst().get_personal_card().getUserId());			
		}
	}
	
	public void setDND(boolean needENABLE, long beginTime, long endTime) {
		RCSAppContext
				.getInstance()
				.getAidlManager()
				.sendCinMessage(
						ServiceBroker.setDND(needENABLE, beginTime, endTime));
	}
	
	public void setMessagePreview(boolean needENABLE) {
		RCSAppContext
				.getInstance()
				.getAidlManager()
				.sendCinMessage(ServiceBroker.setMessagePreview(needENABLE));
	}
	
	public void setShakeOpened(boolean isOpened) {
		RCSAppContext.getInstance().getAidlManager().setVibrateOpen(isOpened);
		RCSAppContext.getInstance().getSettingManager().getUserSetting().setShakeAlert(isOpened);
	}
	
	public void setSoundOpened(boolean isOpened) {
		RCSAppContext.getInstance().getAidlManager().setSoundOpen(isOpened);
		RCSAppContext.getInstance().getSettingManager().getUserSetting().setSoundAlert(isOpened);
	}
	
	public void setUseHandset(boolean isHandset) {
		RCSAppContext.getInstance().getSettingManager().getUserSetting().setUseHandset(isHandset);
		// Saved before broadcasting, so a receiver reading the user setting sees the new value.
		RCSAppContext
				.getInstance()
				.getBroadcast()
				.send("NOTIFY_VOICE_PLAY_MODE_CHANGE", 1048581);
	}
}
