// Stand-in for the CloudWalk liveness SDK's Builder: the detection settings, and startActivity, which opens
// the start screen only once the SDK was initialised with an accepted licence; otherwise the front-end
// callback gets onLivenessFail(the init result).
package cn.cloudwalk.cloud;

import android.app.Activity;
import android.content.Intent;

import cn.cloudwalk.cloud.callback.FrontDetectCallback;
import cn.cloudwalk.cloud.callback.ResultCallBack;

import java.util.ArrayList;

public class Builder {
    public static String publicFilePath;
    public static FrontDetectCallback mFrontDetectCallback;
    static ResultCallBack resultCallBack;
    static ArrayList<Integer> lives;
    static int liveCount;
    static boolean randomLives;
    static int liveTime;
    static int prepareTime;
    static boolean allowMask;
    static boolean resultPage;
    static String licence;

    public Builder setLicence(String licence) {
        Builder.licence = licence;
        return this;
    }

    public Builder setFrontDetectCallback(FrontDetectCallback callback) {
        mFrontDetectCallback = callback;
        return this;
    }

    public Builder isResultPage(boolean resultPage) {
        Builder.resultPage = resultPage;
        return this;
    }

    public Builder setPublicFilePath(String path) {
        publicFilePath = path;
        return this;
    }

    public Builder setLives(ArrayList<Integer> lives, int count, boolean random) {
        Builder.lives = lives;
        liveCount = count;
        randomLives = random;
        return this;
    }

    public Builder setLiveTime(int seconds) {
        liveTime = seconds;
        return this;
    }

    public Builder setPrepareTime(int seconds) {
        prepareTime = seconds;
        return this;
    }

    public Builder setAllowMask(boolean allow) {
        allowMask = allow;
        return this;
    }

    public Builder setResultCallBack(ResultCallBack callback) {
        resultCallBack = callback;
        return this;
    }

    public void startActivity(Activity activity, Class<? extends Activity> startScreen) {
        if (CloudwalkSDK.initResult != CloudwalkSDK.CODE_OK) {
            if (mFrontDetectCallback != null) mFrontDetectCallback.onLivenessFail(CloudwalkSDK.initResult);
            return;
        }
        activity.startActivity(new Intent(activity, startScreen));
    }

    public void setFaceLiveResult(Activity activity, int resultCode, int lives) {
        if (resultCallBack != null) {
            resultCallBack.result(resultCode == 10, lives == 1, null, 1.0, resultCode, null, null, null);
        }
    }
}
