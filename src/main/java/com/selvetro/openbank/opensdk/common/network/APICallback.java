/*
 * Receives a request's outcome: unwrapped data on success, the full result on failure, plus
 * optional finish and subscribe hooks.
 */
package com.selvetro.openbank.opensdk.common.network;


import io.reactivex.disposables.Disposable;

public abstract class APICallback<T> {
	public abstract void onSuccess(T t);

	public abstract void onFailure(APIResult<T> result);

	public void onFinish() {
	}

	public void onSubscribe(Disposable disposable){}
}
