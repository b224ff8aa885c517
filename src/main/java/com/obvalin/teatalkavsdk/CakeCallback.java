package com.obvalin.teatalkavsdk;

/**
 * Callbacks of the SDK's asynchronous HTTP requests (RequestManager.HttpBuilder).
 */
public class CakeCallback {

    public interface ICallBack<T> {
        void onSuccess(T result);

        void onError(int code, String message);
    }
}
