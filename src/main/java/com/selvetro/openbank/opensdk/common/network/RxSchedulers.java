/*
 * Supplies transformers that move request work to the io scheduler and results to the main thread.
 * The activity variant also shows that activity's loading dialog on subscribe, and dismisses it
 * when the stream completes, errors or is disposed.
 */
package com.selvetro.openbank.opensdk.common.network;

import com.selvetro.openbank.opensdk.common.ui.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> compose() {

        // A raw transformer cast to the caller's type; it only changes threads, never element
        // types.
        return (ObservableTransformer<T, T>) new RxSchedulers$1();

    }

    public static <T> ObservableTransformer<T, T> compose(final BaseActivity baseActivity) {
        return new ObservableTransformer<T, T>() {
            @Override
            public final ObservableSource<T> apply(final Observable<T> observable) {

                return observable.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                baseActivity.showLoadingDialog();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                // doFinally also runs on disposal, so the dialog closes even when
                                // the subscriber cancels early.
                                baseActivity.dismissLoadingDialog();
                            }
                        });
            }
        };
    }
}
