/*
 * Reads the local address book and turns each non-empty contact into an upload record, pairing the
 * contact's upload body with the hex MD5 of that body. The records are held in mListToUpload.
 * run() builds the records and then calls pcUploadContactToServer; onPCUploadOk calls that step
 * again. Both failure callbacks clear the PC-contact-upload setting, and the send-side failure
 * also logs completion as false.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;

import com.dalnetix.cinclient.brokers.PhoneBookBroker;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.SysContactDAO;
import com.obvalin.teatalk.model.sync.SyncContactLog;
import com.obvalin.teatalk.model.sync.SysContact;

import com.galvenex.xyzw.utils.AppLogger;

import java.security.MessageDigest;
import java.util.LinkedList;

public class PCPhoneBookUploadWorker extends PhoneBookBroker implements
        PhoneBookBroker.ReplyPCPhoneBookUploadListener, PhoneBookBroker.PCPhoneBookUploadListener, Runnable
{
    public static int BATCH_COUNT = 200;
    private ContentResolver mCr;

    public PCPhoneBookUploadWorker()
    {

        init(CoreContext.getInstance().mCinClient, this);
        // Caches the resolver that localUploadAllContactList reads from.
        this.mCr = CoreContext.getInstance().getContext().getContentResolver();
    }

    @Override
    public void onReplyPCUploadFailed()
    {
        // Unlike onPCUploadFailed, this clears the setting without calling syncComplete.
        CoreContext.getInstance().getSettingManager().getCommonSetting().setPCUploadContact(false);
    }

    @Override
    public void onReplyPCUploadOk()
    {

    }

    @Override
    public void onPCUploadOk()
    {
        pcUploadContactToServer();
    }

    @Override
    public void onPCUploadFailed()
    {
        CoreContext.getInstance().getSettingManager().getCommonSetting().setPCUploadContact(false);
        syncComplete(false);
    }

    /**
     * Runs on whatever thread executes this Runnable, and always loads before the upload step.
     */
    public void run()
    {
        AppLogger.log("MELMAN", "PC 开始上传通讯录");
        this.localUploadAllContactList();
        pcUploadContactToServer();
    }

    private LinkedList<SyncContactLog> mListToUpload;

    private void localUploadAllContactList()
    {

        AppLogger.log("MELMAN", "PC 将本地通讯录全部load进内存，并计算md5");
        // A fresh list is made on every run, so records from an earlier run are discarded.
        this.mListToUpload = new LinkedList<SyncContactLog>();
        String cc = CoreContext.getInstance().getSettingManager().getCommonSetting()
                .getCountryCode();
        LinkedList<SysContact> contacts = SysContactDAO.readAllContactList(mCr, cc);
        MessageDigest messageDigest = null;

        SyncContactLog pp = null;
        try
        {
            // One digest instance serves every contact; digest(byte[]) resets it after each call,
            // so each hash covers only that contact's body.
            messageDigest = MessageDigest.getInstance("MD5");
            for (SysContact contact : contacts)
            {
                if (contact.isEmpty())
                {
                    continue;
                }
                pp = new SyncContactLog();
                pp.value = contact.getBodyForUpload();
                pp.md5 = CinHelper.bytes2Hex(messageDigest
                        .digest(pp.value));
                pp.rowId = contact.getContactId();
                mListToUpload.add(pp);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            syncComplete(false);
        }

    }

    private void pcUploadContactToServer()
    {

    }

    public void syncComplete(boolean reuslt)
    {
        AppLogger.log("MELMAN", "PC 上传完成:result-"+reuslt);
    }

}
