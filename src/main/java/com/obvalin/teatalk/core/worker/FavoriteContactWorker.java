/*
 * Keeps a local table of favorite contacts, keyed by an md5 value and a phone number, in step with
 * a copy on the server. Each row has a status: 1 for synced, 2 for added but not uploaded, and 3
 * for marked for removal. handle applies a user's add or remove locally and tells the main side. A
 * sync starts in onDownloadResult, which rebuilds mServerHash, merges it into local rows through
 * startCompareLocal and then sends pending rows through uploadToServer. onUploadResult settles the
 * pending rows, and syncFinish stores the server version.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.FavoriteContactBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.FavorContactDAO;
import com.obvalin.teatalk.model.sync.FavorContact;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoriteContactWorker extends FavoriteContactBroker implements FavoriteContactBroker.FavoriteContactListener
{
    // 本地联系人：md5值 -> 联系人列表
    private HashMap<String, ArrayList<FavorContact>> mLocalHash;

    // 服务器的md5值 -> 手机号列表
    private HashMap<String, ArrayList<String>>       mServerHash = new HashMap<String, ArrayList<String>>();

    // 上传成功后服务器返回的版本，同步结束时保存
    private long                                     mServerVersion = 0;

    private ContentResolver mCr;

    public FavoriteContactWorker()
    {
        // Passes itself as the listener, so the broker's download and upload results come back to
        // onDownloadResult and onUploadResult on this object.
        this.init(CoreContext.getInstance().mCinClient, this);
        mCr = CoreContext.getInstance().getContext().getContentResolver();
    }

    /**
     * Writes mServerVersion to user settings without looking at success. The value saved is the
     * version from the last successful upload, or the one given to setVersion.
     */
    private void syncFinish(boolean success)
    {
        CoreContext.getInstance().getSettingManager().getUserSetting().setFavoriteContactVersion(mServerVersion);
    }

    /**
     * Records a local add or remove for md5 without contacting the server; the status 2 and 3 rows
     * it leaves are what the next uploadToServer reads. A non-empty phoneNumber limits the change
     * to rows whose mobile equals it, and an empty one applies it to every row of that md5.
     */
    public void handle(boolean isRemove, String md5, String phoneNumber)
    {
        ArrayList<FavorContact> list = FavorContactDAO.getAllList(mCr, md5);
        boolean isHandleSpecial = !TextUtils.isEmpty(phoneNumber);

        if (isRemove)
        {
            for (FavorContact con : list)
            {
                if (isHandleSpecial)
                {
                    if (TextUtils.isEmpty(con.mobile) || !con.mobile.equals(phoneNumber))
                    {
                        continue;
                    }
                }

                // 已同步的标记为待删除，未上传的直接删除
                if (con.status == 1)
                {
                    FavorContactDAO.update(mCr, con.id, 3);
                    continue;
                }

                if (con.status == 2)
                {
                    FavorContactDAO.delete(mCr, con.id);
                }
            }
        }
        else
        {
            // 更新一条，或插入一条
            boolean notExist = true;

            // Any matching row counts as existing, and only a row marked 3 is set back to 1, after
            // which the loop stops. Example: phoneNumber is given and the md5 only has rows with
            // other mobiles, so notExist stays true and a new status 2 row is inserted.
            for (FavorContact con : list)
            {
                if (isHandleSpecial)
                {
                    if (TextUtils.isEmpty(con.mobile) || !con.mobile.equals(phoneNumber))
                    {
                        continue;
                    }
                }

                notExist = false;

                if (con.status == 3)
                {
                    FavorContactDAO.update(mCr, con.id, 1);
                    break;
                }
            }

            if (notExist)
            {
                FavorContactDAO.insert(mCr, md5, phoneNumber, 2);
            }
        }

        // The main side receives the md5, the phone and a type of 1 for add or 0 for remove.
        Bundle data = new Bundle();
        data.putString("KEY", md5);
        data.putString("phone_number", phoneNumber);
        data.putInt("type", !isRemove ? 1 : 0);
        CoreService.sendToMain("NOTIFY_CONTACT_FAVOR_CHANGE", 1048579, data);

        CoreContext.getInstance().getSettingManager().getUserSetting().isSyncContactOpen();
    }


    /**
     * On failure nothing runs, so syncFinish is not reached and the stored version stays as it
     * was. On success each body is parsed as a message whose header 1 holds the md5 bytes, stored
     * as hex, and header 2 holds the phone. Several phones for one md5 collect into a single list.
     */
    @Override
    public void onDownloadResult(boolean success, ArrayList<CinBody> datas)
    {
        if (success)
        {
            mServerHash = new HashMap<String, ArrayList<String>>();

            for (CinBody brief : datas)
            {
                CinMessage msg = CinHelper.parseMsgFromBody(brief);
                String md5 = CinHelper.bytes2Hex(getValue(msg, (byte) 1));
                String phone = getString(msg, (byte) 2);

                ArrayList<String> list = mServerHash.get(md5);

                if (list == null)
                {
                    list = new ArrayList<String>();
                    mServerHash.put(md5, list);
                }

                list.add(phone);
            }

            // The merge runs first, so local rows the server already holds are set to 1 before
            // uploadToServer reads the rows to send.
            startCompareLocal();
            uploadToServer();
        }
    }

    /**
     * On success the returned version replaces mServerVersion before syncFinish saves it. On
     * failure the pending rows keep their status for a later run.
     */
    @Override
    public void onUploadResult(boolean success, long version)
    {
        if (success)
        {
            mServerVersion = version;

            FavorContactDAO.deleteNeedToDel(mCr);
            FavorContactDAO.updateNeedToUpload(mCr);

            CoreService.sendToMain("NOTIFY_CONTACT_FAVOR_CHANGE", 1048581);
        }

        syncFinish(success);
    }

    /**
     * Seeds the version that syncFinish stores if no upload succeeds first.
     */
    public void setVersion(long version)
    {
        mServerVersion = version;
    }

    /**
     * Rebuilds mLocalHash from all local rows, grouped by md5, so each server md5 can be matched
     * against its local rows.
     */
    public void startCompareLocal()
    {
        mLocalHash = new HashMap<String, ArrayList<FavorContact>>();

        ArrayList<FavorContact> localList = new ArrayList<FavorContact>(FavorContactDAO.getAllList(mCr));

        for (FavorContact con : localList)
        {
            ArrayList<FavorContact> list = mLocalHash.get(con.md5);
            if (list == null)
            {
                list = new ArrayList<FavorContact>();
                mLocalHash.put(con.md5, list);
            }

            list.add(con);
        }

        boolean hasChange = false;

        // Server entries win. A new md5 or phone is inserted as synced, and a local match is set
        // to 1 unless it is marked 3 for removal. Local rows the server lacks are left alone.
        for (Map.Entry<String, ArrayList<String>> entry : mServerHash.entrySet())
        {
            String md5 = entry.getKey();

            ArrayList<FavorContact> localCons = mLocalHash.get(md5);
            if (localCons == null)
            {
                for (String phoneNumber : entry.getValue())
                {
                    FavorContactDAO.insert(mCr, md5, phoneNumber, 1);

                    hasChange = true;
                }
            }
            else
            {
                for (String phoneNumber : entry.getValue())
                {
                    boolean hasExistInLocal = false;

                    for (FavorContact localCon : localCons)
                    {
                        if (TextUtils.equals(localCon.mobile, phoneNumber))
                        {
                            // A row marked 3 keeps that mark, so the user's removal is still
                            // uploaded. hasChange is set in that case too, and also when the row
                            // was already 1.
                            if (localCon.status != 3)
                            {
                                FavorContactDAO.update(mCr, localCon.id, 1);
                            }

                            hasChange = true;
                            hasExistInLocal = true;
                            break;
                        }
                    }

                    if (!hasExistInLocal)
                    {
                        FavorContactDAO.insert(mCr, md5, phoneNumber, 1);

                        hasChange = true;
                    }
                }
            }
        }

        if (hasChange)
        {
            // 通知本地Worker
            CoreService.sendToMain("NOTIFY_SDK_FAVORITE_CHANGED", 1048581);
        }
    }

    /**
     * Encodes each pending row as a type 26 message. Header 1 is 1 for a status 2 add and 0 for a
     * status 3 removal, header 2 is the md5, and header 3 is the mobile when there is one. All
     * bodies are sent in one upload request.
     */
    public void uploadToServer()
    {
        ArrayList<CinBody> datas = new ArrayList<CinBody>();

        ArrayList<FavorContact> localNeedUploads = FavorContactDAO.getListToUpload(mCr);

        // With no pending rows, the version is saved here and the loop below adds no bodies.
        if (localNeedUploads.isEmpty())
        {
            syncFinish(true);
        }

        for (FavorContact con : localNeedUploads)
        {
            CinMessage msg = new CinMessage((byte) 26);

            if (con.status == 2)
            {
                msg.addHeader(new CinHeader((byte) 1, 1L));
            }
            else if (con.status == 3)
            {
                msg.addHeader(new CinHeader((byte) 1, 0L));
            }

            msg.addHeader(new CinHeader((byte) 2, con.md5));

            if (!TextUtils.isEmpty(con.mobile))
            {
                msg.addHeader(new CinHeader((byte) 3, con.mobile));
            }

            datas.add(new CinBody(msg.toBytes()));
        }

        this.sendRequest(upload(datas));
    }
}
