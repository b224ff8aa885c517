// Stand-in for the CloudWalk liveness SDK's result-page callback.
package cn.cloudwalk.cloud.callback;

import java.util.HashMap;

public interface ResultCallBack {
    void result(boolean success, boolean isLives, String resultInfo, double progress, int resultCode,
                byte[] imgBest, byte[] imgFirst, HashMap<Integer, byte[]> frames);
}
