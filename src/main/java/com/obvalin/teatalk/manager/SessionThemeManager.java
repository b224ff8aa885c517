/*
 * Caches per-user chat session themes in memory on top of SessionThemeDAO, which reads and writes
 * them through the ContentResolver. Lookups hit the cache first, then the database, then the
 * global theme; updates write to the database and then to the cache. The constructor also
 * registers this object as a receiver on the app's local broadcast.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.SessionThemeDAO;
import com.obvalin.teatalk.model.chat.SessionTheme;

import app.common.broadcast.local.LocalBroadcast;

import java.util.HashMap;

public class SessionThemeManager implements LocalBroadcast.Receiver {
	private static final String TAG = "SessionThemeManager";
	private BroadcastReceiver mReceiver;
	private ContentResolver mCr;
	private HashMap<Long, SessionTheme> mThemeMap = null;
	private HashMap<Long, SessionTheme> mShopThemeMap = null;

	public SessionThemeManager(ContentResolver cr) {
		mCr = cr;
		mThemeMap = new HashMap<Long, SessionTheme>();
		mShopThemeMap = new HashMap<Long, SessionTheme>();
		registerReceiver();
	}

	private void registerReceiver() {
		mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
		IntentFilter filter = new IntentFilter();
		RCSAppContext.getInstance().getBroadcast().register(mReceiver, filter);
	}

	public SessionTheme getGlobalSessionTheme() {
	    return SessionThemeDAO.getGlobalSessionTheme(mCr);
	}
	
	public SessionTheme getThemeByUserId(long userId) {
		// have cache?
	    if (mThemeMap.containsKey(userId)) {
	        return mThemeMap.get(userId);
	    }
	    
		SessionTheme mTheme = SessionThemeDAO.getSessionThemeByUserId(mCr, userId);
		// not exist? search default
		if (null != mTheme) {
		    mThemeMap.put(userId, mTheme);
		    return mTheme;
		}
		// search default theme
		return SessionThemeDAO.getGlobalSessionTheme(mCr);
	}
	
	public void updateSessionTheme(SessionTheme theme) {
		// The database is written before the cache, and the cache entry always ends up as the
		// passed theme whether or not its token changed.
		SessionThemeDAO.insert(mCr, theme);
		if (mThemeMap.containsKey(theme.userId)) {
	        if (!mThemeMap.get(theme.userId).token.equals(theme.token)) {
	            mThemeMap.remove(theme.userId);
	        }
		}
		mThemeMap.put(theme.userId, theme);
	}

    @Override
    public void onReceive(String action, int error, Bundle bundle) {
        
    }
    
    public void cacheShopTheme() {
        
    }
}
