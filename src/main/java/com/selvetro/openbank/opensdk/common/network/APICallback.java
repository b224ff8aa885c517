package com.selvetro.openbank.opensdk.common.network;

import com.fort.andJni.JniLib1650332801;

import io.reactivex.disposables.Disposable;

public abstract class APICallback<T> {
	public abstract void onSuccess(T t);

	public abstract void onFailure(APIResult<T> result);

	public void onFinish() {
		JniLib1650332801.cV(this, 348);
	}

	/**
	 * Empty by default. APIObserver calls it first in onSubscribe, before any loading dialog or
	 * toast.
	 */
	public void onSubscribe(Disposable disposable){}
}
