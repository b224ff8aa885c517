package com.selvetro.openbank.opensdk.common.network;

import com.fort.andJni.JniLib1650332801;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Raw-typed, so elements pass through with no compile-time type check.
 */
final class RxSchedulers$1 implements ObservableTransformer {
    @Override
    public final ObservableSource apply(Observable upstream) {
        return (ObservableSource) JniLib1650332801.cL(this, upstream, 441);
    }
}
