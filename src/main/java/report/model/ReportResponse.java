package report.model;

/**
 * The answer to a report.
 */
public class ReportResponse {
    public final boolean success;
    public final String resultCode;

    public ReportResponse(boolean success, String resultCode) {
        this.success = success;
        this.resultCode = resultCode;
    }
}
