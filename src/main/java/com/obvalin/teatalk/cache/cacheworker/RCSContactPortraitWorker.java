/*
 * Fetches a contact or group member avatar thumbnail by asking the AIDL manager for it, blocking
 * on a latch until the callback fires or 30 seconds pass, then decoding the file at the locally
 * built avatar path.
 */
package com.obvalin.teatalk.cache.cacheworker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.cache.image.CacheWorker;
import com.obvalin.teatalk.cache.image.ImageDataRCS;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalkavsdk.service.AidlTransactionManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 获取通讯录，群成员的头像
 *
 */
public class RCSContactPortraitWorker extends CacheWorker {
    private static final String TAG = "RCSContactPortraitWorker";

    String path;

    @Override
    public Bitmap doWork() {
        final ImageDataRCS imageData = (ImageDataRCS) this.imageData;
        Trace.F(imageData.getTargetId() + " " + imageData.getImageKey());
        // A fresh latch per call lets the worker run again; the callback's countDown releases the
        // await below.
        latch = new CountDownLatch(1);

        AidlTransactionManager.AidlTransEvent event = new AidlTransactionManager.AidlTransEvent() {
            @Override
            public void onGetAvatarResult(String path) {
                Trace.F(path);
                RCSContactPortraitWorker.this.path = path;
                countDown();
            }
        };
        RCSAppContext.getInstance().getAidlManager()
                .getAvatarThumb(imageData.getTargetId(), imageData.getImageKey(), event);

        // On timeout the method still carries on to the file check, so a slow fetch just yields
        // null.
        await(30);

        // This local path shadows the field, so the bitmap always comes from the DirectoryBuilder
        // path, not from the path the callback reported.
        String path =
                DirectoryBuilder.getAvatarFullFileName(imageData.getTargetId(), imageData.getImageKey(), true);

        File file = new File(path);
        Bitmap bm = null;
        if (file.exists()) {
            bm = BitmapFactory.decodeFile(path);
        }
        Trace.F(imageData.getTargetId() + " " + imageData.getImageKey() + " result: " + file.exists());
        return bm;
    }
}
