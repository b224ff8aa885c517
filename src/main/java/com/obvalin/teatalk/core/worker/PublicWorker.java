/*
 * Receives the results of public-account requests from the broker and turns each into a
 * notification for the main side through CoreService.sendToMain, keyed by a per-operation name.
 * Every success handler sends code 1048579 and every failure handler 1048580 under the same name,
 * with a Bundle carrying ids, flags or error content. Several success handlers first bring local
 * state in line: PublicDAO rows reached through the ContentResolver, plus the DAO's shared search
 * list, focus list and current entity. Outgoing requests go through sendMessage, and the
 * constructor registers the instance as its own listener so that replies come back into these
 * methods.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.PublicBroker;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.cinclient.entity.PublicMenuEntity;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.PublicDAO;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class PublicWorker extends PublicBroker implements PublicBroker.PublicBrokerListener
{
    /**
     * Resolver of the application context, set once in the constructor and used for every
     * PublicDAO read and write below.
     */
    private ContentResolver mCr;

    public PublicWorker()
    {
        // init hands the shared client and this object, as listener, to the broker, which is how
        // the broker's replies arrive in the callbacks below.
        init(CoreContext.getInstance().mCinClient, this);
        mCr = CoreContext.getInstance().getContext().getContentResolver();
    }

    @Override
    public void onPublicCardInfoFailed(long publicId, String content)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("to", publicId);
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_CARD_INFO", 1048580, bundle);
    }

    @Override
    public void onPublicCardInfoOk(PublicEntity entity)
    {
        // A null entity sends no notification at all, so a caller waiting on the card reply hears
        // nothing.
        if (null != entity)
        {
            PublicEntity storedEntity = PublicDAO.getOne(mCr, entity.getPublicId());
            // Only an account already stored locally is refreshed; a card for an unknown account
            // is not inserted.
            if (null != storedEntity)
            {
                PublicDAO.updateOne(mCr, entity);
            }
            //处理搜索结果
            Bundle bundle = new Bundle();
            bundle.putLong("PUBLIC_ID", entity.getPublicId());
            PublicEntity temp = null;
            // The loop has no break, so if the search list holds the same id twice, temp ends as
            // the last match and only that one is replaced.
            for (PublicEntity enti : PublicDAO.getSearchList())
            {
                if (enti.getPublicId() == entity.getPublicId())
                {
                    temp = enti;
                }
            }
            
            if (null != temp)
            {
                // Replacing removes the old entry and appends the new one, so the account moves to
                // the end of the list: [A, B, C] with a fresh B becomes [A, C, B].
                PublicDAO.getSearchList().remove(temp);
                PublicDAO.getSearchList().add(entity);
            }
            // The entity becomes the current one even when it was not in the search list.
            PublicDAO.setCurrentPublicEntity(entity);
        
            bundle.putParcelable("KEY", entity);
            CoreService.sendToMain("NOTIFY_PUBLIC_CARD_INFO", 1048579, bundle);
        }
    }

    @Override
    public void onPublicGetAllFailed(String content)
    {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_ALL", 1048580, bundle);
    }

    @Override
    public void onPublicGetAllOk(long status, long index,
            long totalNum, ArrayList<PublicEntity> entity)
    {
        Bundle bundle = new Bundle();
        // The paging values status, index and totalNum are not forwarded; only the list travels.
        bundle.putParcelableArrayList("KEY", entity);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_ALL", 1048579, bundle);
    }

    @Override
    public void onPublicGetFocusFailed(String content)
    {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_FOCUS", 1048580, bundle);
    }

    @Override
    public void onPublicGetFocusOk(ArrayList<PublicEntity> list)
    {
        // Syncs the local focus rows to the server list in two passes, deleting first, then
        // updating or inserting; e.g. local {1, 2} and server {2, 3} delete 1, update 2 and insert
        // 3.
        List<PublicEntity> oldList = PublicDAO.getFocusPublicList(mCr);
        for (PublicEntity entity : oldList)
        {
            long oldId = entity.getPublicId();
            boolean isDel = true;
            for (PublicEntity serverEntity : list)
            {
                if (oldId == serverEntity.getPublicId())
                {
                    isDel = false;
                    break;
                }
            }
            if (isDel)
            {
                PublicDAO.deleteOne(mCr, oldId);
            }
        }
        // oldList is the snapshot taken before deletions, so an id found there has a row to
        // update, and any other id gets a new row.
        for (PublicEntity serverEntity : list)
        {
            long accountId = serverEntity.getPublicId();
            boolean isUpdate = false;
            for (PublicEntity oldEntity : oldList)
            {
                if (oldEntity.getPublicId() == accountId)
                {
                    isUpdate = true;
                    break;
                }
            }
            if (isUpdate)
            {
                PublicDAO.updateOne(mCr, serverEntity);
            }
            else
            {
                PublicDAO.insertOne(mCr, serverEntity);
            }
        }

        Bundle bundle = new Bundle();
        // PUBLIC_ID comes from the first entry of the pre-sync list, not from the server list;
        // with no earlier rows the key is absent.
        if (null != oldList && oldList.size() > 0)
        {
            bundle.putLong("PUBLIC_ID", oldList.get(0).getPublicId());
        }
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_FOCUS", 1048579, bundle);
    }

    @Override
    public void onPublicGetLastImageTextFailed(String content)
    {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_LAST_IMAGE_TEXT", 1048580, bundle);
    }

    @Override
    public void onPublicGetLastImageTextOK(ArrayList<ImageTextEntity> list)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_LAST_IMAGE_TEXT", 1048579, bundle);
    }

    @Override
    public void onPublicGetMenuFailed(long publicId, String content)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_MENU", 1048580, bundle);
    }

    @Override
    public void onPublicGetMenuOk(long publicId, ArrayList<PublicMenuEntity> list, byte[] menuBlob)
    {
        // The stored record serves only as an existence check; without a stored row nothing is
        // saved and no notification is sent.
        PublicEntity eneity = PublicDAO.getOne(mCr, publicId);
        if (null != eneity)
        {
            Bundle bundle = new Bundle();
            bundle.putLong("PUBLIC_ID", publicId);
            // The menu list and its raw blob are written into matching entries of the DAO's focus
            // list and each match is persisted; if no entry matches, the success bundle still goes
            // out with nothing saved.
            List<PublicEntity> oldMenu = PublicDAO.getFocusList();
            for (PublicEntity entity : oldMenu)
            {
                if (entity.getPublicId() == publicId)
                {
                    entity.setMenuList(list);
                    entity.setMenuBlob(menuBlob);
                    PublicDAO.updateOne(mCr, entity);
                }
            }
            CoreService.sendToMain("NOTIFY_PUBLIC_GET_MENU", 1048579, bundle);
        }
    }

    @Override
    public void onPublicGetRecommendListFailed(String content)
    {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_RECOMMEND_LIST", 1048580, bundle);
    }

    @Override
    public void onPublicGetRecommendListOK(int totalCount, ArrayList<PublicEntity> list)
    {
        Bundle bundle = new Bundle();
        // The int count is widened and stored as a long under total_count.
        bundle.putLong("total_count", totalCount);
        bundle.putSerializable("KEY", list);
        CoreService.sendToMain("NOTIFY_PUBLIC_GET_RECOMMEND_LIST", 1048579, bundle);
    }

    @Override
    public void onPublicReportFailed(long publicId)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        CoreService.sendToMain("NOTIFY_PUBLIC_REPORT", 1048580, bundle);
    }

    @Override
    public void onPublicReportOK(long publicId)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        CoreService.sendToMain("NOTIFY_PUBLIC_REPORT", 1048579, bundle);
    }

    @Override
    public void onPublicSearchFailed(String keyword, String content)
    {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_SEARCH", 1048580, bundle);
    }

    @Override
    public void onPublicSearchOk(String keyword, long index, long status,
            long totalNum, ArrayList<PublicEntity> list)
    {
        Bundle bundle = new Bundle();
        bundle.putString("content",keyword);
        bundle.putLong("total_count",totalNum);
        bundle.putLong("index",index);
        bundle.putLong("status",status);
        // Results are kept in the DAO's shared search list, not in the bundle; onPublicCardInfoOk
        // later swaps entries in this same list.
        PublicDAO.setSearchList(list);

        CoreService.sendToMain("NOTIFY_PUBLIC_SEARCH", 1048579, bundle);
    }

    @Override
    public void onPublicSetFocusFailed(long publicId, String content)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_SET_FOCUS", 1048580, bundle);
    }

    @Override
    public void onPublicSetFocusOk(long publicId, boolean isEnable, int failType)
    {
        // Following writes the attentive flag as 1 through insertOrUpdateOne; unfollowing deletes
        // the whole row, receive setting included.
        if(isEnable)
        {
        ContentValues values = new ContentValues();
        values.put("public_is_attentive", 1);
        PublicDAO.insertOrUpdateOne(mCr, publicId, values);
        }else{
            PublicDAO.deleteOne(mCr, publicId);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        bundle.putBoolean("KEY", isEnable);
        // failType is forwarded unchanged on both the follow and unfollow paths.
        bundle.putInt("FAILTYPE", failType);
        CoreService.sendToMain("NOTIFY_PUBLIC_SET_FOCUS", 1048579, bundle);
    }

    @Override
    public void onPublicSetReceiveFailed(long publicId, String content)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_SET_RECEIVE", 1048580, bundle);
    }

    @Override
    public void onPublicSetReceiveOk(long publicId, boolean isEnable)
    {
        ContentValues values = new ContentValues();
        // The receive choice is stored as 1 or 0 on its own column, leaving the attentive flag
        // untouched.
        values.put("public_isreveive_message", isEnable ? 1 : 0);
        PublicDAO.insertOrUpdateOne(mCr, publicId, values);

        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", publicId);
        bundle.putBoolean("KEY", isEnable);
        CoreService.sendToMain("NOTIFY_PUBLIC_SET_RECEIVE", 1048579, bundle);
    }

    @Override
    public void onSendPublicMenuMsgFailed(long msgId, String url, String content)
    {
        Bundle bundle = new Bundle();
        // The message id is sent under the PUBLIC_ID key, and the url argument is not forwarded.
        bundle.putLong("PUBLIC_ID", msgId);
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_MENU_MSG", 1048580, bundle);

    }

    @Override
    public void onSendPublicMenuMsgOk(long msgId, String content)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PUBLIC_ID", msgId);
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_PUBLIC_MENU_MSG", 1048579, bundle);
    }

    public void sendMessage(CinMessage msg)
    {
        // The cast means only CinRequest instances may be passed; any other CinMessage throws
        // ClassCastException.
        this.sendRequest((CinRequest) msg);
        
    }
}
