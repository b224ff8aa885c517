package com.selvetro.openbank.opensdk.common.network;

import com.selvetro.openbank.opensdk.common.ui.base.BaseActivity;
import com.fort.andJni.JniLib1650332801;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Factories for transformers used with Observable.compose().
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> compose() {

        return (ObservableTransformer<T, T>) JniLib1650332801.cL(443);

    }

    /**
     * The returned transformer captures baseActivity and keeps it reachable while the transformer
     * is held.
     */
    public static <T> ObservableTransformer<T, T> compose(final BaseActivity baseActivity) {
        return new ObservableTransformer<T, T>() {
            @Override
            public final ObservableSource<T> apply(final Observable<T> observable) {

                return (ObservableSource<T>) JniLib1650332801.cL(this, observable, 442);
            }
        };
    }
}
