/*
 * Reports the outcome of WebIM authorisation to the main side, and sends WebIM requests. Success
 * posts no bundle; failure posts the server's reason under the "content" key. Both use the same
 * notification name, with different codes.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.WebIMBroker;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

public class WebIMWorker extends WebIMBroker implements WebIMBroker.WebIMBrokerListener {

    public WebIMWorker() {
        this.init(CoreContext.getInstance().mCinClient, this);
        // The resolver is fetched once at construction, so the context must be ready by then.
        mCr = CoreContext.getInstance().getContext().getContentResolver();
    }

    // ======================= server callback area ======================= //
    @Override
    public void onWebIMAccreditOk() {
        // result
        CoreService.sendToMain("NOTIFY_WEBIM_ACCREDIT", 1048579);
    }

    @Override
    public void onWebIMAccreditFailed(String reason) {
        Bundle b = new Bundle();
        b.putString("content", reason);
        CoreService.sendToMain("NOTIFY_WEBIM_ACCREDIT", 1048580, b);

    }

    // ======================= public area ======================= //
    public void sendMessage(CinMessage msg) {
        // The cast throws ClassCastException if msg is not a CinRequest.
        sendRequest((CinRequest) msg);
    }

    // ======================= private area ======================= //
    private ContentResolver mCr;

}
