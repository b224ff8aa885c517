package com.obvalin.simpl.core.tasks.social;

import com.dalnetix.cinclient.brokers.social.SocialListBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;

/**
 * Fetches the same page of topic ids as TakeTopicList but stores nothing: the ids the server
 * still lists are the result (a long[]), so callers can tell which topics still exist.
 */
public class TakeTopicListDir extends TakeTopicList
{
    public TakeTopicListDir(long userID, long topID, long size)
    {
        super(userID, topID, size);
    }

    @Override
    protected void onResponseRecv(CinTransaction t)
    {
        ArrayList<CinBody> bs = t.response().getBodys();
        long[] ids = new long[bs.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = SocialListBroker.getTopicId(CinHelper.parseMsgFromBody(bs.get(i)));
        }
        mResult = ids;
    }
}
