/*
 * Keeps a table of sent invites, each an invite id with a send time and a state. It builds raw SQL
 * strings and runs them through InnerProvider against the invite table's URI. Unlike the other
 * DAOs here, it does not check InnerProvider.local_query(). The writes that add or remove a row
 * call dump afterwards, which reads all invite ids back and logs them.
 */
package com.obvalin.teatalk.database.dao.social;

import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.database.table.social.SocialInviteTable;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

public class SocialInviteDAO {
	public static void addInvite(long inviteId,int state){
		// inviteId, the time and the state are appended as decimal numbers, so the statement holds
		// no quoted text. send_datetime is the current time in milliseconds.
		StringBuffer x = new StringBuffer();
		x.append("INSERT INTO ")
			.append("social_invite")
			.append(" (")
			.append("invite_id")
			.append(", ")
			.append("send_datetime")
			.append(", ")
			.append("invite_state")
			.append(") VALUES (")
			.append(inviteId)
			.append(", ")
			.append(System.currentTimeMillis())
			.append(",")
			.append(state)
			.append(")");
		String sql = x.toString();
		Trace.T(sql);
		InnerProvider.execSQL(SocialInviteTable.CONTENT_URI,sql);
		dump();
	}
	
	public static void deleteInvite(long inviteId){
		StringBuffer x = new StringBuffer();
		x.append("DELETE FROM ")
			.append("social_invite")
			.append(" WHERE ")
			.append("invite_id")
			.append("=")
			.append(inviteId);
		String sql = x.toString();
		Trace.T(sql);
		InnerProvider.execSQL(SocialInviteTable.CONTENT_URI,sql);
		dump();
	}
	
	public static void updateInvite(long inviteId,int state){
		StringBuffer x = new StringBuffer();
		// Changes the state of the matching row; unlike addInvite and deleteInvite, it does not
		// call dump afterwards.
		x.append("UPDATE ")
			.append("social_invite")
			.append(" SET ")
			.append("invite_state")
			.append("=")
			.append(state)
			.append(" WHERE ")
			.append("invite_id")
			.append("=")
			.append(inviteId);
		String sql = x.toString();
		Trace.T(sql);
		InnerProvider.execSQL(SocialInviteTable.CONTENT_URI,sql);
	}
	/**
	 * 
	 * @return null when the query returns no cursor
	 */
	public static List<Long> getInvitingIDs(){
		StringBuffer x = new StringBuffer();
		x.append("SELECT ")
			.append("invite_id")
			.append(" FROM ")
			.append("social_invite");
		String sql = x.toString();
		Trace.T(sql);
		// Returns null when the provider gives no cursor. Otherwise returns the ids in the order
		// the cursor yields them, or an empty list if the table is empty.
		Cursor cursor = InnerProvider.rawQuery(SocialInviteTable.CONTENT_URI,sql);
		if (cursor == null) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			list.add(cursor.getLong(0));
		}
		cursor.close();
		Trace.T(list);
		return list;
	}
	
	/**
	 * Runs the same query as getInvitingIDs and logs the ids; addInvite and deleteInvite ignore
	 * its return value.
	 */
	public static List<Long> dump(){
		StringBuffer x = new StringBuffer();
		x.append("SELECT ")
			.append("invite_id")
			.append(" FROM ")
			.append("social_invite");
		String sql = x.toString();
		Trace.T(sql);
		Cursor cursor = InnerProvider.rawQuery(SocialInviteTable.CONTENT_URI,sql);
		if (cursor == null) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			list.add(cursor.getLong(0));
		}
		cursor.close();
		Trace.T(list);
		return list;
	}
}
