/*
 * Subscribes the upstream on the io scheduler and delivers its emissions on the Android main
 * thread, which keeps network work off the UI thread.
 */
package com.selvetro.openbank.opensdk.common.network;


import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class RxSchedulers$1 implements ObservableTransformer {
    @Override
    public final ObservableSource apply(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
