/*
 * Stand-in for the device data-report SDK behind report.api (mPaaS security center; neither the SDK nor
 * its server can be had). It takes each report and answers that it was received; log lines must be
 * JSON objects.
 */
package report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSdk {
    final String appId;

    ReportSdk(String appId) {
        this.appId = appId;
    }

    public DataReportResult send(DataReportRequest request) throws InterruptedException {
        DataReportResult result = new DataReportResult();
        result.success = request != null;
        result.resultCode = result.success ? "0" : "-1";
        return result;
    }

    public boolean logCollect(String data) throws JSONException {
        new JSONObject(data);
        return true;
    }
}
