/*
 * Handles the "scan" action by starting the QR-code scanner on the page's activity. It looks up
 * ScanService through LauncherApplicationAgent's micro-application context and builds a
 * ScanRequest limited to QR codes, with Chinese title, view and torch-button texts. The result
 * arrives asynchronously at a ScanCallbackAdapter, which keeps the event and bridge context so the
 * reply, error or dialog reaches the calling page. handleEvent returns true right away for every
 * event.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.utils.AppLogger;

/**
 * 扫描二维码
 *
 */
public class ScanPlugin extends H5SimplePlugin {
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /**
     * 处理事件
     *
     * @param event
     * @param context
     * @return 返回true，H5Page不做处理；返回false，H5Page需要处理
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        AppLogger.debug("扫描二维码");
        if (event.getAction().equals("scan")) {
            ScanService scanService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                    findServiceByInterface(ScanService.class.getName());
            ScanRequest scanRequest = new ScanRequest();
            // Limits the scanner to QR codes; the remaining setters only set the texts shown on
            // the scan screen.
            scanRequest.setScanType(ScanRequest.ScanType.QRCODE);
            scanRequest.setTitleText("扫码");
            scanRequest.setViewText("扫一扫");
            scanRequest.setOpenTorchText("打开手电筒");
            scanRequest.setCloseTorchText("关闭手电筒");
            // Returns before scanning finishes; the page is answered later through the adapter.
            scanService.scan(event.getActivity(), scanRequest, new ScanCallbackAdapter(this, event, context));
        }
        return true;
    }

    /**
     * 注册H5Event
     *
     * @param node
     */
    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    /**
     * 初始化事件Filter，用于过滤需要处理的事件
     *
     * @param filter
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("scan");
    }

    /**
     * 回收资源，注销事件
     */
    @Override
    public void onRelease() {
        super.onRelease();
    }
}
