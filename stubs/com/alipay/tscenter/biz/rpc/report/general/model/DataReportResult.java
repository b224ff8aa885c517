/*
 * Stand-in for mPaaS's security-center data-report model (com.alipay.tscenter, not served): the answer
 * to a report.
 */
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportResult {
    public boolean success;
    public String resultCode;
}
