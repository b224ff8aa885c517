/*
 * Installs a downloaded emoticon package on a background thread. run unzips the archive at the
 * given path into a directory named after the package id, parses the profile file there into
 * EmoticonBean records, and replaces those records in the database. Every branch, including a
 * thrown exception, reports its outcome through installResult, which writes the package status and
 * posts a NOTIFY_EMOTICON_INSTALL message to the main side carrying the package id.
 */
package com.obvalin.teatalk.core;

import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.common.CrashReporter;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.EmoticonDAO;
import com.obvalin.teatalk.database.dao.EmoticonPackageDAO;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalk.utils.GifUnZipAndParser;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;

import java.io.File;
import java.util.List;

public class EmoticonPkgInstallThread extends Thread {

    private static final String TAG = EmoticonPkgInstallThread.class.getSimpleName();
    private static final String EMOTICON_PKG_PROFILE_NAME = "profile";

    private long mPackageId;
    private String mPackagePath;

    public EmoticonPkgInstallThread(long packageId, String packagePath) {
        mPackageId = packageId;
        mPackagePath = packagePath;
    }

    /**
     * Writes status 8 for mPackageId on success and 9 on failure. The notification type comes from
     * Const.NOTIFY_TYPE.getResultType, so listeners get the same boolean outcome that was just
     * stored.
     */
    private void installResult(boolean isInstallSuccess) {
        if (isInstallSuccess) {
            EmoticonPackageDAO.updateStatusMy(CoreContext.getInstance().getContext()
                    .getContentResolver(), mPackageId, 8);
        } else {
            EmoticonPackageDAO.updateStatusMy(CoreContext.getInstance().getContext()
                    .getContentResolver(), mPackageId, 9);
        }

        Bundle bundle = new Bundle();
        bundle.putLong("KEY", mPackageId);
        CoreService.sendToMain("NOTIFY_EMOTICON_INSTALL",
                Const.NOTIFY_TYPE.getResultType(isInstallSuccess), bundle);
    }

    public void run() {
        // The crash handler is attached before any work starts, so uncaught exceptions on this
        // worker thread go to the crash reporter.
        CrashReporter.attachCurrentThreadUncatchExceptionHandler(
                DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");

        GifUnZipAndParser parser = new GifUnZipAndParser(mPackagePath);
        // The directory ends with a separator so the profile name can be appended directly; for
        // package id 12 the profile is read from DIR_EMOTICON + "12/profile".
        String emoticonGifDir = DirectoryBuilder.DIR_EMOTICON + mPackageId + File.separator;

        try {

            if (parser.unZip(emoticonGifDir)) {
                String profileUri = emoticonGifDir + EMOTICON_PKG_PROFILE_NAME;
                List<EmoticonBean> emoticonBeans = parser.parse(profileUri, emoticonGifDir);
                if (emoticonBeans == null) {
                    installResult(false);
                    AppLogger.error(TAG, "unzip emoji failed because of parse result is null");
                } else {
                    // Rows for the parsed beans are deleted before the bulk insert, so installing
                    // the same package again runs the same delete-then-insert on the new list.
                    EmoticonDAO.delete(CoreContext.getInstance().getContext().getContentResolver(),
                            emoticonBeans);
                    EmoticonDAO.bulkInsert(CoreContext.getInstance().getContext()
                            .getContentResolver(), emoticonBeans);
                    installResult(true);
                }
            } else {
                installResult(false);
                AppLogger.error(TAG, "unzip emoji failed because of parse failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            installResult(false);
            AppLogger.error(TAG, "unzip emoji failed because of No space left on device");
        }
    }
}
