/*
 * Bridges the H5 action "xyshare" to the native ShareActivity and, depending on what that activity
 * returns, to the desktop-shortcut dialogs of ShortcutCreator. handleEvent saves the shortcut
 * name, icon, id and current page url in fields, clears ActivityResultRegistry and registers one
 * result listener. It then starts ShareActivity for result with request code 100, passing the
 * params as "shareJson". The listener acts on request code 100 only: on result code 300 it reads
 * statusCode and msg, toasts msg, and for 400 or 401 calls launchShare, which builds a ScanRequest
 * from the saved fields. It then unregisters itself.
 */
package com.galvenex.xyzw.h5plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.bridge.ActivityResultRegistry;
import com.galvenex.xyzw.share.ShareActivity;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.shortcut.ShortcutCreator;
import com.galvenex.xyzw.utils.scan.ScanRequest;
import com.zalvelix.common.utils.ToastUtils2;

public class ShareBridgePlugin extends H5SimplePlugin {
    /**
     * Taken from each event; launchShare opens its dialogs on the activity of the most recent
     * share.
     */
    private Activity activity;
    private String deskTopName;//快捷方式名称
    private String deskTopIcon;//快捷方式图标
    private String h5PageUrl;//h5页面完整url，用于点击后进入
    private String deskTopId;//快捷方式id
    /**
     * Only one listener is tracked at a time; registerResultListener first removes the previous
     * one from both registries.
     */
    private OnH5ActivityResult resultListener; // 缓存监听器对象

    // 使用 OnH5ActivityResult 接口并实现监听器
    private void registerResultListener() {
        // Removes a listener left over from an earlier share so it cannot also react to this
        // share's result.
        unregisterResultListener();
        // 注册 OnH5ActivityResult 监听器
        resultListener = new OnH5ActivityResult() {
            @Override
            public void onGetResult(int requestCode, int resultCode, Intent data) {
                // 处理 onActivityResult 的结果（在此使用 OnH5ActivityResult 的回调）
                AppLogger.debug("分享 OnH5ActivityResult true" + requestCode + "-" + resultCode);
                if(requestCode == 100){//分享
                    if(resultCode == 300){
                        // 301 is kept when the result has no extras. With extras but no
                        // "statusCode" entry, getInt gives 0. Neither value matches a case below.
                        int statusCode = 301;
                        String msg = null;
                        Bundle extra = null;
                        if(data!=null){
                            extra = data.getExtras();
                        }
                        if(extra!=null){
                            statusCode = extra.getInt("statusCode");
                            msg = extra.getString("msg");
                            AppLogger.debug("分享 OnH5ActivityResult statusCode "+ statusCode);
                            AppLogger.debug("分享 OnH5ActivityResult msg "+ msg);
                        }
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtils2.showShort(msg);
                        }
                        // 303 ends through finishShare, 400 opens the permission dialog and 401
                        // opens the learn-more dialog; other codes do nothing more.
                        switch (statusCode){
                            case 303:
                                finishShare();
                                break;
                            case 400:
                                launchShare(true);
                                break;
                            case 401:
                                launchShare(false);
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs for every request-code-100 result, whatever the result code, so the
                    // listener handles a single share reply; other request codes leave it
                    // registered.
                    unregisterResultListener();
                }

            }
        };

        H5ActivityResultManager.getInstance().put(resultListener);
        // Registered in two places; unregisterResultListener removes it from both.
        ActivityResultRegistry.getInstance().addResult(resultListener);
    }

    // 注销 OnH5ActivityResult 监听器
    private void unregisterResultListener() {
        if (resultListener != null) {
            H5ActivityResultManager.getInstance().remove(resultListener);
            ActivityResultRegistry.getInstance().removeResult(resultListener);
        }
    }

    /**
     * Copies the fields set by handleEvent into one JSON object, with deskTopId stored under both
     * "shortcutId" and "deskTop_id". authorized true picks showPermissionDialog, false picks
     * showLearnMoreDialog.
     */
    private void launchShare(boolean authorized) {
        ScanRequest scanRequest = new ScanRequest();

        JSONObject callJson = new JSONObject();
        callJson.put("shortcutId", deskTopId);
        callJson.put("deskTop_name", deskTopName);
        callJson.put("deskTop_icon", deskTopIcon);
        callJson.put("h5PageUrl", h5PageUrl);
        callJson.put("deskTop_id", deskTopId);

        scanRequest.setJsonObject(callJson);
        if(authorized) {
            ShortcutCreator.getInstance().showPermissionDialog(this.activity, scanRequest);
        } else {
            ShortcutCreator.getInstance().showLearnMoreDialog(this.activity, scanRequest);
        }

    }

    //分享或者快捷方式创建完成
    private void finishShare(){
        unregisterResultListener();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        AppLogger.debug("分享");
        activity = event.getActivity();
        String action = event.getAction();
        if (action.equals("xyshare")) {
            JSONObject object = event.getParam();
            // The page url passes through ApiUrls.joinUrls before it is stored for the shortcut.
            h5PageUrl = ApiUrls.joinUrls(event.getH5page().getUrl());
            AppLogger.debugPair("分享 当前界面url", h5PageUrl);
            // Clears earlier registry entries before registerResultListener adds the new listener.
            ActivityResultRegistry.getInstance().clearResults();
            AppLogger.debugPair("分享 object", object.toJSONString());
            deskTopName = object.getString("deskTop_name");
            // A missing name, or one starting with GalveNexZhengWuConstant.HTTP_STRING, is
            // replaced by the page title.
            if(TextUtils.isEmpty(deskTopName) || deskTopName.startsWith(GalveNexZhengWuConstant.HTTP_STRING)){
                deskTopName = event.getH5page().getTitle();
            }
            deskTopIcon = object.getString("deskTop_icon");
            deskTopId = object.getString("deskTop_id");

            // Without an activity the fields are still updated, but no listener is registered and
            // ShareActivity does not start.
            if(activity != null) {
                registerResultListener();
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("shareJson", object.toJSONString());
                this.activity.startActivityForResult(intent, 100, null);
            }
        }
        return true;
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("xyshare");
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
