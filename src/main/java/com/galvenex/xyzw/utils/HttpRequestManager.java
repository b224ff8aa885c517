/*
 * Posts to the single endpoint ApiUrls.gfInterfaceUrl with caller-supplied headers and a JSON
 * body. The call runs on the RxJava io scheduler, and the raw response body or the error is
 * delivered to a ResponseCallback on the Android main thread. A single lazily created instance is
 * shared through a holder class.
 */
package com.galvenex.xyzw.utils;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.network.service.NetWorkService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.ResponseBody;

public class HttpRequestManager {

    private HttpRequestManager() {
    }

    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so class initialization creates
         * the instance once, lazily.
         */
        private static HttpRequestManager INSTANCE = new HttpRequestManager();
    }

    public static HttpRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void postRequest(Map<String, String> headers, JSONObject requestBody, final ResponseCallback callback) {
        String url = ApiUrls.gfInterfaceUrl;
        NetWorkService.ServiceFactory.create()
                .postTest(url, headers, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(okhttp3.ResponseBody body) {
                        // The body is passed on unread, so reading and closing it is left to
                        // onSuccess.
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.errorPair("xyGFRequest Throwable", e.toString());
                        // The error is logged before it is passed on.
                        callback.onFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface ResponseCallback {
        void onSuccess(okhttp3.ResponseBody data);

        void onFailure(Throwable throwable);
    }
}
