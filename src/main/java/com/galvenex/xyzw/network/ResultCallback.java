/*
 * Receiver for one request's outcome: a success value or a Throwable.
 */
package com.galvenex.xyzw.network;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable t);
}
