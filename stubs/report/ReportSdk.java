/*
 * Stand-in for the device data-report SDK behind report.api (mPaaS security center; the SDK is not served).
 * A report goes to the security centre's report service through the mobile gateway (the mPaaS RPC stand-in,
 * backed here by standin.backend); no answer is no result. Log lines must be JSON objects.
 */
package report;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSdk {
    /** The security centre's report service. */
    public interface DataReportFacade {
        @OperationType("alipay.security.datareport")
        DataReportResult report(DataReportRequest request);
    }

    final String appId;

    ReportSdk(String appId) {
        this.appId = appId;
    }

    public DataReportResult send(DataReportRequest request) throws InterruptedException {
        try {
            return new RpcService().getRpcProxy(DataReportFacade.class).report(request);
        } catch (RpcException e) {
            return null;
        }
    }

    public boolean logCollect(String data) throws JSONException {
        new JSONObject(data);
        return true;
    }
}
