// Stand-in for the mPaaS scan SDK's ScanRequest: what to scan and the scan screen's texts.
package com.alipay.android.phone.scancode.export;

public class ScanRequest {
    public enum ScanType {
        QRCODE, BARCODE, DMCODE
    }

    private ScanType scanType = ScanType.QRCODE;
    private String titleText;
    private String viewText;
    private String openTorchText;
    private String closeTorchText;

    public ScanRequest setScanType(ScanType scanType) {
        this.scanType = scanType;
        return this;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public ScanRequest setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public ScanRequest setViewText(String viewText) {
        this.viewText = viewText;
        return this;
    }

    public ScanRequest setOpenTorchText(String openTorchText) {
        this.openTorchText = openTorchText;
        return this;
    }

    public ScanRequest setCloseTorchText(String closeTorchText) {
        this.closeTorchText = closeTorchText;
        return this;
    }
}
