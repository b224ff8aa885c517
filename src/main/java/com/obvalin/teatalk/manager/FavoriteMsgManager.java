/*
 * Lists the current account's favorite messages from FavoriteMsgDAO and filters them by message
 * type. The constructor loads mAllMsgList; getInfos with a type of zero or more reloads it and
 * returns only the entries whose message has that type. getTypes reports the distinct types found
 * in whatever list was loaded last. A negative type returns a fresh unfiltered list and does not
 * update the cache.
 */
package com.obvalin.teatalk.manager;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.model.FavoriteMsgInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteMsgManager {

	private List<FavoriteMsgInfo> mAllMsgList;

	public FavoriteMsgManager() {
		initData();
	}

	private void initData() {
		// Reads the favorites of the account id held by the app context at the time of the call.
		mAllMsgList = FavoriteMsgDAO.getList(RCSAppContext.getInstance().getContext().getContentResolver(), RCSAppContext.getInstance().mAccount.userId);
	}

	public void clear() {
		// Empties the cached list, so getTypes returns nothing until getInfos reloads it.
		mAllMsgList.clear();
	}

	public List<FavoriteMsgInfo> getInfos(int fileterType) {
		// Any negative value means no filter; the result is a new database read and the cache is
		// left as it was.
		if (fileterType < 0) {
			return FavoriteMsgDAO.getList(RCSAppContext.getInstance().getContext().getContentResolver(), RCSAppContext.getInstance().mAccount.userId);
		}
		// The cache is refreshed here, so a later getTypes reflects this read.
		mAllMsgList = FavoriteMsgDAO.getList(RCSAppContext.getInstance().getContext().getContentResolver(), RCSAppContext.getInstance().mAccount.userId);
		List<FavoriteMsgInfo> out = new ArrayList<FavoriteMsgInfo>();
		{
			for (FavoriteMsgInfo info : mAllMsgList) {
				MessageBase message = info.message;
				// Favorites without a message never match a filter and are never counted as a
				// type.
				if (message != null) {
					if (message.getType() == fileterType) {
						out.add(info);
					}
				}

			}
		}
		return out;
	}

	/**
	 * Returns each distinct type once, in ascending order: types 3, 1, 3 give the list 1, 3.
	 */
	public ArrayList<Integer> getTypes() {
		ArrayList<Integer> out = new ArrayList<Integer>();
		{
			for (FavoriteMsgInfo info : mAllMsgList) {
				MessageBase message = info.message;
				if (message != null) {
					if (!out.contains(message.getType())) {
						out.add(info.message.getType());
					}
				}
			}
		}
		Collections.sort(out);
		return out;
	}
}
