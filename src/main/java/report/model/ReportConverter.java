package report.model;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Between the report models of report.api and those of the data-report service.
 */
public class ReportConverter {

    public static DataReportRequest toRequest(ReportPayload payload) {
        DataReportRequest request = new DataReportRequest();
        request.bizType = payload.bizType;
        request.bizData.putAll(payload.bizData);
        request.deviceData.putAll(payload.deviceData);
        return request;
    }

    /**
     * No result (the service did not answer) is a failure.
     */
    public static ReportResponse toResponse(DataReportResult result) {
        if (result == null) {
            return new ReportResponse(false, null);
        }
        return new ReportResponse(result.success, result.resultCode);
    }
}
