package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionFactory;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session list (table "session" of the user db): session_id, session_type, peer_id, mobile_number,
 * name, user_ids, is_top, is_show, has_history, max_version. The messages of a session are in the table
 * "message" + session_id. In the core service the table is used directly, elsewhere through the AIDL
 * manager. Callers that create sessions lock on "SessionDAO".
 */
public class SessionDAO {

	public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("session");

	public static RCSSession getSession(ContentResolver resolver, long peerId) {
		return getSession(resolver, "peer_id=?", new String[] { String.valueOf(peerId) }, true);
	}

	public static RCSSession getSessionBySessionId(ContentResolver resolver, String sessionId) {
		return getSession(resolver, "session_id=?", new String[] { sessionId }, true);
	}

	/**
	 * The first session matching selection; with withInfo its message counts, last message and draft
	 * are read from its message table too.
	 */
	public static RCSSession getSession(ContentResolver resolver, String selection, String[] selectionArgs,
			boolean withInfo) {
		if (InnerProvider.local_query()) {
			RCSSession session = null;
			Cursor cursor = InnerProvider.query(CONTENT_URI, null, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					session = getSessionByCursor(cursor);
				}
				cursor.close();
			}
			if (session != null && withInfo) {
				fillInfo(resolver, session);
			}
			return session;
		} else {
			return RCSAppContext.getInstance().getAidlManager().getSession(selection, selectionArgs, withInfo);
		}
	}

	/**
	 * Sessions matching selection (all for null), top ones first, with their message counts.
	 */
	public static List<RCSSession> getSessions(ContentResolver resolver, String selection, String[] selectionArgs) {
		if (InnerProvider.local_query()) {
			List<RCSSession> sessions = new ArrayList<RCSSession>();
			Cursor cursor = InnerProvider.query(CONTENT_URI, null, selection, selectionArgs, "is_top DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					sessions.add(getSessionByCursor(cursor));
				}
				cursor.close();
			}
			for (RCSSession session : sessions) {
				fillInfo(resolver, session);
			}
			return sessions;
		} else {
			RCSSession[] sessions = RCSAppContext.getInstance().getAidlManager().getSessionsSessionDAO(selection,
					selectionArgs);
			return sessions == null ? new ArrayList<RCSSession>() : new ArrayList<RCSSession>(Arrays.asList(sessions));
		}
	}

	public static void insert(ContentResolver resolver, RCSSession session) {
		if (InnerProvider.local_query()) {
			InnerProvider.insert(CONTENT_URI, getContentValues(session));
		} else {
			RCSAppContext.getInstance().getAidlManager().insertSessionDAO(session);
		}
	}

	public static void update(ContentResolver resolver, RCSSession session) {
		if (InnerProvider.local_query()) {
			InnerProvider.update(CONTENT_URI, getContentValues(session), "session_id=?",
					new String[] { session.getSessionId() });
		} else {
			RCSAppContext.getInstance().getAidlManager().updateSessionDAO(session);
		}
	}

	/** Deletes the session of peerId (a removed group or organization). */
	public static void delete(ContentResolver resolver, long peerId) {
		delete(resolver, "peer_id=?", String.valueOf(peerId));
	}

	/** Deletes the sessions matching selection, whose one argument is arg. */
	public static void delete(ContentResolver resolver, String selection, String arg) {
		if (InnerProvider.local_query()) {
			InnerProvider.delete(CONTENT_URI, selection, new String[] { arg });
		} else {
			RCSAppContext.getInstance().getAidlManager().deleteSessionDAO(selection, arg);
		}
	}

	/** Puts a hidden session back in the list; tag names the caller, for the trace. */
	public static void showSession(ContentResolver resolver, String sessionId, String tag) {
		Trace.T(tag, sessionId);
		if (InnerProvider.local_query()) {
			ContentValues values = new ContentValues();
			values.put("is_show", 1);
			InnerProvider.update(CONTENT_URI, values, "session_id=?", new String[] { sessionId });
		} else {
			RCSAppContext.getInstance().getAidlManager().showSessionSessionDAO(sessionId, tag);
		}
	}

	/**
	 * peer id -> highest server sequence stored in the session's messages (0 when none), for the
	 * sessions of sessionType (robots, public accounts).
	 */
	public static HashMap<Long, Long> getRobotOrPublicSessionMap(ContentResolver resolver, int sessionType) {
		HashMap<Long, Long> map = new HashMap<Long, Long>();
		if (InnerProvider.local_query()) {
			List<RCSSession> sessions = new ArrayList<RCSSession>();
			Cursor cursor = InnerProvider.query(CONTENT_URI, null, "session_type=?",
					new String[] { String.valueOf(sessionType) }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					sessions.add(getSessionByCursor(cursor));
				}
				cursor.close();
			}
			for (RCSSession session : sessions) {
				long max = 0;
				Cursor c = InnerProvider.rawQuery(CONTENT_URI,
						"SELECT max(msg_sequence) FROM message" + session.getSessionId());
				if (c != null) {
					if (c.moveToFirst()) {
						max = c.getLong(0);
					}
					c.close();
				}
				map.put(session.getPeerId(), max);
			}
		} else {
			ContentValues values = RCSAppContext.getInstance().getAidlManager().getRobotOrPublicSessionMap(sessionType);
			if (values != null) {
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					map.put(Long.valueOf(entry.getKey()), ((Number) entry.getValue()).longValue());
				}
			}
		}
		return map;
	}

	private static void fillInfo(ContentResolver resolver, RCSSession session) {
		String sessionId = session.getSessionId();
		session.setUnreadCount(MessageDAO.getUnreadMessageCount(resolver, sessionId));
		session.setTotalCount(MessageDAO.getMessageCount(resolver, sessionId));
		session.setLastMessage(MessageDAO.getLastMessage(resolver, sessionId));
		session.setDraftMessage(MessageDAO.getDraftMessage(resolver, sessionId));
	}

	private static ContentValues getContentValues(RCSSession session) {
		ContentValues values = new ContentValues();
		values.put("session_id", session.getSessionId());
		values.put("session_type", session.getSessionType());
		values.put("peer_id", session.getPeerId());
		values.put("mobile_number", session.getMobileNumber());
		values.put("name", session.getName());
		values.put("user_ids", session.getUserIds());
		values.put("is_top", session.isTop() ? 1 : 0);
		values.put("is_show", session.isShow() ? 1 : 0);
		values.put("has_history", session.hasGetHistory() ? 1 : 0);
		values.put("max_version", session.getMaxVersion());
		return values;
	}

	private static RCSSession getSessionByCursor(Cursor cursor) {
		RCSSession session = SessionFactory.createSession(cursor.getLong(cursor.getColumnIndex("peer_id")),
				cursor.getString(cursor.getColumnIndex("name")),
				cursor.getInt(cursor.getColumnIndex("session_type")),
				cursor.getLong(cursor.getColumnIndex("max_version")));
		session.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
		session.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobile_number")));
		session.setUserIds(cursor.getString(cursor.getColumnIndex("user_ids")));
		session.setTop(cursor.getInt(cursor.getColumnIndex("is_top")) != 0);
		session.setShow(cursor.getInt(cursor.getColumnIndex("is_show")) != 0);
		session.setGetHistory(cursor.getInt(cursor.getColumnIndex("has_history")) != 0);
		return session;
	}
}
