/*
 * Contract through which FaceLivenessLauncher reports a coded failure, a success with the back-end
 * response and captured frames, or a user cancel.
 */
package com.galvenex.xyzw.facesdk;

import org.json.JSONObject;

public interface FaceDetectListener {
    void onFailure(int code, String msg);

    void onSuccess(JSONObject response, byte[] faceBestFrame, String faceBestFrameFormat,
                   byte[] bestLivessFrame, String bestLivessFrameFormat, byte[] closeLivessFrame);

    void cancel();
}
