/*
 * Turns a WeatherResult reply into a ResultCallback call and fits as the subscriber for the
 * weather Observables in NetWorkService. accept passes the data to onSuccess only when the code
 * equals "00000000" and the data is non-null. A null reply, any other code, null data or a thrown
 * exception goes to onFailure instead, each wrapped in an IllegalAccessError.
 */
package com.galvenex.xyzw.network.responseModel;

import android.text.TextUtils;

import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.utils.AppLogger;

import io.reactivex.functions.Consumer;

/**
 * -----------------------------------------------------------------
 *
 * @desc: 天气接口
 */
public class WeatherResultConsumer<T> implements Consumer<WeatherResult<T>> {
    protected ResultCallback<T> mCallback;

    public WeatherResultConsumer(ResultCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void accept(WeatherResult<T> response) {
        try {
            if (response == null) {
                mCallback.onFailure(new IllegalAccessError("请求失败，data is null"));
                return;
            }

            // TextUtils.equals treats a null code as unequal to "00000000". Such a reply therefore
            // takes the else branch, and the whole reply, via toString, is placed in the message.
            if (TextUtils.equals(response.getCode(), "00000000")) {
                T data = response.getData();
                if (data == null) {
                    mCallback.onFailure(new IllegalAccessError("请求失败，data is null"));
                    return;
                }
                mCallback.onSuccess(data);
            } else {
                mCallback.onFailure(new IllegalAccessError("请求失败，result=" + response.toString()));
            }
        } catch (Exception e) {
            // This block also catches exceptions thrown from inside onSuccess, so a callback that
            // throws there is then sent onFailure as well.
            AppLogger.logErrorWithCause("reqWeather accept Exception", e);
            e.printStackTrace();
            mCallback.onFailure(new IllegalAccessError("请求失败," + e.getMessage()));
        }
    }
}
