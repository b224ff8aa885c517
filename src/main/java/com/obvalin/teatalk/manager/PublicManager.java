/*
 * Keeps cached lists of public accounts (followed, all, search results and recommended) and turns
 * them into ContactItemViewModel rows for display. The constructor loads the followed list through
 * the AIDL manager and registers with the local broadcast for nine public-account actions.
 * onReceive then refreshes the matching cache and re-sends the event with "_UI" appended and the
 * same session id, 1048579 or 1048580. Each notification replaces a cache rather than merging into
 * it, so the getters return whatever the last notification stored. The Find methods look up one
 * entity by public id, and some of them reload their list from the AIDL manager first.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.PublicBroker;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.PublicDAO;
import com.obvalin.teatalk.model.ContactItemViewModel;

import app.common.broadcast.local.LocalBroadcast;
import com.galvenex.xyzw.utils.AppLogger;
import app.common.util.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocalBroadcast.Receiver so the shared broadcast can call onReceive with an action, a
 * session id and a bundle.
 */
public class PublicManager extends TBaseManager implements LocalBroadcast.Receiver
{

    public static final String TAG = "PublicManager";

    private List<PublicEntity> mFocusList; //关注的列表

    private List<PublicEntity> mGetAllList;// 查询全部

    private List<PublicEntity> mSearchList;// 查询的结果

    private List<ContactItemViewModel> mShowItemList; //显示的列表

    private List<PublicEntity> mRecommandList; //推荐列表

    private BroadcastReceiver mReceiver;

    private ContentResolver mCr;

    /**
     * Inclusive bounds of the id range that getPublicAccountById accepts; an id outside it returns
     * null without touching the database.
     */
    public static final long PUBLIC_ACCOUNT_ID_START = 600000000000l;

    public static final long PUBLIC_ACCOUNT_ID_END = 700000000000l;

    /**
     * The empty mFocusList created first is replaced by the AIDL manager's list, which can be
     * null. Every reader of mFocusList except getFocusPublicList copes with a null list.
     */
    public PublicManager(ContentResolver cr)
    {
        mGetAllList = new ArrayList<PublicEntity>();
        mShowItemList = new ArrayList<ContactItemViewModel>();
        mFocusList = new ArrayList<PublicEntity>();
        mSearchList = new ArrayList<PublicEntity>();
        mRecommandList = new ArrayList<PublicEntity>();
        mCr = cr;
        mFocusList = RCSAppContext.getInstance().getAidlManager().getFocusPublicList(mCr);
        registerReceiver();
    }

    private void registerReceiver()
    {
        // attach wraps this manager as a BroadcastReceiver. The filter lists exactly the nine
        // actions that onReceive handles, so a new action needs an entry both here and there.
        mReceiver = RCSAppContext.getInstance().getBroadcast().attach(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_PUBLIC_GET_ALL");
        filter.addAction("NOTIFY_PUBLIC_GET_FOCUS");
        filter.addAction("NOTIFY_PUBLIC_GET_MENU");
        filter.addAction("NOTIFY_PUBLIC_SEARCH");
        filter.addAction("NOTIFY_PUBLIC_SET_FOCUS");
        filter.addAction("NOTIFY_PUBLIC_SET_RECEIVE");
        filter.addAction("NOTIFY_PUBLIC_MENU_MSG");
        filter.addAction("NOTIFY_PUBLIC_CARD_INFO");
        filter.addAction("NOTIFY_PUBLIC_GET_RECOMMEND_LIST");
        RCSAppContext.getInstance().getBroadcast().register(mReceiver, filter);
    }

    /**
     * 从GetAll界面搜索PublicEntity
     */
    public PublicEntity FindPublicFromAllList(final long publicId)
    {
        // Linear scan of the cache filled by a NOTIFY_PUBLIC_GET_ALL notification; it returns the
        // first entity whose id matches, or null.
        for (PublicEntity publicEntity : mGetAllList)
        {
            if (publicId == publicEntity.getPublicId())
            {
                return publicEntity;
            }
        }
        return null;
    }

    /**
     * 从关注界面搜索
     * 
     * @return PublicEntity
     */
    public PublicEntity FindPublicFromFocusList(final long publicId)
    {
        // Reloads the followed list on every call, so the lookup sees follows made since the last
        // notification; the cached list is replaced as a side effect.
        mFocusList = RCSAppContext.getInstance().getAidlManager().getFocusPublicList(mCr);
        if (mFocusList == null)
        {
            return null;
        }
        for (PublicEntity publicEntity : mFocusList)
        {
            if (publicId == publicEntity.getPublicId())
            {
                return publicEntity;
            }
        }
        return null;
    }

    /**
     * 从推荐列表寻找公众号
     * 
     * @return PublicEntity
     */
    public PublicEntity FindPublicFromRecommondList(final long publicId)
    {
        // Scans only the last recommend list received. Nothing here reloads it, so it stays empty
        // until a NOTIFY_PUBLIC_GET_RECOMMEND_LIST notification with session 1048579 arrives, and
        // clearRecommondList empties it again.
        for (PublicEntity publicEntity : mRecommandList)
        {
            if (publicId == publicEntity.getPublicId())
            {
                return publicEntity;
            }
        }
        return null;
    }

    /**
     * 从档次搜索结果列表中查找公众号Entity
     * 
     * @return PublicEntity
     */
    public PublicEntity FindPublicFromSearchList(final long publicId)
    {
        // Reloads the latest search results from the AIDL manager before scanning, which also
        // replaces the cache that getSearchList converts.
        mSearchList = RCSAppContext.getInstance().getAidlManager().getSearchPublicList(mCr);
        for (PublicEntity publicEntity : mSearchList)
        {
            if (publicId == publicEntity.getPublicId())
            {
                return publicEntity;
            }
        }
        return null;
    }

    /**
     * 清空所有公众号列表
     */
    public void clearAllPublicList()
    {
        // mFocusList is null when the AIDL manager returned none. The recommend list is left alone
        // here; clearRecommondList empties it separately.
        if (mFocusList != null)
        {
            mFocusList.clear();
        }
        mGetAllList.clear();
        mSearchList.clear();
        clearShowList();
    }

    public void clearRecommondList()
    {
        mRecommandList.clear();
    }

    public void clearSearchList()
    {
        mSearchList.clear();
    }

    public void clearShowList()
    {
        mShowItemList.clear();
    }

    public ContactItemViewModel convert(PublicEntity publicEntity)
    {
        String name = null;
        String quanpin = null;
        String jianpin = null;
        if (publicEntity == null)
        {
            return null;
        }
        // Without a name, name, quanpin and jianpin all stay null, and the row is still built.
        // quanpin converts the name as given and jianpin converts its upper-cased form, both
        // through the same PinyinConverter.
        if (publicEntity.getName() != null)
        {
            name = publicEntity.getName();
            quanpin = PinyinConverter.getInstance().convert(name);
            jianpin = PinyinConverter.getInstance().convert(name.toUpperCase());
        }
        // Apart from the name fields, only the public id, portrait id, description and intro come
        // from the entity; the other arguments are fixed values.
        ContactItemViewModel model = new ContactItemViewModel(name, null, quanpin,
                jianpin,
                publicEntity.getPublicId(), -1,
                4L,
                publicEntity.getPortraitId(), publicEntity.getDescription(),
                4, null, false, publicEntity.getIntro());
        return model;

    }

    public List<ContactItemViewModel> convertByPublicAccountList(
            List<PublicEntity> accountList)
    {
        List<ContactItemViewModel> itemList = new ArrayList<ContactItemViewModel>();
        // A null or empty input yields an empty, non-null list. An entry whose conversion throws
        // is logged and skipped, so the result can be shorter than the input. A null entry
        // converts to null and is kept as a null row.
        if (accountList != null && accountList.size() > 0)
        {
            for (int i = 0; i < accountList.size(); i++)
            {
                PublicEntity placeholder = accountList.get(i);
                try
                {

                    itemList.add(convert(placeholder));

                }
                catch (Exception e)
                {
                    AppLogger.error("ContactConvertSearchResultModel",
                            "ContactConvertSearchResultModel >> convert > NullPointer");
                }
            }
        }
        return itemList;
    }

    public PublicEntity findPublicFromAll(long mGetAllPublicId)
    {
        // mGetAllList becomes null when a NOTIFY_PUBLIC_GET_ALL bundle has no list under "KEY",
        // because Bundle.getParcelableArrayList returns null then; hence this guard.
        if (mGetAllList == null)
            return null;
        if (mGetAllList.size() > 0)
        {
            for (PublicEntity publicEntity : mGetAllList)
            {
                if (publicEntity.getPublicId() == mGetAllPublicId)
                {
                    return publicEntity;
                }
            }
        }
        return null;
    }

    public PublicEntity getCurreEntity()
    {
        // Delegates to the AIDL manager, because this class keeps no current entity of its own.
        return RCSAppContext.getInstance().getAidlManager().getcurrentEntity();
    }

    public List<PublicEntity> getFocusPublicList()
    {
        // Returns the live cached list, possibly null, rather than a copy, so clearAllPublicList
        // empties what the caller holds.
        return mFocusList;
    }

    public List<PublicEntity> getGetAllList()
    {
        return mGetAllList;
    }

    public List<PublicEntity> getNewSearchList()
    {
        return mSearchList;
    }

    /**
     * For example, 650000000000 is in range and is read through PublicDAO, while 599999999999 or
     * 700000000001 return null at once.
     */
    public PublicEntity getPublicAccountById(long publicId)
    {
        // 通过PublicId 获取公众号相关信息 ，根据 ID范围来显示
        if (publicId > PUBLIC_ACCOUNT_ID_END || publicId < PUBLIC_ACCOUNT_ID_START)
            return null;
        return PublicDAO.getOne(mCr, publicId);
    }

    public List<ContactItemViewModel> getRecommondList()
    {
        // Returns mShowItemList itself, so a later clearShowList or rebuild affects the caller's
        // list; getSearchList and getShowList return copies instead.
        mShowItemList = convertByPublicAccountList(mRecommandList);
        return mShowItemList;
    }

    public List<ContactItemViewModel> getSearchList()
    {
        List<ContactItemViewModel> list = new ArrayList<ContactItemViewModel>();
        // mShowItemList is rebuilt from the search cache and then copied, so the returned list
        // survives later rebuilds or clearShowList.
        mShowItemList = convertByPublicAccountList(mSearchList);
        list.addAll(mShowItemList);
        return list;
    }

    public List<ContactItemViewModel> getShowList()
    {
        List<ContactItemViewModel> list = new ArrayList<ContactItemViewModel>();
        // Builds the rows from the followed accounts; a null focus list gives an empty result.
        mShowItemList = convertByPublicAccountList(mFocusList);
        list.addAll(mShowItemList);
        return list;
    }

    @Override
    public void onReceive(String action, int sessionId, Bundle data)
    {
        // Every branch forwards the notification as the same action plus "_UI". Session 1048579
        // first refreshes the related cache or acts on the data, while 1048580 only forwards,
        // usually without the bundle. Other session ids send nothing, except in the recommend-list
        // branch, and the menu branch reloads the focus list for any session.
        LocalBroadcast mBroadcast = RCSAppContext.getInstance().getBroadcast();
        if ("NOTIFY_PUBLIC_GET_ALL".equals(action))
        {
            if (sessionId == 1048579)
            {
                // Replaces the cache with the bundle's "KEY" list, which may be null.
                mGetAllList = data.getParcelableArrayList("KEY");
                mBroadcast.sendEvent("NOTIFY_PUBLIC_GET_ALL_UI",
                        1048579);
            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEvent("NOTIFY_PUBLIC_GET_ALL_UI",
                        1048580);
            }
        }
        else if ("NOTIFY_PUBLIC_GET_FOCUS".equals(action))
        {
            if (sessionId == 1048579)
            {
                // The reload runs on a new thread, and mFocusList is assigned from that thread. If
                // the AIDL manager returns null, the thread stops without sending either event.
                Thread t = new Thread()
                {
                    @Override
                    public void run()
                    {
                        mFocusList = RCSAppContext.getInstance().getAidlManager()
                                .getFocusPublicList(mCr);
                        if (mFocusList == null)
                        {
                            Trace.T("error NOTIFY_PUBLIC_GET_FOCUS");
                            return;
                        }
                        else
                        {
                            Trace.T("yuan");
                        }
                        mBroadcast.sendEvent("NOTIFY_PUBLIC_GET_FOCUS_UI",
                                1048579);
                        // The session-list refresh carries the incoming bundle unchanged.
                        mBroadcast.sendEventWithData(
                                "NOTIFY_SESSION_LIST_REFRESH",
                                1048579, data);
                    }

                };
                t.start();

            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEvent("NOTIFY_PUBLIC_GET_FOCUS_UI",
                        1048580);
            }
        }
        else if ("NOTIFY_PUBLIC_SEARCH".equals(action))
        {
            if (sessionId == 1048579)
            {
                // The search results are read from the AIDL manager rather than from the bundle.
                mSearchList = RCSAppContext.getInstance().getAidlManager()
                        .getSearchPublicList(mCr);
                mBroadcast.sendEvent("NOTIFY_PUBLIC_SEARCH_UI",
                        1048579);
            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEvent("NOTIFY_PUBLIC_SEARCH_UI",
                        1048580);
            }
        }
        // 请求推荐号码
        else if (action.equals("NOTIFY_PUBLIC_GET_RECOMMEND_LIST"))
        {
            if (sessionId == 1048579)
            {
                // The recommend list arrives as a Serializable under "KEY", unlike the Parcelable
                // list used by the get-all branch.
                mRecommandList = (ArrayList<PublicEntity>) data.getSerializable("KEY");
                mBroadcast
                        .sendEvent("NOTIFY_PUBLIC_GET_RECOMMEND_LIST_UI",
                                1048579);
            }
            else
            {
                // Any session id other than 1048579 is forwarded as 1048580.
                mBroadcast.sendEvent("NOTIFY_PUBLIC_GET_RECOMMEND_LIST_UI",
                        1048580);
            }
        }
        else if ("NOTIFY_PUBLIC_GET_MENU".equals(action))
        {
            // The focus list is reloaded for every session id, even ids that send no event. Only
            // PUBLIC_ID is copied into the outgoing bundle.
            mFocusList = RCSAppContext.getInstance().getAidlManager().getFocusPublicList(mCr);

            long publicId = data.getLong("PUBLIC_ID");

            Bundle bundle = new Bundle();
            bundle.putLong("PUBLIC_ID", publicId);
            if (sessionId == 1048579)
            {
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_GET_MENU_UI",
                        1048579, bundle);
            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_GET_MENU_UI",
                        1048580, bundle);
            }

        }
        else if ("NOTIFY_PUBLIC_SET_FOCUS".equals(action))
        {
            if (sessionId == 1048579)
            {

                long uid = RCSAppContext.getInstance().mAccount.userId;
                // PUBLIC_ID defaults to 0 and "KEY" to false, so a bundle without the flag is
                // handled as an unfollow.
                long id = data.getLong("PUBLIC_ID", 0);
                boolean isFocus = data.getBoolean("KEY", false);
                // 如果取消关注,则删除已存在的公众号会话
                if (!isFocus)
                {
                    // An unfollow removes the session that is looked up by public id; the cached
                    // entities are not changed here.
                    RCSAppContext.getInstance().getSessionManager().deleteSession(
                            RCSAppContext.getInstance().getSessionManager().getSessionByPublicId(id));
                }
                else
                {
                    PublicEntity publicEntity = null;
                    // The search scan has no break, so with duplicate ids the last match wins. The
                    // focus scan is used only when the search list has no match, and it stops at
                    // the first match.
                    for (PublicEntity search : mSearchList)
                    {
                        if (id == search.getPublicId())
                        {
                            publicEntity = search;
                        }
                    }
                    if (publicEntity == null && mFocusList != null)
                    {
                        for (PublicEntity focus : mFocusList)
                        {
                            if (id == focus.getPublicId())
                            {
                                publicEntity = focus;
                                break;
                            }
                        }
                    }
                    // A known entity is marked followed and written back through PublicDAO. For an
                    // unknown one, only a card-info request for uid and id is sent.
                    if (publicEntity != null)
                    {
                        publicEntity.setIsAttentive(true);
                        PublicDAO.updateOne(mCr, publicEntity);
                    }
                    else
                    {
                        RCSAppContext
                                .getInstance()
                                .getAidlManager()
                                .sendCinMessage(
                                    PublicBroker.requestPublicCardInfo(uid,
                                        id));
                    }
                }
                // The focus list is reloaded after either path. Both events carry the original
                // bundle, so receivers see PUBLIC_ID and the follow flag.
                mFocusList = RCSAppContext.getInstance().getAidlManager().getFocusPublicList(mCr);
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_SET_FOCUS_UI",
                        1048579, data);
                mBroadcast.sendEventWithData("NOTIFY_SESSION_LIST_REFRESH",
                        1048579, data);

            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_SET_FOCUS_UI",
                        1048580, data);
            }
        }
        else if ("NOTIFY_PUBLIC_SET_RECEIVE".equals(action))
        {
            if (sessionId == 1048579)
            {
                // Only the 1048579 path reloads the followed list and forwards the bundle.
                mFocusList = RCSAppContext.getInstance().getAidlManager()
                        .getFocusPublicList(mCr);
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_SET_RECEIVE_UI",
                        1048579, data);
            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEvent("NOTIFY_PUBLIC_SET_RECEIVE_UI",
                        1048580);
            }
        }
        else if ("NOTIFY_PUBLIC_MENU_MSG".equals(action))
        {
            if (sessionId == 1048579)
            {
                // Menu messages are passed through with their data for 1048579; for 1048580 the
                // event is sent without data.
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_MENU_MSG_UI",
                        1048579, data);
            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEvent("NOTIFY_PUBLIC_MENU_MSG_UI",
                        1048580);
            }
        }
        else if ("NOTIFY_PUBLIC_CARD_INFO".equals(action))
        {
            if (sessionId == 1048579)
            {
                // Card info follows the same rule: the bundle is forwarded only for 1048579.
                mBroadcast.sendEventWithData("NOTIFY_PUBLIC_CARD_INFO_UI",
                        1048579, data);
            }
            else if (sessionId == 1048580)
            {
                mBroadcast.sendEvent("NOTIFY_PUBLIC_CARD_INFO_UI",
                        1048580);
            }
        }
    }

    @Override
    public void onRegisterReceiver()
    {
        // The isRegisterReceiver flag from TBaseManager keeps repeated calls from registering
        // again.
        if (!isRegisterReceiver())
        {
            registerReceiver();
            setRegisterReceiver(true);
        }
    }

    @Override
    public void onUnRegisterReceiver()
    {

    }
}
