package com.obvalin.teatalkavsdk.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback of RequestManager.Request.simpleRequest across processes (AIDL): the failure type
 * or 0 with the parsed result bundle.
 */
public interface IRequestResultInterface extends IInterface {

    abstract class Stub extends Binder implements IRequestResultInterface {
        private static final String DESCRIPTOR = "com.obvalin.teatalkavsdk.service.IRequestResultInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRequestResultInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRequestResultInterface) {
                return (IRequestResultInterface) local;
            }
            return BinderCodec.proxy(IRequestResultInterface.class, DESCRIPTOR, obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return BinderCodec.onTransact(this, IRequestResultInterface.class, DESCRIPTOR, code, data, reply)
                    || super.onTransact(code, data, reply, flags);
        }
    }

    void onResult(int type, Bundle result) throws RemoteException;
}
