/*
 * Mirrors the server's tag results into the local tag table (TagDAO) and the tag-to-member mapping
 * table (TagMappingDAO), then posts a notification to the main side. The create and delete paths,
 * and removals after a list sync, write mappings while holding the shared TagMappingDAO.SyncTag
 * lock. A list result is also passed to an optional watcher, which is read and set under this
 * object's monitor.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.TagBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.TagDAO;
import com.obvalin.teatalk.database.dao.TagMappingDAO;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.TagOperate;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class TagWorker extends TagBroker implements TagBroker.TagBrokerListener {
    /**
     * Registers this object as the listener for its own broker on the shared client.
     */
    public TagWorker() {
        this.init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onCreateTagFailed(String reason, CinTransaction trans) {
        // Goes through WorkerUtil with reasonId -1, so an empty reason shows no toast at all.
        WorkerUtil.showToast(reason, trans);
    }

    @Override
    public void onCreateTagOK(long tagId, String tagName , List<Long> exitMembers) {
        // The tag row is upserted before its mappings are written. The mappings record the active
        // user's id together with exitMembers.
        ContentValues value = new ContentValues();
        value.put("tag_id", tagId);
        value.put("tag_name", tagName);
        TagDAO.insertOrUpdate(value);
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        synchronized (TagMappingDAO.SyncTag) {
            TagMappingDAO.insertTagMessage(cr, tagId, tagName, CoreContext.getInstance().mActiveUser.userId, exitMembers);
        }
        // result
        Bundle b = new Bundle();
        b.putLong("tag_id", tagId);
        b.putString("tag_name", tagName);
        CoreService.sendToMain("NOTIFY_TAG_CREATED", 1048579, b);
    }

    @Override
    public void onDeleteTagFailed(String reason, CinTransaction trans) {
        // Failure posts an empty bundle, so receivers get no tag id to read.
        CoreService.sendToMain("NOTIFY_TAG_DELETE", 1048580, new Bundle());
    }

    @Override
    public void onDeleteTagOK(long tagId) {
        // The tag row is removed first, then its member mappings under the mapping lock.
        TagDAO.deleteTagById(tagId);
        synchronized (TagMappingDAO.SyncTag) {
            TagMappingDAO.delete(tagId);
        }
        // result
        Bundle b = new Bundle();
        b.putLong("tag_id", tagId);
        CoreService.sendToMain("NOTIFY_TAG_DELETE", 1048579, b);
    }

    @Override
    public void onGetTagListOk(List<RCSTag> tags) {
        Trace.T(tags == null ? 0 : tags.size());
        // The cache is cleared even for a null or empty list. That case then returns early, so no
        // tables change, no refresh is posted and the watcher is not called.
        clearMembersCache();
        if (tags == null || tags.isEmpty()) {
            return;
        }

        // These two lists are kept in step: entry i of tagIds belongs with entry i of tagNames,
        // and TagDAO.fastSync receives them as a pair.
        ArrayList<Long> tagIds = new ArrayList<Long>();
        ArrayList<String> tagNames = new ArrayList<String>();
        for (RCSTag tag : tags) {
            tagIds.add(tag.tagId);
            tagNames.add(tag.tagName);
            // Each tag's member list is synced on its own inside the loop, without the SyncTag
            // lock.
            TagMappingDAO.fastSync(tag.tagId, tag.userIds);
        }

        // The ids returned here have their mappings dropped in one batch, and only when the list
        // is non-empty.
        ArrayList<Long> removes = (ArrayList<Long>) TagDAO.fastSync(tagIds, tagNames);
        if (!removes.isEmpty()) {
            synchronized (TagMappingDAO.SyncTag) {
                TagMappingDAO.fastRemove(removes);
            }
        }

        // result
        CoreService.sendToMain("NOTIFY_TAG_LIST_REFRESH", true);
        // Uses the same monitor as the synchronized setTagListWatcher, so the watcher is checked
        // and called without racing a replacement.
        synchronized (this) {
            if (mTagListWatcher != null) {
                mTagListWatcher.onTagListResult(true);
            }
        }
    }

    @Override
    public void onGetTagListFailed(List<RCSTag> tags) {
        // On failure the local tables stay as they were, and only the watcher hears about it.
        synchronized (this) {
            if (mTagListWatcher != null) {
                mTagListWatcher.onTagListResult(false);
            }
        }
    }


    @Override
    public void onMedifyTagNameFailed(String reason, CinTransaction trans) {
        WorkerUtil.showToast(reason, trans);
    }

    @Override
    public void onModifyTagNameOK(long tagId, String tagName) {
        TagDAO.updateTag(tagId, tagName);

        // result
        Bundle b = new Bundle();
        b.putLong("tag_id", tagId);
        b.putString("tag_name", tagName);
        CoreService.sendToMain("NOTIFY_TAG_UPDATE", 1048579, b);
    }

    @Override
    public void onNotAvailable(CinTransaction trans) {
        // Reported under the tag-update notification with a null bundle.
        CoreService.sendToMain("NOTIFY_TAG_UPDATE", 1048580, null);
    }

    @Override
    public void onOperateTagFailed(String reason, CinTransaction trans) {
        // A failed operate is reported through the list-refresh notification with a null bundle.
        CoreService.sendToMain("NOTIFY_TAG_LIST_REFRESH", 1048580, null);
    }

    @Override
    public void onOperateTagOK(List<TagOperate> tags, List<TagOperate> remove) {
        // The tags to add are inserted into the tag table as paired id and name lists. Their
        // mappings are then inserted raw, and finally the mappings in remove are deleted.
        List<Long> tagIds = new ArrayList<Long>();
        List<String> tagNames = new ArrayList<String>();
        for (TagOperate tag : tags) {
            tagIds.add(tag.getTagId());
            tagNames.add(tag.getTagName());
        }
        TagDAO.insertTags(tagIds, tagNames);
        TagMappingDAO.rawInsert(tags);
        TagMappingDAO.removeMaps(remove);

        CoreService.sendToMain("NOTIFY_TAG_LIST_REFRESH", 1048579, null);

    }


    // ======================= public area ======================= //
    public void sendMessage(CinMessage msg) {
        // The cast throws ClassCastException if msg is not a CinRequest.
        sendRequest((CinRequest) msg);
    }

    public synchronized void setTagListWatcher(ITagListWatcher watcher) {
        mTagListWatcher = watcher;
    }

    // ======================= public watcher ======================= //
    public interface ITagListWatcher {
        void onTagListResult(boolean success);
    }

    // ======================= private area ======================= //
    ITagListWatcher mTagListWatcher;

    private void clearMembersCache() {
        Trace.T();
        // The list is locked on itself while it is cleared.
        synchronized (mMembers) {
            mMembers.clear();
        }
    }

    /**
     * Within this class the list is only ever cleared, under its own monitor.
     */
    private List<Long> mMembers = new ArrayList<Long>();
}
