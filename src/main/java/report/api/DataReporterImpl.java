/*
 * Lazily builds one shared reporter through ReportFactory and exposes it as a DataReporter,
 * converting payloads to RPC requests and results back to ReportResponse through ReportConverter.
 */
package report.api;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import report.ReportFactory;
import report.ReportSdk;
import report.model.ReportConverter;
import report.model.ReportPayload;
import report.model.ReportResponse;

import org.json.JSONException;

public class DataReporterImpl implements DataReporter {

  public static DataReporter instance;
  public static ReportSdk reporter;
  /**
   * Returns null for a null context; later calls reuse the first instance and reporter, so a new
   * context or appId has no effect.
   */
  public static DataReporter getInstance(Context application, String appId) {
    if(null == application) return null;
    if (null == instance) {
      reporter = ReportFactory.create(application, appId);
      instance = new DataReporterImpl();
    }
    return instance;
  }

  @Override
  public ReportResponse send(ReportPayload payload) throws InterruptedException {

    DataReportRequest request = ReportConverter.toRequest(payload);
    return ReportConverter.toResponse(reporter.send(request));
  }

  @Override
  public boolean logCollect(String data) throws JSONException {
    // Passes the data straight through, so any JSONException comes from the reporter.
    return reporter.logCollect(data);
  }
}
