// Stand-in for the CloudWalk liveness SDK's front-end detection callback.
package cn.cloudwalk.cloud.callback;

public interface FrontDetectCallback {
    void onLivenessCancel();

    void onLivenessFail(int errorCode);

    void onLivenessSuccess(byte[] faceBytes, String fileNameImg1, byte[] byteLivess, String fileNameImg2, byte[] byteNotLivess);
}
