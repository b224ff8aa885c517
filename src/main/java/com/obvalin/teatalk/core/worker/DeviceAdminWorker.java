/*
 * Relays device-management outcomes from a broker it owns to the main side: kicking another
 * device, the QR-code registration check and allow steps, and fetching client info. The
 * constructor creates the broker and registers this object as its listener, and sendMessage
 * forwards requests through that broker. Each operation posts under its own notification name.
 * Success uses code 1048579 with any payload, failure uses 1048580, and a QR check reporting the
 * code as already scanned uses 1048578.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.DeviceAdminBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

public class DeviceAdminWorker implements DeviceAdminBroker.DeviceAdminListener {

    private DeviceAdminBroker mBroker;

    public DeviceAdminWorker() {
        mBroker = new DeviceAdminBroker();
        mBroker.init(CoreContext.getInstance().mCinClient, this);
    }

    /**
     * Casts to CinRequest, so a non-request message throws ClassCastException.
     */
    public void sendMessage(CinMessage msg) {
        mBroker.sendRequest((CinRequest) msg);
    }

    @Override
    public void onKickOtherDeviceFailed(String deviceName, CinTransaction THIS) {
        // The toast is shown with the device name, the failed transaction and -1 before the
        // failure notification is posted.
        WorkerUtil.showToast(deviceName, THIS, -1);
        CoreService.sendToMain("NOTIFY_KICK_DEVICE", 1048580);
    }

    @Override
    public void onKickOtherDeviceOk(String deviceName) {
        Bundle b = new Bundle();
        b.putString("token", deviceName);
        CoreService.sendToMain("NOTIFY_KICK_DEVICE", 1048579, b);
    }

    @Override
    public void onQRRegAllowOk() {
        CoreService.sendToMain("NOTIFY_QRCODE_REG_ALLOW", 1048579);
    }

    @Override
    public void onQRRegAllowFailed() {
        // The failure is posted under the allow notification name with the same code as
        // onQRRegCheckFailed.
        CoreService.sendToMain("NOTIFY_QRCODE_REG_ALLOW", 1048580);
    }

    @Override
    public void onQRRegCheckAleadyScanned() {
        CoreService.sendToMain("NOTIFY_QRCODE_REG_CHECK", 1048578);
    }

    @Override
    public void onQRRegCheckFailed() {
        CoreService.sendToMain("NOTIFY_QRCODE_REG_CHECK", 1048580);
    }

    @Override
    public void onQRRegCheckOk(String KEY, String index) {
        Bundle b = new Bundle();
        b.putString("KEY", KEY);
        b.putString("index", index);
        CoreService.sendToMain("NOTIFY_QRCODE_REG_CHECK", 1048579, b);
    }

    @Override
    public void onTakeClientInfoFailed() {
        CoreService.sendToMain("NOTIFY_TAKE_DEVICE_INFO", 1048580);
    }

    @Override
    public void onTakeClientInfoOk(byte[] content) {
        Bundle b = new Bundle();
        b.putByteArray("content", content);
        CoreService.sendToMain("NOTIFY_TAKE_DEVICE_INFO", 1048579, b);
    }

}
