// Stand-in for the CloudWalk liveness SDK's HttpManager: the cloud liveness check, a form POST of the frames
// to <url>/face/tool/liveness with the app's id and secret; the JSON reply (result 0 = live) goes to the
// callback on the main thread.
package cn.cloudwalk.cloud.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpManager {
    public interface DataCallBack {
        void requestFailure(String errorMsg);

        void requestSucess(JSONObject response);
    }

    public static void cwFaceSerLivess(final String url, final String appId, final String appSecret, final String imageData,
                                       final DataCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "/face/tool/liveness").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String form = "app_id=" + URLEncoder.encode(appId, "UTF-8") + "&app_secret=" + URLEncoder.encode(appSecret, "UTF-8")
                            + "&imgs=" + URLEncoder.encode(imageData, "UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
                        in.close();
                    }
                    final JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                    if (status == 200 && json.optInt("result", -1) == 0) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.requestSucess(json);
                            }
                        });
                        return;
                    }
                    error = json.optString("info", "liveness check failed (" + status + ")");
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.requestFailure(message);
                    }
                });
            }
        }, "cw-liveness").start();
    }
}
