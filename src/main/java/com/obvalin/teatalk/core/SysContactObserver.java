/*
 * Watches the system contacts data URI and hands each change to the core phone book runner; it
 * also starts phone book download and manual sync workers on their own threads. The constructor
 * starts a private HandlerThread whose handler is used only by postNotify, to debounce a phone
 * book init run. register and start add the observer, while stop, unregister and stopAll remove
 * it, so each add needs a matching remove. startDownload does nothing when the user has contact
 * sync turned off.
 */
package com.obvalin.teatalk.core;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.ManualPhoneBookWorker;
import com.obvalin.teatalk.core.worker.PhoneBookDownloadWorker;
import com.obvalin.teatalk.runnable.PhoneBookInitRunnable;

import java.util.ArrayList;

/**
 * 用于观察系统通讯录变化
 */
public class SysContactObserver extends ContentObserver {

    private static final int POST_TIME_SYNC_AUTO = 10000;

    private static int observeCount = 0;

    private Context mContext;

    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * The handler passed in goes to ContentObserver and is where onChange is delivered; the
     * internal HandlerThread is separate and only runs the debounced notify runnable.
     */
    public SysContactObserver(Handler handler) {

        super(handler);
        mContext = CoreContext.getInstance().getContext();
        mThread = new HandlerThread("SysContactContentObserver");
        mThread.start();

        mHandler = new Handler(mThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

    }

    /**
     * Posts a PhoneBookInitRunnable to CoreContext's workHandler, so the init work runs on that
     * handler's thread rather than on the caller's.
     */
    public static void runPhoneBookHandler() {

        Trace.F();
        CoreContext.getInstance().workHandler.post(new PhoneBookInitRunnable());
    }

    private Runnable mNotifyRunnable = new Runnable() {

        @Override
        public void run() {

            Trace.F("mNotifyRunnable");
            runPhoneBookHandler();
        }
    };

    public void downloadFavoriteContact(long versionId) {

        if (!CoreContext.getInstance().getSettingManager().getUserSetting().isSyncContactOpen()) {
            // 未开启同步通讯录，不进行处理
            return;
        }
    }

    /**
     * Called for changes to ContactsContract.Data.CONTENT_URI itself, because registration passes
     * false for descendants. It only hands the event to mPhoneBookRunner, so the delivering thread
     * is not held up.
     */
    @Override
    public void onChange(boolean selfChange) {

        super.onChange(selfChange);
        // 请勿在此加过多耗时操作
        Trace.F();
        // 用户通讯录发生变化的回调
        CoreContext.getInstance().mPhoneBookRunner.onSysContactChange();
    }

    /**
     * Removing the pending runnable before posting again debounces bursts: three calls within 100
     * ms leave a single runPhoneBookHandler run 100 ms after the last call.
     */
    public void postNotify() {

        Trace.F();
        mHandler.removeCallbacks(mNotifyRunnable);
        mHandler.postDelayed(mNotifyRunnable, 100);
    }

    /**
     * 注册监听系统通讯录
     */
    public void register() {

        Trace.F();
        // If registration throws, the exception is printed and swallowed and the observer stays
        // unregistered; start performs the same registration but lets exceptions propagate.
        try {
            mContext.getContentResolver().registerContentObserver(
                    ContactsContract.Data.CONTENT_URI, false, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replyPCUploadContact(long versionID) {

        Trace.F();
    }

    /**
     * 开始
     */
    public void start() {
        mContext.getContentResolver().registerContentObserver(
                ContactsContract.Data.CONTENT_URI, false, this);
    }

    public void startDownload(long versionId) {

        if (!CoreContext.getInstance().getSettingManager().getUserSetting().isSyncContactOpen()) {
            // 未开启同步通讯录，不进行处理
            Trace.F("未开启同步通讯录，不进行处");
            return;
        }

        Trace.F2("同步通讯录");
        // Each call with sync enabled starts a fresh PhoneBookDownloadWorker on its own thread,
        // initialised with versionId before the thread starts.
        PhoneBookDownloadWorker worker = new PhoneBookDownloadWorker();
        worker.init(versionId);
        new Thread(worker).start();
    }

    /**
     * Unlike startDownload, this path does not check the sync setting, so a manual sync runs even
     * when contact sync is off.
     */
    public void startManual(boolean uptype, long batchId) {

        Trace.F2("同步通讯录");
        ManualPhoneBookWorker worker = new ManualPhoneBookWorker();
        worker.init(uptype, batchId);
        new Thread(worker).start();
    }

    public void stop() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

    /**
     * 销毁监听系统通讯录的observer
     */
    public void stopAll() {
        // Unregisters first, then clears every pending callback and message on the internal
        // handler, so a queued notify runnable cannot fire afterwards.
        stop();
        try {
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * 去除监听
     */
    public void unregister() {
        mContext.getContentResolver().unregisterContentObserver(this);

    }

    public void favoriteContactChanged(long versionId, ArrayList<CinBody> data) {
    }

    public void handleFavorite(boolean isUpLoad, String versionId, String code) {

    }

}
