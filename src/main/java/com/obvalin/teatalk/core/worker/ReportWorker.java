/*
 * Sends report requests, building a new ReportBroker for each message. Each kind of report result
 * is relayed to the main side through CoreService.sendToMain. A successful buried-point report
 * clears the stored buried points, and registration report results are ignored.
 */
package com.obvalin.teatalk.core.worker;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cinclient.brokers.ReportBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

public class ReportWorker implements ReportBroker.ReportListener {

	@Override
	public void onReportResult(boolean success, CinTransaction tran,String errorMsg) {
		CoreService.sendToMain("NOTIFY_FEED_BACK_RESULT", success);

	}

    public void sendMessage(CinMessage msg) {
        // The new broker is bound to the shared CinClient with this worker as its listener. msg
        // must be a CinRequest, or the cast throws ClassCastException.
        BaseBroker worker = new ReportBroker();
        worker.init(CoreContext.getInstance().mCinClient, this);
        worker.sendRequest((CinRequest) msg);
    }

    @Override
    public void onSocialReportResult(boolean success, CinTransaction tran,String errorMsg) {
        CoreService.sendToMain("NOTIFY_SOCIAL_REPORT", success);
    }

    @Override
    public void onBuriedPointReportResult(boolean success, CinTransaction tran,String errorMsg) {
        if (success) {
            CoreContext.getInstance().clearBuriedPoint();
        }
    }

    @Override
    public void onRegReportResult(boolean success, CinTransaction tran,
                                  String errorMsg) {
        
    }
}
