/*
 * Serves the "xyUploadFile" bridge call. The page's "file" string itself becomes the body of a
 * multipart part named by "fileKey" (default "file"), with data.lastName as the part's filename,
 * and the "data" fields and "headers" are sent with it. The reply is wrapped as {respCode,
 * respMsg, respData}, with "0" on success and "1001" plus the error text on any failure.
 * saveBase64ToFile is a separate static helper that writes a base64 payload to disk.
 */
package com.galvenex.xyzw.h5plugin;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploadPlugin extends H5SimplePlugin {
    /**
     * Set on each handleEvent; upload also receives it as a parameter and answers through that
     * argument.
     */
    private H5BridgeContext bridgeContext;

    /**
     * Strips everything up to and including "base64,", so "data:image/png;base64,<payload>"
     * becomes "<payload>". It then decodes the rest and writes the bytes to savePath. Returns true
     * on success; any exception is printed and yields false, and the finally block closes a stream
     * left open by a failure.
     */
    public static boolean saveBase64ToFile(String base64, String savePath) {
        OutputStream fout = null;
        try {
            int index = base64.indexOf("base64,");
            if (index != -1) {
                base64 = base64.substring(index + 7);
            }
            byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            fout = new FileOutputStream(savePath);
            fout.write(bytes);
            fout.flush();
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Result shape used by this plugin only; FileChoicePlugin sends code/msg/data instead.
     */
    private JSONObject buildResult(String respCode, String respMsg, Object respData) {
        JSONObject result = new JSONObject();
        result.put("respCode", respCode);
        result.put("respMsg", respMsg);
        result.put("respData", respData);
        return result;
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    /**
     * "explain": "注册相应的事件
     */
    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("xyUploadFile");
    }

    private void upload(H5Event event, H5BridgeContext bridgeContext) {
        try {
            JSONObject jsonObject = event.getParam();
            String file = jsonObject.getString("file");
            AppLogger.debugPair("上传，file", file);
            String url = jsonObject.getString("url");
            AppLogger.debugPair("上传，url", url);
            String fileKey = jsonObject.getString("fileKey");
            AppLogger.debugPair("上传，fileKey", fileKey);
            JSONObject dataJson = jsonObject.getJSONObject("data");

            String lastName = "";
            Map<String, String> data = new HashMap<>();
            if (dataJson != null) {
                AppLogger.debugPair("上传，data", JSON.toJSONString(dataJson));
                lastName = dataJson.getString("lastName");
                AppLogger.debugPair("上传，lastName", lastName);
                data = ResponseJsonUtils.parseStringMap(dataJson);
            }


            // The part body is the text of "file" sent as is, not read from disk; lastName stays
            // empty when no data object is given.
            RequestBody bodyPart = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData(fileKey != null ? fileKey : "file", lastName, bodyPart);
            Map<String, String> headers = new HashMap<>();
            JSONObject headersJson = jsonObject.getJSONObject("headers");
            if (headersJson != null) {
                // only header names are logged, values may carry credentials
                AppLogger.debugPair("上传，headers", JSON.toJSONString(headersJson.keySet()));
                headers = ResponseJsonUtils.parseStringMap(jsonObject.getJSONObject("headers"));
            }

            // A reply arrives in onNext and is forwarded whole as respData under "0"; onError
            // answers "1001" with the error text as respMsg.
            NetWorkService.ServiceFactory.create().uploadFile(ResponseJsonUtils.buildRequestUrl(url), headers, data, filePart).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {
                    AppLogger.debug("上传 onSubscribe");
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    AppLogger.debugPair("上传 onNext", JSON.toJSONString(jsonObject));
                    bridgeContext.sendBridgeResult(buildResult("0", "成功", jsonObject));
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    AppLogger.debugPair("上传 onError", e.toString());
                    bridgeContext.sendBridgeResult(buildResult("1001", e.toString(), ""));
                }

                @Override
                public void onComplete() {
                    AppLogger.debug("上传 onComplete");
                }
            });
        } catch (Exception e) {
            // Exceptions while reading params or building the request get the same "1001" answer
            // as a failed request.
            e.printStackTrace();
            bridgeContext.sendBridgeResult(buildResult("1001", e.toString(), ""));
        }
    }


    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {

        // Returns true for every event received.
        this.bridgeContext = bridgeContext;
        if (event.getAction().equals("xyUploadFile")) {
            upload(event, this.bridgeContext);

        }
        return true;
    }


    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
