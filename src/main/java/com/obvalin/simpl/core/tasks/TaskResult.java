package com.obvalin.simpl.core.tasks;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obvalin.teatalkavsdk.service.BinderCodec;

/**
 * Result callback of a core task run for the UI (AIDL): onProc for each relayed step, then onSuc or
 * onFailed once.
 */
public interface TaskResult extends IInterface {

    abstract class Stub extends Binder implements TaskResult {
        private static final String DESCRIPTOR = "com.obvalin.simpl.core.tasks.TaskResult";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TaskResult asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TaskResult) {
                return (TaskResult) local;
            }
            return BinderCodec.proxy(TaskResult.class, DESCRIPTOR, obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return BinderCodec.onTransact(this, TaskResult.class, DESCRIPTOR, code, data, reply)
                    || super.onTransact(code, data, reply, flags);
        }
    }

    void onSuc(String msg, Bundle data) throws RemoteException;

    void onFailed(String error) throws RemoteException;

    void onProc(Bundle event) throws RemoteException;
}
