/*
 * Observer that records its Disposable on subscribe and disposes it on completion, warning by
 * toast when there is no network.
 */
package com.galvenex.xyzw.network;

import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.utils.NetworkUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SimpleObserver<T> implements Observer<T> {
    /**
     * Log tag passed to AppLogger in onComplete.
     */
    private final static String TAG = "b";
    private Disposable mDisposable;

    @Override
    public void onComplete() {
        AppLogger.debugPair(TAG, "onCompleted");
        mDisposable.dispose();
    }

    @Override
    public void onError(Throwable e) {
        // always fails with a NullPointerException
        throw null;
    }

    @Override
    public void onNext(T t) {
        // always fails with a NullPointerException
        throw null;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Stored for onComplete, which disposes it; the no-connectivity toast does not stop the
        // subscription.
        mDisposable = d;
        if (!NetworkUtils.isConnected()) {
            ToastUtils2.showShort("没有网络");
        }
    }
}
