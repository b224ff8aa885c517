/*
 * Handles server results for blacklist and contact-removal requests. The class is both the broker
 * that sends the requests and the listener that receives their outcomes. Each success callback
 * first writes the outcome into local contact tables through the DAOs and then posts a
 * notification to the main side through CoreService.sendToMain, while failure callbacks only post.
 * The constructor's init call registers this object with the shared client held by CoreContext, so
 * it must have run before any result can arrive.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.ContactBroker;
import com.dalnetix.cinclient.entity.BlackContactEntity;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.PhoneVersionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class ContactWorker extends ContactBroker implements
        ContactBroker.ContactBrokerListener {

    public ContactWorker() {
        this.init(CoreContext.getInstance().mCinClient, this);
    }

    /**
     * Casts the message to CinRequest, so passing any other CinMessage subtype throws
     * ClassCastException before anything is sent.
     */
    public void sendMessage(CinMessage msg) {
        this.sendRequest((CinRequest) msg);
    }

    @Override
    public void onGetBlackListOk(CinTransaction THIS, long version,
                                 List<BlackContactEntity> blacklist) {

        // A null or empty list returns here, so the rows, the stored block-list version and the
        // notification are all left untouched.
        if (blacklist == null || blacklist.isEmpty()) {
            return;
        }

        Trace.T(version + " size:" + blacklist.size());
        ContentValues v;
        ContentResolver contentResolver;

        ArrayList<Long> userIdList = new ArrayList<Long>();

        for (BlackContactEntity entity : blacklist) {
            contentResolver = CoreContext.getInstance().getContext()
                    .getContentResolver();
            userIdList.add(entity.userId);

            // First tries to mark an existing row for this user as blacklisted. Only when that
            // update returns false is a new row built from the entity's number and name and
            // written with insertOrUpdate, so a user without an updatable row still ends up
            // blacklisted locally.
            boolean updateRslt = RCSContactDataDAO.updateBlackStateByUserId(contentResolver, entity.userId, true);

            if (!updateRslt) {
                v = new ContentValues();
                v.put("user_id", entity.userId);
                v.put("mobile_num", entity.phoneNum);
                v.put("rcs_name", entity.name);
                v.put("is_black", 1);
                v.put("active_status", 1);
                RCSContactDataDAO.insertOrUpdate(contentResolver, v, entity.phoneNum, entity.userId, true);
            }
        }

        // The version is stored only after every entry in the list has been written.
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setBlockListVersion(version);

        if (blacklist.size() > 0) {
            Bundle b = new Bundle();
            // The bundle carries the first entry's user id, index 1 and the full id list; entries
            // for users 5 and 9 give user_id 5 and user_id_list [5, 9].
            b.putLong("user_id", blacklist.get(0).userId);
            b.putLong("index", 1);
            b.putSerializable("user_id_list", userIdList);
            CoreService.sendToMain("NOTIFY_HANDLE_BLACK_LIST", 1048579, b);
        }
    }

    @Override
    public void onGetBlackListFailed() {

    }

    @Override
    public void onHandleBlackListFailed(CinTransaction THIS,
                                        ArrayList<Long> userId_list) {

        // An empty id list yields -1 as the user id; the list itself is not checked for null.
        long userId = userId_list.isEmpty() ? -1 : userId_list.get(0);
        Bundle b = new Bundle();
        b.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_HANDLE_BLACK_LIST", 1048580, b);
    }

    @Override
    public void onHandleBlackListOk(CinTransaction THIS, int status,
                                    ArrayList<Long> userId_list) {
        // Status 1 marks each listed user as blacklisted, statuses 0 and 2 clear the mark, and any
        // other status leaves the rows as they are.
        switch (status) {

            case 0:
                for (Long userId : userId_list) {
                    RCSContactDataDAO
                            .updateBlackStateByUserId(CoreContext.getInstance()
                                    .getContext().getContentResolver(), userId, false);
                }
                break;

            case 1:
                for (Long userId : userId_list) {

                    RCSContactDataDAO
                            .updateBlackStateByUserId(CoreContext.getInstance()
                                    .getContext().getContentResolver(), userId, true);
                }
                break;

            case 2:

                for (Long userId : userId_list) {
                    RCSContactDataDAO
                            .updateBlackStateByUserId(CoreContext.getInstance()
                                    .getContext().getContentResolver(), userId, false);
                }

                break;

            default:

                break;
        }

        // One notification is posted per user id, with the status as index, even for statuses the
        // switch ignored; status 1 with ids [5, 9] marks both rows and posts twice.
        for (int i = 0; i < userId_list.size(); i++) {
            Bundle b = new Bundle();
            b.putLong("user_id", userId_list.get(i));
            b.putLong("index", status);
            CoreService.sendToMain("NOTIFY_HANDLE_BLACK_LIST", 1048579, b);
        }
    }

    @Override
    public void onRemoveContactOk(CinTransaction trans,
                                  ArrayList<String> phoneList) {

        ContentResolver contentResolver = CoreContext.getInstance()
                .getContext().getContentResolver();

        // The notification with the removed numbers is posted before their rows are deleted from
        // the phone version table.
        Bundle b = new Bundle();
        b.putStringArrayList("list", phoneList);
        CoreService.sendToMain("NOTIFY_CONTACT_REMOVE_UCSUSER", 1048579, b);

        for (String number : phoneList) {
            // 讲已删除号码从Phone_version表中删除
            PhoneVersionDAO.delete(contentResolver, number);
        }

    }

    @Override
    public void onRemoveContactFailed(CinTransaction trans,
                                      ArrayList<String> phoneList) {
        // 删除通讯录失败, 不从本地删除.
        Bundle b = new Bundle();
        b.putStringArrayList("list", phoneList);
        CoreService.sendToMain("NOTIFY_CONTACT_REMOVE_UCSUSER", 1048580, b);
    }
}
