/*
 * Fetches download URLs for message files and records them locally. The class is both the
 * DataDownloadBroker and its own listener: requests go out through sendMessage, and a returned URL
 * is stored on the matching message through MessageDAO before the file id and URL are posted to
 * the main side. A failure posts the same action with a different code and an empty bundle.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.DataDownloadBroker;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.service.CoreService;

public class GetFileURLWorker extends DataDownloadBroker implements
        DataDownloadBroker.GetFileURLListener {

    public GetFileURLWorker() {
        super();
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onGetFileUrlOK(String msgid, String sessionId, String fileId,
            String downLoadURL) {
        // Any exception, such as a message that is not found or not a MessageMultiple, is printed
        // and swallowed, so the notification below is still sent.
        try {
            ContentResolver cr = CoreContext.getInstance().getContext()
                    .getContentResolver();
            MessageMultiple mul = (MessageMultiple) MessageDAO.findMessage(cr,
                    msgid, sessionId);
            // Case-insensitive match, so "IMG_THUMB.jpg" sets the thumbnail URL; any other id sets
            // the file URL.
            if (fileId.toLowerCase().contains("_thumb")) {
            	mul.setThumbUrl(downLoadURL);
            } else {
            	mul.setFileUrl(downLoadURL);
            }
            MessageDAO.update(cr, mul, msgid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("file_Id", fileId);
        bundle.putString("file_url", downLoadURL);
        CoreService.sendToMain("NOTIFY_GET_FILE_URL",
                1048579, bundle);
    }

    @Override
    public void onGetFileUrlFail() {
        CoreService.sendToMain("NOTIFY_GET_FILE_URL",
                1048580, new Bundle());
    }

    public void sendMessage(CinMessage message) {
        // The cast throws ClassCastException if the message is not a CinRequest.
        sendRequest((CinRequest) message);
    }
}
