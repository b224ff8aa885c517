/*
 * Receives the liveness SDK's front-end result and routes it back to FaceLivenessLauncher. Cancel
 * and failure record a result on the builder and notify the launcher at once. A success that
 * carries both images uploads them for a back-end liveness check, and LivenessUploadCallback
 * carries on from there; a success with either image missing is reported as code 302.
 */
package com.galvenex.xyzw.facesdk;

import android.text.TextUtils;
import android.util.Log;

import cn.cloudwalk.cloud.Builder;
import cn.cloudwalk.cloud.callback.FrontDetectCallback;
import cn.cloudwalk.cloud.net.HttpManager;
import cn.cloudwalk.cloud.util.Util;

class FaceDetectCallback implements FrontDetectCallback {

    /**
     * Package-visible so LivenessUploadCallback can reach the launcher and builder.
     */
    final FaceLivenessLauncher launcher;
    final Builder builder;

    FaceDetectCallback(FaceLivenessLauncher launcher, Builder builder) {
        this.launcher=launcher;
        this.builder = builder;
    }

    @Override
    public void onLivenessCancel() {
        Log.d(FaceLivenessLauncher.logTag, "onLivenessCancel");
        builder.setFaceLiveResult(launcher.activityRef.get(), 9, 9);
        launcher.notifyCancel();
    }

    @Override
    public void onLivenessFail(int errorCode) {
        Log.d(FaceLivenessLauncher.logTag, String.format("onLivenessFail,errorCode====%d", errorCode));
        builder.setFaceLiveResult(launcher.activityRef.get(), 9, 9);
        launcher.notifyFailure(errorCode, "活体检测失败");
    }

    @Override
    public void onLivenessSuccess(byte[] faceBytes, String fileNameImg1, byte[] byteLivess, String fileNameImg2, byte[] byteNotLivess) {
        Log.d(FaceLivenessLauncher.logTag, "onLivenessSuccess");
        // Both images and both file names must be present; the third frame is optional and is
        // never uploaded.
        if (faceBytes != null && !TextUtils.isEmpty(fileNameImg1) && byteLivess != null && !TextUtils.isEmpty(fileNameImg2)) {
            // The payload is base64(face) "," name1 "_" base64(live) "," name2. For example,
            // encodings AAA and BBB with names f1 and f2 give "AAA,f1_BBB,f2".
            String arrFileBase64 = Util.encode(faceBytes) + ","
                    + fileNameImg1 + "_"
                    + Util.encode(byteLivess) + ","
                    + fileNameImg2;
            HttpManager.cwFaceSerLivess(launcher.apiUrl, launcher.appId, launcher.appSecret, arrFileBase64, new LivenessUploadCallback(this, faceBytes, fileNameImg1, byteLivess, fileNameImg2, byteNotLivess));
        } else {
            builder.setFaceLiveResult(launcher.activityRef.get(), 9, 9);
            launcher.notifyFailure(302, "前端活体检测失败");
        }
    }

}
