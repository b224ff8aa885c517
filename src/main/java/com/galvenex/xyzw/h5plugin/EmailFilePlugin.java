/*
 * Handles the "sendEmail" bridge action by downloading a file and opening an email with that file
 * attached. handleEvent stores the event in currentEvent. handleSendEmail reads url, emailTo,
 * headers, data and type from the event's params. downloadAndSendFile then saves the file under
 * the emailFile storage directory. After a successful download, a result listener is registered
 * with H5ActivityResultManager and an email intent is started with request code 222; when a result
 * with that code returns, the listener shows a "sent" toast and removes itself. The download
 * callback reads currentEvent when it runs, so a newer event that arrives before the download ends
 * decides which activity starts the intent.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.galvenex.xyzw.network.service.FileDownloader;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.storage.StorageUtil;
import com.zalvelix.common.utils.IntentUtils;
import com.zalvelix.common.utils.ToastUtils2;

/**
 * 发送邮件的插件
 *
 */
public class EmailFilePlugin extends H5SimplePlugin {
    /**
     * 实现OnH5ActivityResult回调接口，获取调用外部返回结果
     */
    private OnH5ActivityResult resultListener;

    /**
     * Set by handleEvent before handleSendEmail reads it, and read again later from the download
     * callback when the download finishes.
     */
    private H5Event currentEvent;

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /**
     * 下载文件并发送
     *
     * @param url         下载地址
     * @param emailTo     目标邮箱
     */
    private void downloadAndSendFile(String url, final String emailTo, JSONObject object, boolean isHttpGet, String contentType) {
        try {
            // The request body is the data object serialized with toJSONString, and the file is
            // written into the directory returned by getEmailFilePath.
            FileDownloader.getInstance().downloadFile(url, isHttpGet, contentType, object.toJSONString(), getEmailFilePath(), new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess(String filePath) {
                    AppLogger.debug("文件下载到\n" + filePath);
                    // The listener is registered only after a successful download and before the
                    // intent starts, so it is in place to catch the mail app's result.
                    registerResultListener();
                    // Request code 222 must match the value onGetResult checks; otherwise the
                    // "已发送" toast never shows.
                    currentEvent.getActivity().startActivityForResult(IntentUtils.getEmailIntent(filePath, emailTo), 222);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // On a failed download nothing is registered and no intent starts; the user
                    // only sees the toast.
                    AppLogger.logErrorWithCause("sendEmail FileDL failed", throwable);
                    showToast("下载失败");
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithCause("sendEmail FileDL onError", e);
            showToast("下载失败");
        }
    }

    /**
     * 获取邮件附件目录
     *
     * @return
     */
    public static String getEmailFilePath() {
        // Static, so it needs no plugin instance; it returns the "emailFile" subdirectory that
        // StorageUtil provides.
        return StorageUtil.getInstance().getParentSubDir("emailFile");
    }

    /**
     * 注册监听
     */
    private void registerResultListener() {
        // Each call builds a new listener and overwrites this field, so unregisterResultListener
        // can only remove the most recent one.
        resultListener = new OnH5ActivityResult() {
            @Override
            public void onGetResult(int requestCode, int resultCode, Intent data) {
                AppLogger.debugPair("onH5ActivityResult", String.format("reqCode=%s,resultCode=%s", requestCode, resultCode));
                // The toast shows for any resultCode once the request code is 222; results with
                // other codes are only logged, and the listener stays registered.
                if (requestCode == 222) {
                    // 显示成功
                    showToast("已发送");
                    unregisterResultListener();
                }
            }
        };
        H5ActivityResultManager.getInstance().put(resultListener);
    }

    /**
     * 解除监听
     */
    private void unregisterResultListener() {
        // The field is null only if no download has succeeded yet; it is not cleared after
        // removal.
        if (resultListener != null) {
            H5ActivityResultManager.getInstance().remove(resultListener);
        }
    }

    /**
     * 发送邮件逻辑
     */
    private void handleSendEmail() {
        // 请求发送邮件
        JSONObject object = currentEvent.getParam();
        AppLogger.debugPair("sendEmail object", object.toJSONString());
        String downloadUrl = object.getString("url");
        // The emptiness check below applies to the URL returned by buildRequestUrl, not to the raw
        // "url" param.
        downloadUrl = ResponseJsonUtils.buildRequestUrl(downloadUrl);
        // A null or empty URL ends here with a toast; no download starts and no bridge result is
        // sent.
        if (TextUtils.isEmpty(downloadUrl)) {
            AppLogger.debug("文件下载地址为null");
            ToastUtils2.showShort("下载失败");
        } else {
            showToast("开始下载");
            String emailTo = object.getString("emailTo");
            String contentType;
            // When a headers object is present, its "Content-Type" value is used even if that key
            // is missing (giving null); without headers the JSON UTF-8 type is the default.
            if (currentEvent.getParam().getJSONObject("headers") != null ) {
                contentType = currentEvent.getParam().getJSONObject("headers").getString("Content-Type");
            } else {
                contentType = "application/json; charset=utf-8";
            }
            JSONObject jsonObject = new JSONObject();
            // Falls back to an empty object when "data" is absent, so downloadAndSendFile
            // serializes "{}" instead of calling toJSONString on null.
            jsonObject = currentEvent.getParam().getJSONObject("data") != null ? currentEvent.getParam().getJSONObject("data") : jsonObject;
            // The "type" param decides whether the download uses GET, with true passed as the
            // default argument.
            downloadAndSendFile(downloadUrl, emailTo, jsonObject,
                    ResponseJsonUtils.isGetMethodOrDefault(currentEvent.getParam().getString("type"),true),
                    contentType);
        }
    }

    /**
     * 通用Toast提示
     *
     * @param info
     */
    private void showToast(String info) {
        ToastUtils2.showShort(info);
    }

    /**
     * 处理事件
     *
     * @param event
     * @param context
     * @return 返回true，H5Page不做处理；返回false，H5Page需要处理
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        AppLogger.debug("sendEmail " + "文件下载");
        // Stored before the action check, so currentEvent changes on every event this plugin
        // receives.
        currentEvent = event;
        // Only "sendEmail" starts work, and the method returns true whether or not the action
        // matched.
        if (event.getAction().equals("sendEmail")) {
            handleSendEmail();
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
        // The only action registered here, so handleEvent's action check always matches in
        // practice.
        filter.addAction("sendEmail");
    }

    /**
     * 回收资源，注销事件
     */
    @Override
    public void onRelease() {
        super.onRelease();
    }
}
