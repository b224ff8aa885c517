package report.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One report: its business type, business data and device data.
 */
public class ReportPayload {
    public String bizType;
    public Map<String, String> bizData = new HashMap<String, String>();
    public Map<String, String> deviceData = new HashMap<String, String>();

    public ReportPayload(String bizType) {
        this.bizType = bizType;
    }
}
