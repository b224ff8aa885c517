/*
 * Runs favorite message sync as a queue of steps, handled one at a time. addOper appends a step
 * unless an equal one is already queued, and starts onNext when the queue is idle. onNext pops the
 * head into mOper and acts on its kind: fetch the server ID list, fetch details for local
 * favorites that lack content, push local adds and deletes, or apply a server notification. Each
 * step ends by calling onNext again, either directly or from the broker callbacks in mWorker, so
 * the queue only moves once a step reports back. Upload and delete requests record their message
 * ids in mToServerOpers, and the upload step ends only when every recorded id has had a reply.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.FavoriteMsgBroker;
import com.dalnetix.cinclient.entity.ClientFavoriteMsgInfo;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.data.UploadBaseEntity;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.model.FavoriteMsgFactory;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMsgSyncer
{
    /**
     * Carries one change pushed by the server: an add or delete flag, the favorite key, its date
     * and the raw message bytes that onServerNotification uses to rebuild the row.
     */
    public static class FavorNotificationOper extends FavorOper
    {
        boolean mIsAdd;
        long    mKey;
        long    mDateTime;
        byte[]  mValue;

        public FavorNotificationOper(boolean isAdd, long key, long dateTime, byte[] value)
        {
            mIsAdd = isAdd;
            mKey = key;
            mDateTime = dateTime;
            mValue = value;
            mOper = OPER.SERVER_NOTIFY;
        }

        /**
         * Equal when super.equals accepts o (for SERVER_NOTIFY that only needs the same kind), the
         * flag and key match, and mValue is the same array object. Array contents and mDateTime
         * are not compared, so two pushes with equal bytes held in different arrays both get
         * queued.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean parentEqual = super.equals(o);
            if (!parentEqual)
            {
                return false;
            }

            FavorNotificationOper oper = (FavorNotificationOper)o;

            return mIsAdd == oper.mIsAdd && mKey == oper.mKey && mValue == oper.mValue;
        }

        @Override
        public String toString()
        {
            return mOper.toString() + " " + mIsAdd + " " + mKey + " " + mDateTime;
        }
    }

    /**
     * One queued step. mCurrentKey and mPageSize only matter for SYNC_FROM_SERVER, where they
     * choose which local favorites to fill in.
     */
    public static class FavorOper
    {
        public OPER mOper;
        // 服务器同步使用
        public long mCurrentKey;
        public long mPageSize = 20;

        public FavorOper(OPER oper, long key, long pageSize)
        {
            mOper = oper;
            mCurrentKey = key;
            mPageSize = pageSize;
        }

        /**
         * Leaves mPageSize at its default of 20.
         */
        public FavorOper(OPER oper, long key)
        {
            mOper = oper;
            mCurrentKey = key;
        }

        public FavorOper(OPER oper)
        {
            mOper = oper;
            mCurrentKey = 0;
        }

        public FavorOper()
        {
        }

        /**
         * Drives the duplicate check in addOper. Two steps of the same kind are equal, except that
         * SYNC_FROM_SERVER also needs the same key and page size. Example: a queued SYNC_TO_SERVER
         * absorbs any later SYNC_TO_SERVER, while SYNC_FROM_SERVER steps at key 0 and key 40 are
         * both kept.
         */
        @Override
        public boolean equals(Object o)
        {
            FavorOper oper = (FavorOper)o;

            if (mOper != oper.mOper)
            {
                Trace.T("favor false");
                return false;
            }

            if (mOper == OPER.SYNC_FROM_SERVER)
            {
                Trace.T("favor " + Boolean.toString(mCurrentKey == oper.mCurrentKey && mPageSize == oper.mPageSize));
                return mCurrentKey == oper.mCurrentKey && mPageSize == oper.mPageSize;
            }
            else
            {
                Trace.T("favor true");
                return true;
            }
        }

        @Override
        public String toString()
        {
            return mOper.toString() + " " + mCurrentKey + " " + mPageSize;
        }

        public enum OPER
        {
            // 从服务器获取ID列表
            ALL_ID_LIST_FROM_SERVER,
            // 从服务器下载数据
            SYNC_FROM_SERVER,
            // 把本地的修改同步到服务器
            SYNC_TO_SERVER,
            // 服务器通知
            SERVER_NOTIFY,
        }
    }

    /**
     * Broker subclass whose callbacks feed replies back into the queue. Add and delete results
     * release a waiting message id, list and detail results move on to the next step, and changes
     * notify the UI.
     */
    private FavoriteMsgWorker mWorker = new FavoriteMsgWorker()
    {
        @Override
        public void onAddFailed(String messageId, CinTransaction request)
        {
            super.onAddFailed(messageId, request);

            // The message id given as the request's state object in sendMessageWithObj tells which
            // waiting entry to release.
            String key = (String)request.getStateObject();
            onUploadMsgResult(key, false);

            Trace.T(key);

            notifyChange();
        };

        @Override
        public void onAddOk(String messageId, long dateTime, long key, long version, byte[] messageBytes)
        {
            super.onAddOk(messageId, dateTime, key, version, messageBytes);

            onUploadMsgResult(messageId, true);

            Trace.T(messageId + " " + dateTime + " " + key + " " + version);

            notifyChange();
        };

        @Override
        public void onAlreadyHave(String messageId, String key)
        {
            super.onAlreadyHave(messageId, key);

            // A favorite the server already has is reported as unsuccessful, but its waiting id is
            // still released.
            onUploadMsgResult(messageId, false);

            Trace.T(messageId);

            notifyChange();
        };

        @Override
        public void onDeleteFailed(long version, String key, CinTransaction request)
        {
            super.onDeleteFailed(version, key, request);

            String id = (String)request.getStateObject();
            onUploadMsgResult(id, false);

            Trace.T(version + " " + id);

            notifyChange();
        };

        @Override
        public void onDeleteOk(long version, long key, String messageId)
        {
            super.onDeleteOk(version, key, messageId);

            onUploadMsgResult(messageId, true);

            Trace.T(version + " " + messageId);

            notifyChange();
        };

        @Override
        public void onGetListFailed()
        {
            super.onGetListFailed();

            // Clearing the flag lets the next downloadFavoriteMsg or refreshServerFavorList queue
            // the ID list again.
            setIDListSynced(false);

            Trace.T();

            onNext();
        };

        @Override
        public void onGetListOk(List<Long> serverKeys)
        {
            super.onGetListOk(serverKeys);

            Trace.T(serverKeys);

            onFromServerList(serverKeys);
        };

        @Override
        public void onGetMsgFailed(long[] datetimes, Long token)
        {
            super.onGetMsgFailed(datetimes, token);

            Trace.T();

            // The failure path also moves on to the next queued step.
            notifyDetailChange(false, token);

            onNext();
        };

        @Override
        public void onGetMsgOk(List<ClientFavoriteMsgInfo> msgs, long version, Long token)
        {
            super.onGetMsgOk(msgs, version, token);

            Trace.T(msgs.size());

            // onFromServerDetail starts the next step before the detail notice goes out.
            onFromServerDetail(msgs, version);

            notifyDetailChange(true, token);
        };

        @Override
        public void onLocalFavoriteDAOChanged()
        {
            Trace.T();

            notifyChange();
        };
    };

    // 等待服务器回复的操作（消息ID）
    private ArrayList<String>   mToServerOpers   = new ArrayList<String>();
    /**
     * FIFO queue of pending steps, guarded by synchronizing on the list itself.
     */
    private ArrayList<FavorOper> mOpers = new ArrayList<FavorOper>();

    // 正在进行的
    private FavorOper            mOper;

    // 已同步完ID列表
    private boolean             mIDListSynced = false;

    private void addToServerOper(String key)
    {
        Trace.T(key);
        synchronized (mToServerOpers)
        {
            mToServerOpers.add(key);
        }
    }

    /**
     * Logs any ids still waiting and drops them, so late replies for them are ignored by
     * removeToServerOper.
     */
    private void clearServerOper()
    {
        synchronized (mToServerOpers)
        {
            for (String key : mToServerOpers)
            {
                Trace.T("error " + key);
            }

            mToServerOpers.clear();
        }
    }

    private boolean isIDListSynced()
    {
        Trace.T(Boolean.toString(mIDListSynced));
        return mIDListSynced;
    }

    private boolean isServerOperEmpty()
    {
        synchronized (mToServerOpers)
        {
            Trace.T(mToServerOpers.size());
            return mToServerOpers.isEmpty();
        }
    }

    private void notifyChange()
    {
        Trace.T();

        // 通知UI更新
        CoreService.sendToMain("NOTIFY_FAVORITE_MSGS_UPDATE", 1048581);
    }

    /**
     * Sends the fetch token, which is the serverKey of the SYNC_FROM_SERVER step, with one result
     * code for success and another for failure.
     */
    private void notifyDetailChange(boolean isSuccess, Long token)
    {
        Trace.T();

        Bundle data = new Bundle();
        data.putLong("token", token);
        int result = isSuccess ? 1048579 : 1048580;

        CoreService.sendToMain("NOTIFY_FAVORITE_MSG_DETAIL_UPDATE", result, data);
    }

    /**
     * The id is registered before remove(info.key) is sent, so the reply's callback finds it
     * waiting.
     */
    private void onDeleteMsg(FavoriteMsgInfo info)
    {
        Trace.T(info.messageId);

        addToServerOper(info.messageId);
        mWorker.sendMessageWithObj(FavoriteMsgBroker.remove(info.key), info.messageId);
    }

    /**
     * Reads the favorites chosen by serverKey and pageSize while holding FavoriteMsgDAO.Tag, the
     * lock this class holds for every DAO read and write. It then passes them to onFetchDetails
     * with serverKey as the token.
     */
    private void onFetchDetail(long serverKey, long pageSize)
    {
        List<Long> datasFromServer;

        synchronized (FavoriteMsgDAO.Tag)
        {
            // 查找还没有完整内容的收藏
            datasFromServer = FavoriteMsgDAO.getUninitedMsg(serverKey, pageSize);
        }

        Trace.T(datasFromServer);

        onFetchDetails(serverKey, datasFromServer);
    }

    /**
     * A non-empty list sends one getMessage request that carries the token. The step then waits
     * for onGetMsgOk or onGetMsgFailed to call onNext.
     */
    private void onFetchDetails(Long token, List<Long> ids)
    {
        Trace.T(ids);

        // 如果没有了，那么通知数据变化后，启动下条数据同步
        if (ids != null && !ids.isEmpty())
        {
            mWorker.sendMessageWithObj(FavoriteMsgBroker.getMessage(ids), token);
            return;
        }

        notifyDetailChange(true, token);

        onNext();
    }

    /**
     * The ID list is not stored here; receiving it just ends the step.
     */
    private void onFromServerList(List<Long> serverKeys)
    {
        Trace.T(serverKeys);

        // 启动下一条同步
        onNext();
    }

    // 处理服务器推送的收藏变化
    private void onServerNotification()
    {
        // Expects a SERVER_NOTIFY step to have been queued as a FavorNotificationOper, or the cast
        // fails.
        FavorNotificationOper oper = (FavorNotificationOper)mOper;

        synchronized (FavoriteMsgDAO.Tag)
        {

            // Deleting by key first makes an add replace any earlier row with the same key, and
            // finishes a delete in one step.
            FavoriteMsgDAO.delete(null, oper.mKey);

            if (oper.mIsAdd)
            {
                ClientFavoriteMsgInfo client = new ClientFavoriteMsgInfo();
                client.dateTime = oper.mDateTime;
                client.key = oper.mKey;
                client.messageBytes = oper.mValue;

                // With no active user, the row is built and stored under user id 0.
                long userId;
                if (CoreContext.getInstance().mActiveUser == null)
                {
                    userId = 0;
                }
                else
                {
                    userId = CoreContext.getInstance().mActiveUser.userId;
                }

                FavoriteMsgInfo info = FavoriteMsgFactory.getInfo(client, userId, 1);
                FavoriteMsgDAO.insert(null, info, userId);
                
                Trace.T("add" + info.messageId + " " + info.key);
            }
            else
            {
                Trace.T("delete " + oper.mKey);
            }
        }

        notifyChange();

        onNext();
    }

    /**
     * Registers the id first. Messages with image files upload them through the data transfer
     * worker, and the add request is sent only after that upload succeeds.
     */
    private void onUploadMsg(FavoriteMsgInfo info)
    {
        addToServerOper(info.messageId);

        // 10: 多图消息
        if (info.message.getType() == 10)
        {
            Trace.T("TYPE_MULTI_IMAGE" + info.messageId);
            MultiImagesUploadDele dele = new MultiImagesUploadDele(new UploadBaseEntity.UploadDelegate()
            {
                @Override
                public void onResult(boolean success)
                {
                    onUploadMsgFileResult(info, success);
                };
            });

            dele.request(1, 0, 0, (MessageImages)info.message, "", info.getSize());
        }
        else if (info.message.needHandleFile() && !TextUtils.isEmpty(((MessageMultiple)info.message).getThumbId()))
        {
            Trace.T("TYPE_IMAGE" + info.messageId);
            int msgType = info.message.hasThumb() ? 1 : 2;

            ImageUploadDele dele = new ImageUploadDele(new UploadBaseEntity.UploadDelegate()
            {
                @Override
                public void onResult(boolean success)
                {
                    onUploadMsgFileResult(info, success);
                };
            });

            dele.request(msgType, 0, (MessageMultiple)info.message, "", info.getSize());
        }
        else
        {
            Trace.T(info.messageId);
            onUploadMsgImpl(info);
        }
    }

    /**
     * A failed file upload releases the waiting id as failed, so the step can still finish once
     * the other replies arrive.
     */
    private void onUploadMsgFileResult(FavoriteMsgInfo msg, boolean success)
    {
        Trace.T(msg.key + " " + msg.messageId + " " + success);

        if (success)
        {
            onUploadMsgImpl(msg);
        }
        else
        {
            onUploadMsgResult(msg.messageId, false);
        }
    }

    /**
     * The add request carries msg.message.getMessageId() as its state object, which onAddFailed
     * reads back.
     */
    private void onUploadMsgImpl(FavoriteMsgInfo msg)
    {
        Trace.T(msg.messageId);

        long userId = CoreContext.getInstance().mActiveUser == null ? 0 : CoreContext.getInstance().mActiveUser.userId;

        CinMessage cinMsg = msg.getCinMessage(userId);

        mWorker.sendMessageWithObj(FavoriteMsgBroker.add(msg.getSize(), cinMsg), msg.message.getMessageId());
    }

    // 一个收藏操作结果的回复
    private void onUploadMsgResult(String msgId, boolean success)
    {
        // Replies for ids that are not waiting, such as repeats or ids dropped by clearServerOper,
        // return without touching the queue. Example: a step that sent 3 requests calls onNext
        // only on the third reply.
        boolean isWaitingMsg = removeToServerOper(msgId);

        if (!isWaitingMsg)
        {
            Trace.T(msgId + " " + success + " null");
            return;
        }

        if (isServerOperEmpty())
        {
            Trace.T("finish");
            onNext();
        }
        else
        {
            Trace.T("waiting ");
        }
    }

    /**
     * Takes the oldest step, so steps run in the order they were added.
     */
    private FavorOper popOPer()
    {
        synchronized (mOpers)
        {
            if (mOpers.isEmpty())
            {
                Trace.T("null");
                return null;
            }

            FavorOper oper = mOpers.get(0);

            mOpers.remove(0);

            Trace.T(oper.toString());

            return oper;
        }
    }

    private boolean removeToServerOper(String msgId)
    {
        synchronized (mToServerOpers)
        {
            if (!mToServerOpers.contains(msgId))
            {
                Trace.T(msgId + " false");
                return false;
            }

            mToServerOpers.remove(msgId);
            Trace.T(msgId + " true");
            return true;
        }
    }

    private void setIDListSynced(boolean isSynced)
    {
        Trace.T(Boolean.toString(isSynced));
        mIDListSynced = isSynced;
    }

    /**
     * Rejects a step equal to one still in the queue. The running mOper is not compared, so a step
     * equal to the running one can wait behind it.
     */
    public void addOper(FavorOper oper)
    {
        synchronized (mOpers)
        {
            if (mOpers.contains(oper))
            {
                Trace.T("error exist favoritemsgs oper " + oper.toString() + " : " + mOpers.size());
                return;
            }

            mOpers.add(oper);

            Trace.T("favoritemsgs oper add " + oper.toString() + " : " + mOpers.size());

            // Processing starts here only when no step is running and the queue was empty before
            // this add. Otherwise the item waits for onNext.
            if (mOpers.size() == 1 && mOper == null)
            {
                onNext();
            }
        }
    }

    /**
     * Drops queued steps, the running step and the waiting ids, and clears mIDListSynced so the
     * next download fetches the ID list again.
     */
    public void clearCache()
    {
        Trace.T();

        synchronized (mOpers)
        {
            for (FavorOper oper : mOpers)
            {
                Trace.T("error remain oper " + oper.toString());
            }

            mOpers.clear();
            mOper = null;
        }

        clearServerOper();

        setIDListSynced(false);
    }

    // 发起获取最新的收藏数据。分两部，1：同步所有ID。然后同步数据
    // 如果已经同步过ID列表，则这次只同步数据
    public void downloadFavoriteMsg(long serverKey, int pageSize)
    {
        Trace.T(isIDListSynced() + " : " + serverKey);

        // The flag is set before the list arrives, so repeated calls do not queue it twice. On
        // this first call the detail page starts at key 0 whatever serverKey was passed.
        if (!isIDListSynced())
        {
            // 同步服务器ID列表
            setIDListSynced(true);

            FavorOper oper = new FavorOper(FavorOper.OPER.ALL_ID_LIST_FROM_SERVER);
            addOper(oper);

            // 同步服务器数据
            oper = new FavorOper(FavorOper.OPER.SYNC_FROM_SERVER, 0, pageSize);
            addOper(oper);
        }
        else
        {
            // 同步服务器数据
            FavorOper oper = new FavorOper(FavorOper.OPER.SYNC_FROM_SERVER, serverKey, pageSize);
            addOper(oper);
        }
    }

    /**
     * Received details are not written here; the method only advances the queue.
     */
    public void onFromServerDetail(List<ClientFavoriteMsgInfo> msgs, long version)
    {
        Trace.T(msgs.size());

        onNext();
    }

    /**
     * Sets mOper to the popped head, or to null when the queue is empty. The null is what lets
     * addOper start processing again.
     */
    public void onNext()
    {
        synchronized (mOpers)
        {
            mOper = popOPer();
        }

        if (mOper == null)
        {
            Trace.T("null");
            return;
        }

        switch (mOper.mOper)
        {
        case ALL_ID_LIST_FROM_SERVER:
            Trace.T("ALL_ID_LIST_FROM_SERVER");
            mWorker.sendMessage(FavoriteMsgBroker.getList());
            break;
        case SYNC_FROM_SERVER:
            Trace.T("SYNC_FROM_SERVER");
            onFetchDetail(mOper.mCurrentKey, mOper.mPageSize);
            break;
        case SYNC_TO_SERVER:
            Trace.T("SYNC_TO_SERVER");
            onToServer();
            break;
        case SERVER_NOTIFY:
            Trace.T("SERVER_NOTIFY");
            onServerNotification();
            break;
        default:
            break;
        }
    }

    /**
     * Status 3 rows become remove requests and status 2 rows go through onUploadMsg. Each one
     * registers a waiting id, and the last reply calls onNext through onUploadMsgResult.
     */
    public void onToServer()
    {
        // 所有待同步到服务器的收藏
        long userId = CoreContext.getInstance().mActiveUser == null ? 0 : CoreContext.getInstance().mActiveUser.userId;

        List<FavoriteMsgInfo> infos;
        synchronized (FavoriteMsgDAO.Tag)
        {
            infos = FavoriteMsgDAO.getSyncToServer(userId);
        }

        Trace.T(infos.size());

        boolean started = false;
        for (FavoriteMsgInfo msg : infos)
        {
            switch (msg.status)
            {
            // 待删除
            case 3:
                started = true;
                onDeleteMsg(msg);
                break;

            // 待上传
            case 2:
                started = true;
                onUploadMsg(msg);
                break;
            }
        }

        // Nothing was sent, so no reply will come and the queue moves on here.
        if (!started)
        {
            onNext();
        }
    }

    /**
     * Queues only the ID list fetch, and only while it is not marked synced; otherwise the call
     * does nothing.
     */
    public void refreshServerFavorList()
    {
        if (!isIDListSynced())
        {
            Trace.T();

            setIDListSynced(true);

            FavorOper oper = new FavorOper(FavorOper.OPER.ALL_ID_LIST_FROM_SERVER);
            addOper(oper);
        }
        else
        {
            Trace.T("cancel rep");
        }
    }

    /**
     * Passes the client to the broker worker that sends every request of this class.
     */
    public void setCinClient(CinClient client)
    {
        if (mWorker != null)
        {
            mWorker.setCinClient(client);
        }
    }

    /**
     * Wraps the caller's delegate so it is called at most once: after the first result mDele is
     * set to null, and later results are only logged.
     */
    private class ImageUploadDele
    {
        private UploadBaseEntity.UploadDelegate mDele;

        public ImageUploadDele(UploadBaseEntity.UploadDelegate dele)
        {
            mDele = dele;
        }

        public void request(int msgType, int source, MessageMultiple message, String fileType, int fileSize)
        {
            Trace.T("ImageUploadDele " + message.getMessageId());

            UploadBaseEntity.UploadDelegate dele = new UploadBaseEntity.UploadDelegate()
            {
                @Override
                public void onResult(boolean success)
                {
                    Trace.T("ImageUploadDele " + success);

                    if (mDele != null)
                    {
                        mDele.onResult(success);
                        mDele = null;
                    }
                };
            };

            // The file is queued on the data transfer worker, and its result reaches the one-shot
            // wrapper above.
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                .appendFavoriteMsgToUpload(msgType, source, message, fileType, fileSize, dele);
        }
    }

    /**
     * Same one-shot wrapping as ImageUploadDele, for multi-image messages, and it also passes an
     * image index to the transfer.
     */
    private class MultiImagesUploadDele
    {
        private UploadBaseEntity.UploadDelegate mDele;

        public MultiImagesUploadDele(UploadBaseEntity.UploadDelegate dele)
        {
            mDele = dele;
        }

        public void request(int msgType, int source, int index, MessageImages message, String fileType, int fileSize)
        {
            Trace.T("MultiImagesUploadDele " + message.getMessageId());

            UploadBaseEntity.UploadDelegate dele = new UploadBaseEntity.UploadDelegate()
            {
                @Override
                public void onResult(boolean success)
                {
                    Trace.T("MultiImagesUploadDele " + success);

                    if (mDele != null)
                    {
                        mDele.onResult(success);
                        mDele = null;
                    }
                };
            };

            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                .appendFavoriteImagesToUpload(msgType, source, index, message, fileType, fileSize, dele);
        }
    }
}
