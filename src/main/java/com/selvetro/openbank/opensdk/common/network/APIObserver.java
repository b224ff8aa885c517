package com.selvetro.openbank.opensdk.common.network;

import android.app.Activity;
import android.app.Dialog;

import com.selvetro.openbank.opensdk.common.R;
import com.selvetro.openbank.opensdk.common.ui.base.BaseActivity;
import com.selvetro.openbank.opensdk.common.ui.loadingview.CommonProgressDialog;
import com.selvetro.openbank.opensdk.common.util.NetworkUtils;
import com.selvetro.openbank.opensdk.common.util.ToastUtils;
import com.fort.andJni.JniLib1650332801;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 带回调接口的Observer
 */

public class APIObserver<T> implements Observer<APIResult<T>>{
    private static final String TAG = "APIObserver";
    /**
     * Held weakly so a pending request does not keep a closed Activity alive. Every use re-checks
     * get() for null.
     */
    protected WeakReference<Activity> mWeakReference;
    protected Dialog mLoadingDialog;
    protected Disposable mDisposable;
    protected APICallback<T> mCallback;
    private boolean mNeedLoadingDialog = true;
    private String mLoadingMessage;

    public APIObserver(Activity activity, APICallback<T> callback) {
        mWeakReference = new WeakReference<>(activity);
        this.mCallback = callback;
    }

    public APIObserver(Activity activity,
                       boolean needLoadingDialog, String loadingMessage, APICallback<T> callback) {
        mWeakReference = new WeakReference<>(activity);
        this.mCallback = callback;
        this.mNeedLoadingDialog = needLoadingDialog;
        this.mLoadingMessage = loadingMessage;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        // The callback must be non-null: it is used here without a check, even when offline.
        mCallback.onSubscribe(d);
        if (NetworkUtils.isConnected()){
            if (mNeedLoadingDialog && mWeakReference.get() != null){
                // The dialog is built once and reused if onSubscribe runs again. It is not
                // cancelable, so the back key cannot close it while the request runs.
                if (mLoadingDialog == null){
                    mLoadingDialog = new CommonProgressDialog(mWeakReference.get(), mLoadingMessage);
                    mLoadingDialog.setCancelable(false);
                }
                mLoadingDialog.show();
            }
        }else {
            // Offline shows only a toast. The subscription is not disposed here and still runs.
            ToastUtils.showShort( R.string.label_no_net);
        }
        // The keyboard is hidden whether or not there is a network, but only for BaseActivity
        // hosts.
        if (mWeakReference.get()!= null && mWeakReference.get() instanceof BaseActivity){
            ((BaseActivity)mWeakReference.get()).hideSoftKeyboard();
        }
    }

    @Override
    public void onNext(APIResult<T> tapiResult) {
        JniLib1650332801.cV(this, tapiResult, 436);
    }

    @Override
    public void onError(Throwable e) {
        JniLib1650332801.cV(this, e, 435);
    }

    @Override
    public void onComplete() {
        JniLib1650332801.cV(this, 434);
    }
}
