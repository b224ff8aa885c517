/*
 * Serves the "fileDownload" bridge call: it reads url, headers, body, method and an "open" flag
 * from the page, downloads into the app's document directory through FileDownloader, and informs
 * the user only through toasts. On success, unless "open" is false, it detects the file type and
 * starts a viewer intent. The bridge context is not answered by this plugin.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.network.service.FileDownloader;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.FileTypeDetector;
import com.galvenex.xyzw.utils.storage.ESTypeEnum;
import com.galvenex.xyzw.utils.storage.StorageUtil;
import com.zalvelix.common.utils.IntentUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.io.File;

public class FileDownloadPlugin extends H5SimplePlugin {


    /**
     * Overwritten by each call; the download callbacks read the activity from it.
     */
    private H5Event event;

    private void download() {

        JSONObject jsonObject = event.getParam();
        AppLogger.debugPair("FileDL object", jsonObject.toJSONString());

        String url = ResponseJsonUtils.buildRequestUrl(jsonObject.getString("url"));
        showToast("开始下载");

        try {
            // Content type comes from headers."Content-Type" when a headers object is sent,
            // otherwise JSON in UTF-8; the body is the "data" object serialized, or "{}" when
            // absent.
            String type = event.getParam().getJSONObject("headers") != null ? event.getParam().getJSONObject("headers").getString("Content-Type") : ("application/json; charset=utf-8");
            JSON finalDatJson = new JSONObject();
            if (event.getParam().getJSONObject("data") != null) {
                finalDatJson = event.getParam().getJSONObject("data");
            }
            // Both flags are read with true as the fallback, so by default the download is a GET
            // and the file is opened afterwards.
            boolean isHttpGet = ResponseJsonUtils.isGetMethodOrDefault(event.getParam().getString("type"), true);
            boolean open = ResponseJsonUtils.parseBooleanOrDefault(event.getParam().getString("open"), true);
            FileDownloader.getInstance().downloadFile(url, isHttpGet, type, finalDatJson.toJSONString(), getDownloadDir(), new FileDownloader.DownloadListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onSuccess(String path) {
                    showToast("文件下载到\n" + path);
                    if (!open) return;
                    String fileType = FileTypeDetector.getFileType(path);
                    File file = new File(path);

                    AppLogger.debugPair("文件类型", fileType);
                    // An undetectable type stops before an intent is built, leaving the file saved
                    // but unopened.
                    if (TextUtils.isEmpty(fileType)) {
                        showToast("文件类型获取失败");
                        return;
                    }

                    // Starting the viewer is posted to the UI thread so it does not depend on
                    // which thread FileDownloader reports success on.
                    event.getActivity().runOnUiThread(() -> {
                        Intent newIntent = IntentUtils.getFileIntent(file, fileType);
                        event.getActivity().startActivity(newIntent);
                    });
                }

                @Override
                public void onFailure(Throwable e) {
                    AppLogger.logErrorWithCause("FileDL failed", e);
                    showToast("下载失败");
                }
            });
        } catch (Exception e) {
            AppLogger.logErrorWithCause("FileDL onError", e);
            showToast("下载失败");
        }


    }

    /**
     * Document-type storage folder with a trailing separator, passed to FileDownloader as the save
     * location.
     */
    public static String getDownloadDir() {
        return StorageUtil.getInstance().getTypeDir(ESTypeEnum.doc) + File.separator;
    }


    private void showToast(String str) {
        ToastUtils2.showShort(str);
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    /**
     * "explain": "注册相应的事件
     */
    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("fileDownload");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        AppLogger.debug("FileDL 文件下载");

        // Returns true for every event received, so the container treats it as handled.
        this.event = event;
        if (event.getAction().equals("fileDownload")) {
            download();
        }
        return true;
    }


    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
