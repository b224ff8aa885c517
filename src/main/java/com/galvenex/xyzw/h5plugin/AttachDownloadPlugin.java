/*
 * Downloads the file named by the H5 action "attachDownload" into a per-user folder and, unless
 * the page says not to, opens it with an app chosen by its MIME type. handleEvent reads "url" and
 * "open" from the event params and turns the url into the request address through
 * ResponseJsonUtils. It then passes that address to FileDownloader with getDownloadDirectory as
 * the target. The download listener toasts on success or failure and, on success, detects the file
 * type and starts a view intent on the activity taken from the event. No result is sent back over
 * the bridge.
 */
package com.galvenex.xyzw.h5plugin;

import android.app.Activity;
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
import com.galvenex.xyzw.network.service.FileDownloader;
import com.galvenex.xyzw.utils.FileTypeDetector;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.storage.ESTypeEnum;
import com.galvenex.xyzw.utils.storage.StorageUtil;
import com.zalvelix.common.utils.IntentUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.io.File;

/** 附件下载 */
public class AttachDownloadPlugin extends H5SimplePlugin {

    /**
     * Overwritten on every event; the "open" flag is read through this field rather than through
     * the local param object.
     */
    private H5Event currentEvent;

    /**
     * Builds storage download dir + separator + user id + separator, and uses "common" when no
     * user id is set. For example, user id u1 gives <downloadDir>/u1/.
     */
    public static String getDownloadDirectory() {
        String userName =  LoginSession.getSession().getUserId()!=null ?
                LoginSession.getSession().getUserId() : "common";

        return StorageUtil.getInstance().getTypeDir(ESTypeEnum.download) + File.separator + userName + File.separator;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        AppLogger.debug("附件下载");
        this.currentEvent = event;
        Activity activity = event.getActivity();

        String action = event.getAction();
        if (action.equals("attachDownload")) {
            JSONObject object = event.getParam();
            AppLogger.debugPair("AttachDL object", object.toJSONString());
            String url = object.getString("url");
            AppLogger.debugPair("AttachDL url", url);
            String realDownloadUrl = ResponseJsonUtils.buildRequestUrl(url);
            ToastUtils2.showShort("开始下载");

            //是否打开文件
            boolean openAfterDownload = ResponseJsonUtils.parseBooleanOrDefault(currentEvent.getParam().getString("open"),true);
            FileDownloader.getInstance().downloadToDirectory(realDownloadUrl, getDownloadDirectory(), new FileDownloader.DownloadListener() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onSuccess(String path) {
                    ToastUtils2.showLong("文件下载到\n" + path);
                    if(!openAfterDownload){
                        return;
                    }

                    //弹出本地应用打开文件选择显示
                    String type = FileTypeDetector.getFileType(path);// 获取文件的MimeType

                    File file = new File(path);
                    AppLogger.debugPair("文件类型", type);
                    // Without a MIME type no intent is built; the user sees the failure toast,
                    // though the file stays downloaded.
                    if(TextUtils.isEmpty(type)){
                        ToastUtils2.showShort("文件类型获取失败");
                        return;
                    }
                    Intent intent = IntentUtils.getFileIntent(file, type);
                    // Uses the activity captured as a local when the event arrived, so a later
                    // event changing currentEvent does not change the target.
                    activity.startActivity(intent);
                }

                @Override
                public void onFailure(Throwable exception) {
                    ToastUtils2.showShort("下载失败");
                }
            });


        }
        // Returns true for every action, including ones other than attachDownload.
        return true;
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("attachDownload");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }
}
