/*
 * Stand-in for mPaaS's security-center data-report model (com.alipay.tscenter, not served): one report
 * of a business type with its business and device data.
 */
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.HashMap;
import java.util.Map;

public class DataReportRequest {
    public String bizType;
    public Map<String, String> bizData = new HashMap<String, String>();
    public Map<String, String> deviceData = new HashMap<String, String>();
}
