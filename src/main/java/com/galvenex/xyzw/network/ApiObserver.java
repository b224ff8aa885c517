/*
 * Bridges an RxJava stream of GalveNexResult values to a ResultCallback, turning each emission
 * into a success or failure call. With an activity, each emission and each terminal event also
 * closes that activity's loading dialog.
 */
package com.galvenex.xyzw.network;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.model.GalveNexResult;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.utils.NetworkUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps GalveNexResult. A result that is not OK goes to onFailure as an IllegalAccessError
 * carrying respMsg, so it does not pass through onError.
 */
public class ApiObserver<T> implements Observer<GalveNexResult<T>> {
    protected BaseActivity activity;
    protected ResultCallback<T> callback;
    protected Disposable disposable;

    /**
     * Passes a null activity, so no handler touches a loading dialog.
     */
    public ApiObserver(ResultCallback<T> callback) {
        this(null, callback);
    }

    public ApiObserver(BaseActivity activity, ResultCallback<T> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept so onError and onComplete can dispose it; RxJava calls onSubscribe first, which
        // those methods rely on. A missing connection only shows a toast and does not cancel the
        // subscription.
        disposable = d;
        if (!NetworkUtils.isConnected()) {
            ToastUtils2.showShort("没有网络");
        }
    }

    @Override
    public void onNext(GalveNexResult<T> result) {
        AppLogger.info("GalveNexNetObserver", result.toString());
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        // With a non-OK result the data is never read; the caller gets only the message text
        // inside the error.
        if (result.isOK()) {
            callback.onSuccess(result.getData());
        } else {
            callback.onFailure(new IllegalAccessError("请求失败，respMsg=" + result.getRespMsg()));
        }
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.errorPair("GalveNexNetObserver", "网络请求异常:" + e.toString());
        disposable.dispose();
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        callback.onFailure(e);
    }

    @Override
    public void onComplete() {
        AppLogger.info("GalveNexNetObserver", "onCompleted");
        disposable.dispose();
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
    }
}
