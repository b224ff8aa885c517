package com.obvalin.enterprise.addin.conference;

import android.content.Context;

import com.obvalin.teatalkavsdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of a meeting notification message (type 51): the meeting's dial-in number, id and topic,
 * stored as JSON in the message, and the text a notification shows for it.
 */
public class MeetingNotificationPacker {
	private long phoneNumber;
	private long conferenceId;
	private String topic;

	public MeetingNotificationPacker(String content) {
		try {
			JSONObject json = new JSONObject(content);
			phoneNumber = json.optLong("phone");
			conferenceId = json.optLong("conference_id");
			topic = json.optString("topic");
		} catch (JSONException | NullPointerException e) {
			topic = "";
		}
	}

	public static String encMeetingNotification(long phoneNumber, long conferenceId, String topic) {
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phoneNumber);
			json.put("conference_id", conferenceId);
			json.put("topic", topic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String buildNotificationTips(Context context) {
		return context.getString(R.string.im_meeting_notification, topic, String.valueOf(phoneNumber));
	}
}
