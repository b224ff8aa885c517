/*
 * Reporting contract: send a payload for a response, or submit a string for log collection.
 */
package report.api;

import report.model.ReportPayload;
import report.model.ReportResponse;

import org.json.JSONException;

public interface DataReporter {

  ReportResponse send(ReportPayload payload) throws InterruptedException;

  boolean logCollect(String data) throws JSONException;
}
