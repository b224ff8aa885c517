/*
 * Handles the results of friend operations sent through SocialContactBroker. Success callbacks
 * that change friendship state first bring the local contact, invite and notify tables in line
 * with the server, then post a notification to the main side. Every failure callback only posts.
 * Notifications that carry a user id put it under "user_id" and use 1048579 for success and
 * 1048580 for failure, while the friend list notifications use a boolean flag instead.
 */
package com.obvalin.teatalk.core.worker.social;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.social.SocialContactBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.CardWorker;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactNotifyDAO;
import com.obvalin.teatalk.database.dao.social.SocialInviteDAO;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialContactWorker extends SocialContactBroker implements
        SocialContactBroker.SocialFriendListener {
    /**
     * Registers this instance as its own listener on the shared client, so the callbacks below
     * fire for requests sent through it.
     */
    public SocialContactWorker() {
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onAddFriendApplicationFailed(long userId,
            CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_APPLY_FRIEND",
                1048580, bundle);
    }

    @Override
    public void onAddFriendApplicationOk(long userId, long applyId) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        // The invite is recorded only after the server accepts the application.
        SocialInviteDAO.addInvite(userId, 0);
        
        CoreService.sendToMain("NOTIFY_SOCIAL_APPLY_FRIEND",
                1048579, bundle);
    }

    @Override
    public void onDeleteFriendFailed(long userId, CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_FRIEND",
                1048580, bundle);
    }

    @Override
    public void onDeleteFriendOk(long userId) {
        // The contact row, its added-notify record and any invite are all removed before the
        // notification goes out, so a receiver that reloads already sees the friend gone.
        SocialContactDAO.delete(CoreContext.getInstance().getContext()
                .getContentResolver(), userId);
        SocialContactNotifyDAO.delectAdded(CoreContext.getInstance()
                .getContext().getContentResolver(), userId);
        SocialInviteDAO.deleteInvite(userId);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_FRIEND",
                1048579, bundle);
    }

    @Override
    public void onGetContactListFailed(CinTransaction transaction) {
        // Sending false here and true for an unchanged version lets the receiver tell a failed
        // fetch from a list that did not change.
        CoreService.sendToMain("NOTIFY_SOCIAL_FRIEND_LIST_NOCHANGE", false);
    }

    @Override
    public void onGetContactListOk(long version, ArrayList<Long> friendList,
            HashMap<Long, String> records) {
        UserSetting setting = CoreContext.getInstance().getSettingManager()
                .getUserSetting();
        // A matching stored version skips the whole diff and leaves the local table untouched.
        if (setting.getSocialFriendVersion() == version) {
            Trace.F("version no change " + version);
            CoreService.sendToMain("NOTIFY_SOCIAL_FRIEND_LIST_NOCHANGE",
                    true);
            return;
        }
        ContentResolver resolver = CoreContext.getInstance().getContext()
                .getContentResolver();
        // Diffs the server list against the stored ids. Each server id found in ls is struck from
        // it, and ids not found are new and get inserted. Whatever remains in ls afterwards is no
        // longer a friend and is deleted. Example: stored 1,2,3 against server 2,3,4 inserts 4 and
        // deletes 1.
        List<Long> ls = SocialContactDAO.getAllIds(resolver);
        for (Long userId : friendList) {
            // userId is a Long, so this calls List.remove(Object), which matches by value rather
            // than by index.
            if (!ls.remove(userId)) {
                SocialContact contact = new SocialContact();
                contact.userId = userId;
                // Only newly inserted contacts take a remark name from records; contacts already
                // stored keep theirs.
                if (records.containsKey(userId)) {
                    contact.remarkName = records.get(userId);
                }
                SocialContactDAO.insert(resolver, contact);
                CardWorker.appendUser(userId);
            }
        }
        for (Long id : ls) {
            SocialContactDAO.delete(resolver, id);
        }
        // The version is saved only after all inserts and deletes finish, so an exception partway
        // leaves the old version and the next fetch runs the diff again.
        setting.setSocialFriendVersion(version);
        CoreService.sendToMain("NOTIFY_SOCIAL_FRIEND_LIST_CHANGED", true);
    }

    @Override
    public void onProcessFriendApplicationFailed(long userId,
            CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_APPLY_FRIEND_HANDLE",
                1048580, bundle);
    }

    @Override
    public void onProcessFriendApplicationOk(boolean isAgree, long userId) {
        // The contact is stored only when isAgree is true, while the invite is removed either way.
        if (isAgree) {
            SocialContact contact = new SocialContact();
            contact.userId = userId;
            SocialContactDAO.insertOrUpdate(CoreContext.getInstance().getContext()
                    .getContentResolver(), contact);
        }
        SocialInviteDAO.deleteInvite(userId);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_APPLY_FRIEND_HANDLE",
                1048579, bundle);
    }

    @Override
    public void onSetReceiveSendPermissionFailed(long userId,
            CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SET_RECEIVEDSEND_PERMISSION",
                1048580, bundle);
    }

    @Override
    public void onSetReceiveSendPermissionOk(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SET_RECEIVEDSEND_PERMISSION",
                1048579, bundle);
    }

    @Override
    public void onUpdateFriendRemarkNameFailed(long userId,
            CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_UPDATE_FRIEND_REMARKNAME",
                1048580, bundle);
    }

    @Override
    public void onUpdateFriendRemarkNameOK(long userId, String remarkName) {
        // Reads the stored contact, changes only its remark name and writes it back; the new name
        // also goes to the receiver under "card_name".
        SocialContact contact = SocialContactDAO.get(null, userId);
        contact.remarkName = remarkName;
        SocialContactDAO.update(null, contact);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putString("card_name", remarkName);
        CoreService.sendToMain("NOTIFY_UPDATE_FRIEND_REMARKNAME",
                1048579, bundle);
    }
}
