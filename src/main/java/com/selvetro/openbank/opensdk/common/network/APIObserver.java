/*
 * Adapts an RxJava stream of APIResult values to an APICallback, and adds a loading dialog and a
 * no-network toast around the request. onSubscribe shows the dialog when one is requested and the
 * activity still exists, then hides the soft keyboard. onNext sends each result to onSuccess or
 * onFailure by its success flag. onError and onComplete dismiss the dialog and call onFinish. The
 * activity is held only weakly, so a pending request does not keep it alive.
 */
package com.selvetro.openbank.opensdk.common.network;

import android.app.Activity;
import android.app.Dialog;

import com.selvetro.openbank.opensdk.polymerizepay.R;
import com.selvetro.openbank.opensdk.common.ui.base.BaseActivity;
import com.selvetro.openbank.opensdk.common.ui.loadingview.CommonProgressDialog;
import com.zalvelix.common.utils.NetworkUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 带回调接口的Observer
 */

public class APIObserver<T> implements Observer<APIResult<T>>{
    private static final String TAG = "APIObserver";
    protected WeakReference<Activity> mWeakReference;
    protected Dialog mLoadingDialog;
    protected Disposable mDisposable;
    protected APICallback<T> mCallback;
    /**
     * Defaults to true, so the two-argument constructor still shows a dialog, with a null message.
     */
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
        mCallback.onSubscribe(d);
        // When offline, only a toast is shown and no dialog. The subscription is not disposed, so
        // the request still runs.
        if (NetworkUtils.isConnected()){
            if (mNeedLoadingDialog && mWeakReference.get() != null){
                // Created once and reused if this observer is subscribed again.
                if (mLoadingDialog == null){
                    mLoadingDialog = new CommonProgressDialog(mWeakReference.get(), mLoadingMessage);
                    mLoadingDialog.setCancelable(false);
                }
                mLoadingDialog.show();
            }
        }else {
            ToastUtils2.showShortRes( R.string.label_no_net);
        }
        if (mWeakReference.get()!= null && mWeakReference.get() instanceof BaseActivity){
            ((BaseActivity)mWeakReference.get()).hideSoftKeyboard();
        }
    }

    @Override
    public void onNext(APIResult<T> tapiResult) {
        if (tapiResult != null && tapiResult.isSuccess()) {
            mCallback.onSuccess(tapiResult.getData());
        } else {
            // A null result also reaches onFailure as null, so callbacks must handle a null
            // argument.
            mCallback.onFailure(tapiResult);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissLoadingDialog();
        // Wrapping the throwable in an APIResult with CODE_ERROR and its message lets onFailure
        // handle server and transport failures as one type.
        mCallback.onFailure(new APIResult<T>(APIResult.CODE_ERROR, e.getMessage(), null));
        mCallback.onFinish();
    }

    @Override
    public void onComplete() {
        dismissLoadingDialog();
        // onNext leaves the dialog open; it closes only when the stream terminates.
        mCallback.onFinish();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
