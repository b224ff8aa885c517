/*
 * Singleton that gets the X5 web core ready: initTbs checks whether the core must be downloaded
 * and, if so, registers a listener that forwards progress and runs initX5Core after install;
 * otherwise initX5Core runs at once. initX5Core calls onFinish right away once an earlier init
 * succeeded, else starts QbSdk initialization and calls it when view init ends. The public flags
 * are state shared across calls.
 */
package com.zalvelix.common.utils;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

public class TbsUtils {
    public static TbsUtils getInstance() {
        return LazyHolder.INSTANCE;
    }

    public boolean x5Initialized = false;
    public boolean downloading = false;

    public void initTbs(Application application, InitCallback callback) {
        boolean isDownload = TbsDownloader.needDownload(application, TbsDownloader.DOWNLOAD_OVERSEA_TBS);
        LogUtils.logError("X5QbSdk", "needDownload  " + isDownload);
        if (isDownload) {
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    LogUtils.logError("X5QbSdk", "内核下载完成");
                }

                @Override
                public void onInstallFinish(int i) {
                    LogUtils.logError("X5QbSdk", "内核安装完成");
                    initX5Core(application, callback);
                }

                @Override
                public void onDownloadProgress(int i) {
                    LogUtils.logError("X5QbSdk", "内核下载进度:" + i);
                    if (callback != null) {
                        callback.onProgress(i);
                    }
                }
            });
            LogUtils.logError("X5QbSdk", "isDownload is " + downloading);
            // The flag keeps repeated calls from starting a second download, though each call
            // still replaces the listener, so only the latest callback hears progress.
            if (!downloading) {
                TbsDownloader.startDownload(application);
                downloading = true;
            }
        } else {
            initX5Core(application, callback);
        }
    }

    public void initX5Core(Application application, InitCallback callback) {
        // Only a successful earlier init short-circuits; a failed one leaves the flag false, so
        // the next call retries.
        if (x5Initialized) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean success) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                LogUtils.logError("X5QbSdk", "onViewInitFinished is " + success + "  x5内核加载完成");
                // onFinish fires on failure too, so callers must read x5Initialized to learn the
                // outcome.
                x5Initialized = success;
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.logError("X5QbSdk", "onCoreInitFinished");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(application, cb);
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * 单例模式
     */
    private static class LazyHolder {
        /**
         * Created on first use of getInstance, when the JVM loads this holder class; class loading
         * makes the creation thread-safe.
         */
        private static TbsUtils INSTANCE = new TbsUtils();
    }

    private TbsUtils() {
    }

    public interface InitCallback {
        void onProgress(int progress);

        void onFinish();
    }
}
