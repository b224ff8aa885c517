/*
 * Keeps the local emoticon shop list in step with the server and relays order results to the main
 * side through a broker it owns. Loading the list takes two steps. First, onGetListOk collects
 * package ids from the list response and sends an info request for them. Then onGetInfoOk replaces
 * the stored shop rows with the parsed packages and saves the list version remembered from the
 * first step. Order and order-check results are posted as notifications carrying the key.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.EmoticonShopBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.EmoticonPackageDAO;
import com.obvalin.teatalk.model.EmoticonPackageBean;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;

public class EmoticonListWorker implements EmoticonShopBroker.EmoticonShopListener {

    /**
     * Set by onGetListOk and saved by onGetInfoOk; it stays 0 if an info response arrives before
     * any list.
     */
    private long version;

    /**
     * All order callbacks share this one bundle, so keys put earlier stay in it; a success posted
     * after a failed order still carries the old content string.
     */
    private Bundle bundle = new Bundle();

    private EmoticonShopBroker mBroker;

    public EmoticonListWorker() {
        mBroker = new EmoticonShopBroker();
        mBroker.init(CoreContext.getInstance().mCinClient, this);
    }

    public void sendMessage(CinMessage msg) {
        mBroker.sendRequest((CinRequest) msg);
    }

    @Override
    public void onCheckOrderEmoticonFailed(long KEY, String reason) {
        bundle.putLong("KEY", KEY);
        bundle.putString("content", reason);
        CoreService.sendToMain("NOTIFY_EMOTICON_CHECK_ORDER_COMPLETE_FAILED", 0, bundle);
    }

    @Override
    public void onCheckOrderEmoticonOk(long KEY) {
        bundle.putLong("KEY", KEY);
        CoreService.sendToMain("NOTIFY_EMOTICON_CHECK_ORDER_COMPLETE_OK", 0, bundle);
    }

    @Override
    public void onGetInfoFailed(String reason) {

    }

    @Override
    public void onGetInfoOk(ArrayList<CinBody> bodys) {

        // The version recorded when the list arrived is saved before the shop rows are rewritten.
        CoreContext.getInstance().getSettingManager().getCommonSetting()
                .setEmoticonListVersion(version);
        ContentResolver contentResolver = CoreContext.getInstance().getContext()
                .getContentResolver();
        // All shop rows are deleted before the new ones are inserted, so the table ends up holding
        // only this response's packages.
        EmoticonPackageDAO.deleteShop(contentResolver);
        for (CinBody body : bodys) {
            CinMessage msg = CinMessageReader.parse(body.getValue());
            EmoticonPackageBean bean = new EmoticonPackageBean();
            bean.parseFromGetInfo(msg);
            EmoticonPackageDAO.insertShop(contentResolver, bean);
        }
        CoreService.sendToMain("NOTIFY_EMOTICON_SHOP_LIST_CHANGE", 1048577);

    }

    @Override
    public void onGetListFailed(String reason) {

    }

    @Override
    public void onGetListOk(long version, ArrayList<CinBody> bodys) {
        // An empty list stops here without remembering the version or sending an info request.
        if (bodys.isEmpty())
            return;
        this.version = version;

        ArrayList<Long> ids = new ArrayList<Long>();
        for (CinBody body : bodys) {
            CinMessage msg = CinMessageReader.parse(body.getValue());
            // Header 1 of each list entry holds the package id that the info request asks for.
            ids.add(msg.getHeader((byte) 1).getInt64());
        }
        this.sendMessage(EmoticonShopBroker.getEmoticonInfo(ids));
        ids.clear();
    }

    @Override
    public void onGetOrderedListFailed(String reason) {

    }

    @Override
    public void onGetOrderdListOk(ArrayList<CinBody> bodys) {
        // Ordered packages go through the same shop insert, without deleting existing rows first.
        for (CinBody body : bodys) {
            CinMessage msg = CinMessageReader.parse(body.getValue());
            EmoticonPackageBean bean = new EmoticonPackageBean();
            bean.parseFromGetOrderdList(msg);
            EmoticonPackageDAO.insertShop(CoreContext.getInstance().getContext()
                    .getContentResolver(), bean);
        }
    }

    @Override
    public void onOrderFailed(long KEY, String reason) {
        bundle.putLong("KEY", KEY);
        bundle.putString("content", reason);
        CoreService.sendToMain("NOTIFY_EMOTICON_ORDER_COMPLETE_FAILED", 0, bundle);
    }

    @Override
    public void onOrderOk(long KEY) {
        bundle.putLong("KEY", KEY);
        CoreService.sendToMain("NOTIFY_EMOTICON_ORDER_COMPLETE_OK", 0, bundle);
    }

}
