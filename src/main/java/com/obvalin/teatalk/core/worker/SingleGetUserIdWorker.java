/*
 * Handles the result of a lookup that maps one phone number to a user id. On success it parses the
 * first returned body, upserts the contact row, asks the card worker for that user's card, posts
 * the result to the main side and makes sure a phone version row exists. A failure or an empty
 * result posts the phone number from the original request under the same notification name, with a
 * different code.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.GetUserIdBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.PhoneVersionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;

public class SingleGetUserIdWorker extends GetUserIdBroker implements GetUserIdBroker.GetUserIdListener {
    /**
     * Registers this object as its own broker listener on the shared client, so CoreContext must
     * already hold mCinClient when this is constructed.
     */
    public SingleGetUserIdWorker() {
        this.init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onGetUserIdFailed(CinTransaction trans) {
        // The number is read back from the original request body, so the main side can tell which
        // lookup failed.
        CinMessage msg = CinHelper.parseMsgFromBody(trans.request().getBody());
        String phoneNumberKey = getMobileFromBody(msg);
        
        Bundle b = new Bundle();
        b.putString("phone_number", phoneNumberKey);

        CoreService.sendToMain("NOTIFY_SINGLE_GET_USER_ID", 1048580, b);
    }

    @Override
    public void onGetUserIdOk(CinTransaction trans, ArrayList<CinBody> usermapBody) {
        // A null or empty list goes to the else branch, which reuses the failure path with the
        // same transaction. Only the first body is read, and any further entries are ignored.
        if (usermapBody != null && usermapBody.size() > 0) {
            CinMessage msg = CinHelper.parseMsgFromBody(usermapBody.get(0));
            long userIdValue = getUserIdFromBody(msg);
            int activeStatusValue = getActiveStatusFromBody(msg);
            String phoneNumberKey = getMobileFromBody(msg);

            ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();

            ContentValues value = new ContentValues();
            value.put("user_id", userIdValue);
            value.put("mobile_num", phoneNumberKey);
            value.put("active_status", activeStatusValue);
            RCSContactDataDAO.insertOrUpdate(cr, value, phoneNumberKey, userIdValue, true);

            Bundle b = new Bundle();
            b.putLong("user_id", userIdValue);
            b.putString("phone_number", phoneNumberKey);
            // request the user's card
            CinMessage loginMsg = CardBroker.takeCard(userIdValue, 0L);
            // The card request goes through the shared dispatcher's card worker rather than this
            // broker.
            CoreContext.getInstance().mCoreDispatcher.getCardWorker().sendMessage(loginMsg);

            // result
            CoreService.sendToMain("NOTIFY_SINGLE_GET_USER_ID", 1048579, b);

            // new phone version record, if not save before
            if (!PhoneVersionDAO.update(cr, phoneNumberKey, 0L, 0L)) {
                PhoneVersionDAO.insert(cr, phoneNumberKey, 0L, 0L);
            }

        } else {
            // no user id returned
           onGetUserIdFailed(trans);
        }
    }

}
