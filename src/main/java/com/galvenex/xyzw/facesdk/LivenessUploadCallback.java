/*
 * Continues after front-end liveness succeeds by receiving the back-end liveness verdict, and
 * keeps the captured frames so they can be passed on. A failure records a result on the builder
 * and reports code 301 with the server's message. A success records different result values and
 * forwards the response and all frames to the launcher's notifySuccess.
 */
package com.galvenex.xyzw.facesdk;

import android.util.Log;

import cn.cloudwalk.cloud.net.HttpManager;

import org.json.JSONObject;

class LivenessUploadCallback implements HttpManager.DataCallBack {

    final FaceDetectCallback detectCallback;
    /**
     * Raw frames are kept here because the upload request only carries their Base64 text, while
     * the listener receives the bytes.
     */
    final byte[] faceBytes;
    final String fileNameImg1;
    final byte[] byteLivess;
    final String fileNameImg2;
    final byte[] byteNotLivess;

    LivenessUploadCallback(FaceDetectCallback detectCallback, byte[] faceBytes, String fileNameImg1, byte[] byteLivess, String fileNameImg2, byte[] byteNotLivess) {
        this.detectCallback = detectCallback;
        this.faceBytes = faceBytes;
        this.fileNameImg1 = fileNameImg1;
        this.byteLivess = byteLivess;
        this.fileNameImg2 = fileNameImg2;
        this.byteNotLivess = byteNotLivess;
    }

    @Override
    public void requestFailure(String errorMsg) {
        Log.d(FaceLivenessLauncher.logTag, String.format("requestFailure 后端失败,errorMsg====%s", errorMsg));
        detectCallback.builder.setFaceLiveResult(detectCallback.launcher.activityRef.get(), 9, 9);
        // Code 301 marks a back-end rejection, separate from the 302 that FaceDetectCallback uses
        // for missing images.
        detectCallback.launcher.notifyFailure(301, errorMsg);
    }

    @Override
    public void requestSucess(JSONObject response) {
        Log.d(FaceLivenessLauncher.logTag, String.format("requestSucess 后端成功,JSONObject====%s", response.toString()));
        detectCallback.builder.setFaceLiveResult(detectCallback.launcher.activityRef.get(), 10, 1);
        // The two file names go into the listener's format parameters, and the third frame is
        // forwarded without ever being uploaded.
        detectCallback.launcher.notifySuccess(response, faceBytes, fileNameImg1, byteLivess, fileNameImg2, byteNotLivess);
    }
}
