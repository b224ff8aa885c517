package com.obvalin.teatalkavsdk.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Core process to UI process interface (AIDL). The UI's CoreAidlReceiver implements the Stub; the
 * core's CoreDispatcher calls it.
 */
public interface MainListener extends IInterface {

    abstract class Stub extends Binder implements MainListener {
        private static final String DESCRIPTOR = "com.obvalin.teatalkavsdk.service.MainListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MainListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MainListener) {
                return (MainListener) local;
            }
            return BinderCodec.proxy(MainListener.class, DESCRIPTOR, obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return BinderCodec.onTransact(this, MainListener.class, DESCRIPTOR, code, data, reply)
                    || super.onTransact(code, data, reply, flags);
        }
    }

    void coreToMain(String action, int type, Bundle bundle) throws RemoteException;

    String getNavAddr() throws RemoteException;

    CharSequence getSmileyCharSequence(CharSequence text, float px, boolean isGif) throws RemoteException;
}
