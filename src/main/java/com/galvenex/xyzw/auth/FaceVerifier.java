/*
 * Runs an identity check that pairs on-device face liveness capture with a server comparison
 * against a name and ID number. startVerification either reports success at once when the session
 * already holds a positive security code (unless forced), or configures and starts a
 * FaceLivenessLauncher. The launcher's success callback Base64-encodes the best face frame and
 * hands it to submitFace, which posts it with the name and ID number to one of two endpoints
 * chosen by useRecognitionApi. handleResponse turns the reply into listener calls and marks the
 * session as verified on success, so setListener must be called before startVerification.
 */
package com.galvenex.xyzw.auth;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.galvenex.xyzw.facesdk.FaceDetectListener;
import com.galvenex.xyzw.facesdk.FaceLivenessLauncher;
import com.galvenex.xyzw.facesdk.ImageBase64;
import com.galvenex.xyzw.network.requestModel.FaceCheckModel;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginSession;
import com.zalvelix.common.ui.loadingview.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FaceVerifier {
    /**
     * Credentials handed to the liveness launcher in startVerification, which uses them for its
     * back-end liveness upload.
     */
    private String appId = "YOUR_APP_ID";
    private String appSecret = "YOUR_APP_SECRET";

    private String authName;
    private String idCardNum;
    /**
     * The Activity is read through get() each time a loading dialog or the launcher needs it, so
     * this object does not keep it alive.
     */
    private WeakReference<Activity> activityRef;
    private FaceVerifyListener listener;
    /**
     * Chooses the endpoint in submitFace. The constructor sets it to false, and
     * setUseRecognitionApi changes it.
     */
    private boolean useRecognitionApi;

    static {
        // Touches the trace logger factory once when the class loads; the returned logger is not
        // kept.
        LoggerFactory.getTraceLogger();
    }

    /**
     * onDetectFailed covers the capture stage (SDK failure or user cancel), onVerifyFailed covers
     * network or server rejection, and onVerifySuccess carries the response as a JSON object, or
     * null when the check was skipped.
     */
    public interface FaceVerifyListener {
        void onDetectFailed(String msg);
        void onVerifyFailed(String msg);
        void onVerifySuccess(com.alibaba.fastjson.JSONObject data);
    }

    public FaceVerifier(Activity activity, String name, String idCard) {
        activityRef = new WeakReference<>(activity);
        authName = name;
        idCardNum = idCard;
        useRecognitionApi = false;
    }

    /**
     * picObj is the Base64 face frame. A loading dialog blocks the screen until the request ends,
     * and the two branches differ only in the service method called.
     */
    private void submitFace(String picObj) {

        LoadingDialog loading = new LoadingDialog(activityRef.get(), "处理中");
        loading.show();
        FaceCheckModel requestModel = new FaceCheckModel();
        requestModel.setAuthName(authName);
        requestModel.setIdCardNum(idCardNum);
        requestModel.setPicObj(picObj);
        if (useRecognitionApi) {
            // The request runs on the io scheduler and results are observed on the main thread, so
            // the dialog and the listener are only touched on the UI thread.
            NetWorkService.ServiceFactory.create().naturalAuthFaceRecoginitionGet(requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponseModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(CommonResponseModel commonResponseModel) {
                            // The dialog is dismissed after handleResponse, so it stays up while
                            // the listener runs.
                            handleResponse(commonResponseModel);
                            loading.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.logError("FaceHelper faceSign onError", e);
                            // Network errors reach the listener only as a fixed message; the
                            // exception itself goes to the log.
                            listener.onVerifyFailed("人脸比对失败");
                            loading.dismiss();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            NetWorkService.ServiceFactory.create().getNaturalAuth(requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponseModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(CommonResponseModel commonResponseModel) {
                            handleResponse(commonResponseModel);
                            loading.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.logError("FaceHelper faceSign onError", e);
                            listener.onVerifyFailed("人脸比对失败");
                            loading.dismiss();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Success means respCode equals exactly "00000000", and any other code forwards respMsg as the
     * failure text. On success the model is serialized and parsed again to give the listener a
     * generic JSONObject. Any exception here, for example from a null respCode, is reported as a
     * failure.
     */
    private void handleResponse(CommonResponseModel commonModel) {
        try {
            if (commonModel.respCode.equals("00000000")) {
                AppLogger.debugPair("FaceHelper parseFace commonResponse", JSON.toJSONString(commonModel));
                listener.onVerifySuccess(JSON.parseObject(JSON.toJSONString(commonModel)));
                // A code of 1 makes later startVerification(false) calls skip the whole check,
                // because getSecurityCode() > 0 there.
                LoginSession.getSession().setSecurityCode(1);
            } else {
                listener.onVerifyFailed(commonModel.respMsg);
            }
        } catch (Exception e) {
            AppLogger.logError("FaceHelper parseFace Exception", e);
            listener.onVerifyFailed("人脸比对失败");
        }
    }

    public FaceVerifier setListener(FaceVerifyListener listener) {
        this.listener = listener;
        return this;
    }

    public FaceVerifier setUseRecognitionApi(boolean useRecognitionApi) {
        this.useRecognitionApi = useRecognitionApi;
        return this;
    }

    /**
     * force = true always runs liveness capture and the server check, even if the session is
     * already verified.
     */
    public void startVerification(boolean force) {
        if (!force && LoginSession.getSession().getSecurityCode()>0){
            // 已进行过安全校验
            listener.onVerifySuccess(null);
            return;
        }
        FaceLivenessLauncher licenser = new FaceLivenessLauncher();
        licenser.setLicence("YOUR_CLOUDWALK_LICENCE");
        // null makes the launcher fill in its default list of four actions.
        licenser.setLiveActions(null);
        licenser.setAppId(appId);
        licenser.setAppSecret(appSecret);
        // Both times are in seconds, following the launcher's own setter comments.
        licenser.setLiveTime(10);
        licenser.setPrepareTime(10);
        licenser.setActivity(activityRef.get());
        licenser.setResultListener(new FaceDetectListener() {
            @Override
            public void onFailure(int code, String msg) {
                // The SDK's code and message are dropped; the listener only sees a fixed text.
                listener.onDetectFailed("人脸检测失败，请重试");
            }

            @Override
            public void onSuccess(JSONObject response, byte[] faceBestFrame, String faceBestFrameFormat, byte[] bestLivessFrame, String bestLivessFrameFormat, byte[] closeLivessFrame) {
                // Only the best face frame is submitted; the other frames and the back-end
                // response are ignored here.
                String base64 = ImageBase64.encode(faceBestFrame);
                submitFace(base64);
            }

            @Override
            public void cancel() {
                listener.onDetectFailed("用户取消检测");
            }
        });
        licenser.start();
    }
}
