/*
 * Relays the H5 action "ThirdPartyLogin" as an HTTP request through NetWorkService and, when the
 * response carries the success code, saves the returned login session. handleEvent stores the
 * event and bridge context and calls requestThirdParty. requestThirdParty reads url, headers, data
 * and type from the params, adds a token header from AuthTokens, and sends a POST with data or a
 * GET without it. The call runs on the io scheduler and is observed on the main thread, where
 * handleResponse parses it into CommonResponseModel and replies with code, message and data.
 * Errors are answered with ResponseJsonUtils.toErrorResponse.
 */
package com.galvenex.xyzw.h5plugin;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.crypto.AuthTokens;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/** 第三方登录 */
public class ThirdPartyLoginPlugin extends H5SimplePlugin {

    /**
     * Set by handleEvent just before requestThirdParty reads it; a later event replaces it.
     */
    private H5Event currentEvent;
    private H5BridgeContext bridgeContext;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        AppLogger.debug("authorize h5 第三方登录");

        this.bridgeContext = context;
        this.currentEvent = event;

        String action = event.getAction();
        if (action.equals("ThirdPartyLogin")) {
            requestThirdParty();
        }
        return true;
    }

    private void requestThirdParty(){
        // Copied into a final local so the observers below reply to this request's context even if
        // another event replaces the field before the response arrives.
        final H5BridgeContext bridgeContext = this.bridgeContext;
        JSONObject object = this.currentEvent.getParam();
        AppLogger.debugPair("authorize object", object.toJSONString());
        String realDownloadUrl = ResponseJsonUtils.buildRequestUrl(object.getString("url"));
        try {
            Map<String, String> headers = new HashMap<>();
            // Headers are optional; without a "headers" object the request carries only the token
            // header.
            if(currentEvent.getParam().getJSONObject("headers")!=null){
                headers = ResponseJsonUtils.parseStringMap(currentEvent.getParam().getJSONObject("headers"));
            }
            // 原始的json对象保存到data即可
            JSONObject data = new JSONObject();
            // "data" is sent as the POST body without change, and missing data becomes an empty
            // object. GET requests do not use it.
            if(currentEvent.getParam().getJSONObject("data")!=null){
                data = currentEvent.getParam().getJSONObject("data");
            }
            // The "type" param decides the method; whatever isGetMethod does not accept as GET is
            // sent as POST.
            boolean isGetMethod = ResponseJsonUtils.isGetMethod(currentEvent.getParam().getString("type"));

            // Put after the page headers are copied, so it replaces any "token" header the page
            // supplied.
            headers.put("token", AuthTokens.buildAuthToken());
            if(!isGetMethod) {
                NetWorkService.ServiceFactory.create().postTest(
                                realDownloadUrl,
                                headers,
                                data
                        ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                // handleResponse both parses the body and sends the reply to the
                                // page.
                                handleResponse(responseBody, bridgeContext);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors from the request reach the page as the error JSON built
                                // by ResponseJsonUtils.
                                bridgeContext.sendBridgeResult(ResponseJsonUtils.toErrorResponse(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } else {
                NetWorkService.ServiceFactory.create().getTest(
                                realDownloadUrl,
                                headers
                        ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                handleResponse(responseBody, bridgeContext);
                            }

                            @Override
                            public void onError(Throwable e) {
                                bridgeContext.sendBridgeResult(ResponseJsonUtils.toErrorResponse(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } catch (Exception e) {
            // Catches exceptions thrown while building or subscribing the request; they are logged
            // and reported to the page the same way as request errors.
            AppLogger.logErrorWithCause("authorize onError", e);
            bridgeContext.sendBridgeResult(ResponseJsonUtils.toErrorResponse(e));
        }
    }

    private void handleResponse(ResponseBody responseBody, H5BridgeContext bridgeContext) {
        try {
            // string() reads the whole body once. A parse failure, or a null respCode making
            // equalsIgnoreCase throw, falls into the catch below.
            String resp = responseBody.string();
            CommonResponseModel responseModel = JSON.parseObject(resp, CommonResponseModel.class);
            // 只记录返回码和信息，不记录登录数据
            AppLogger.debugPair("authorize responseModel", responseModel.respCode + " " + responseModel.respMsg);

            // Only this code saves the session, with the type "nature". Both branches send the
            // same reply shape, so the page sees the server's code, message and data either way.
            if (responseModel.respCode.equalsIgnoreCase("00000000")) {
                LoginManager.getInstance().saveLoginSession(responseModel, "nature",null,null);
                bridgeContext.sendBridgeResult(ResponseJsonUtils.buildResponseJson(
                        responseModel.respCode,responseModel.respMsg,responseModel.respData));
            } else {
                bridgeContext.sendBridgeResult(ResponseJsonUtils.buildResponseJson(
                        responseModel.respCode,responseModel.respMsg,responseModel.respData));
            }
        } catch (Exception e) {
            // Any parsing or reply failure becomes an error response, so the page still gets an
            // answer.
            bridgeContext.sendBridgeResult(ResponseJsonUtils.toErrorResponse(e));
        }
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("ThirdPartyLogin");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // Never intercepts; the request is made only from handleEvent.
        return false;
    }
}
