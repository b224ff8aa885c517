/*
 * Configures and starts the liveness capture SDK. start asks for camera permission, and when it is
 * granted startLiveness initializes the SDK, builds the detection settings with a
 * FaceDetectCallback and opens LiveStartActivity. The callbacks come back through notifyCancel,
 * notifyFailure or notifySuccess, each of which calls the result listener and then release(),
 * which destroys the SDK and disposes the permission subscription. The setters return this for
 * chaining and must be called before start, because the activity, listener, licence and times are
 * read there.
 */
package com.galvenex.xyzw.facesdk;

import android.Manifest;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.cloudwalk.cloud.Builder;
import cn.cloudwalk.cloud.CloudwalkSDK;
import cn.cloudwalk.cloud.callback.ResultCallBack;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FaceLivenessLauncher {
    /**
     * Log tag shared by the classes in this package.
     */
    static final String logTag = "a";
    private int prepareTime = 10;
    private int liveTime = 10;
    private int liveCount = 4;
    private CloudwalkSDK sdk;
    /**
     * The back-end base address is read from the system property cloudwalk.api.base, with a
     * built-in default; FaceDetectCallback passes it to the upload.
     */
    String apiUrl = System.getProperty("cloudwalk.api.base", "https://api-ai.cloudwalk.cn");
    /** 上一次点击取消按钮的时间，避免快速点击返回键发送两次取消事件*/
    private long lastCancelTime = 0;

    private boolean allowMask = false;

    private FaceDetectListener resultListener;
    /**
     * Package-visible so the detection and upload callbacks can reach the Activity and the
     * credentials.
     */
    WeakReference<Activity> activityRef;
    String appId, appSecret;
    private String licence;
    private ArrayList<Integer> liveActions;
    private Disposable permissionDisposable;

    private void release() {
        if (sdk != null) {
            sdk.cwDestory();
        }
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
    }

    /**
     * Example: the first cancel at 1000 ms passes because lastCancelTime is 0, and 1000 is stored;
     * a second cancel at 1250 ms is dropped (250 ≤ 300); one at 1400 ms is delivered.
     */
    final void notifyCancel() {
        //快速点击监听返回，回调两次取消
        if (lastCancelTime != 0 && System.currentTimeMillis() - lastCancelTime <= 300) {
            //快速点击监听返回 不做处理
            return;
        }
        lastCancelTime = System.currentTimeMillis();
        Log.d(logTag, "setFaceCallback cancel");
        resultListener.cancel();
        release();
    }
    /**
     * Failure and success are not debounced; each call reaches the listener and runs release.
     */
    final void notifyFailure(int errorCode, String errorMessage) {
        resultListener.onFailure(errorCode, errorMessage);
        release();
    }

    final void notifySuccess(JSONObject response, byte[] faceBestFrame, String faceBestFrameFormat,
                             byte[] bestLivessFrame, String bestLivessFrameFormat,
                             byte[] closeLivessFrame) {
        resultListener.onSuccess(response,faceBestFrame,faceBestFrameFormat,bestLivessFrame,bestLivessFrameFormat,closeLivessFrame);
        release();
    }

    /**
     * 开始活体检测
     */
    private void startLiveness() {
        // Reset so that the first cancel of a new run is never dropped as a repeat.
        lastCancelTime = 0;
        // A new SDK instance for each run; release destroys it after the outcome is reported.
        sdk = new CloudwalkSDK();
        sdk.cwInit(activityRef.get(), licence);
        // The same builder goes into FaceDetectCallback so the callback can record results on it.
        Builder builder = new Builder();
        // liveCount follows setLiveActions, so the four default actions give a count of 4.
        builder
                .setLicence(licence)
                /* 云脉活体检测回调 */
                .setFrontDetectCallback(new FaceDetectCallback(this, builder))
                /* 不显示结果页面 */
                .isResultPage(false)
                /* 传入图片公共路径 */
                .setPublicFilePath(Builder.publicFilePath)
                /* 设置活体检测动作及个数 */
                .setLives(liveActions, liveCount, true)
                /* 设置活体检测时间，单位：秒 */
                .setLiveTime(liveTime)
                /* 设置预备动作检测时间 单位：秒，如果小于等于0 不显示预备动作 */
                .setPrepareTime(prepareTime)
                /* 是否启用口罩检测 默认不开启 true 为开启 false 为不开启*/
                .setAllowMask(allowMask)
                /* 记录人脸检测的结果 */
                .setResultCallBack(new ResultCallBack() {
                    @Override
                    public void result(boolean success, boolean isLives, String resultInfo, double progress, int resultCode, byte[] imgBest, byte[] imgFirst, HashMap<Integer, byte[]> hashMap) {
                        // Only logged; the outcome that matters arrives through
                        // FaceDetectCallback.
                        Log.d(logTag, String.format("result,b=%s,b1=%s,i=%s", success, isLives, resultCode));
                    }
                })
                /* 启动活体检测 activity*/
                .startActivity(activityRef.get(), LiveStartActivity.class);
    }

    public FaceLivenessLauncher setLiveTime(int liveTime) {
        this.liveTime = liveTime;
        return this;
    }

    public FaceLivenessLauncher setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        return this;
    }

    public FaceLivenessLauncher setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public FaceLivenessLauncher setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }
    public FaceLivenessLauncher setResultListener(FaceDetectListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }
    public FaceLivenessLauncher setLicence(String licence) {
        this.licence = licence;
        return this;
    }

    /**
     * 设置云脉活体检测动作，为 null 时使用默认动作
     */
    public FaceLivenessLauncher setLiveActions(ArrayList<Integer> liveActions) {
        // A null list is replaced with four default action codes. liveCount always equals the list
        // size, so a caller's list of two gives a count of 2.
        if (liveActions == null) {
            liveActions = new ArrayList<>();
            liveActions.add(1000);
            liveActions.add(1001);
            liveActions.add(1004);
            liveActions.add(1005);
        }
        this.liveActions = liveActions;
        this.liveCount = liveActions.size();
        return this;
    }

    /**
     * 设置预备动作检测时间 单位：秒，如果小于等于0 不显示预备动作
     */
    public FaceLivenessLauncher setPrepareTime(int prepareTime) {
        this.prepareTime = prepareTime;
        return this;
    }

    public void start() {
        // The stored Activity must be a FragmentActivity, or this cast throws ClassCastException.
        RxPermissions rxPermissions = new RxPermissions(((FragmentActivity) activityRef.get()));
        // Kept so release can dispose the permission subscription.
        permissionDisposable = rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    startLiveness();
                } else {
                    // Denial only shows a toast; the result listener is not called.
                    Toast.makeText(activityRef.get(), "已禁用相机权限，请授予", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
