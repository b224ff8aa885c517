package com.obvalin.teatalkavsdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Marshalling shared by the hand-written Stub/Proxy pairs of the AIDL interfaces (CoreListener,
 * MainListener, TaskResult, IRequestResultInterface). Transaction codes are the positions of the
 * interface methods in a fixed order; arguments and results travel with Parcel.writeValue, and
 * interface arguments travel as binders.
 */
public final class BinderCodec {

    private BinderCodec() {
    }

    private static Method[] methods(Class<?> itf) {
        Method[] ms = itf.getMethods();
        Arrays.sort(ms, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                return a.toGenericString().compareTo(b.toGenericString());
            }
        });
        return ms;
    }

    /** Proxy for a binder of another process. */
    @SuppressWarnings("unchecked")
    public static <T extends IInterface> T proxy(final Class<T> itf, final String descriptor, final IBinder remote) {
        final Method[] ms = methods(itf);
        return (T) Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[]{itf}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == args[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(p) : descriptor;
            }
            if (m.getName().equals("asBinder")) {
                return remote;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                if (args != null) {
                    for (Object a : args) {
                        write(data, a);
                    }
                }
                remote.transact(Arrays.asList(ms).indexOf(m) + IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return m.getReturnType() == void.class ? null : read(reply, m.getReturnType(), itf.getClassLoader());
            } finally {
                data.recycle();
                reply.recycle();
            }
        });
    }

    /** Runs a transaction of a Proxy on the local implementation; false for unknown codes. */
    public static boolean onTransact(Binder impl, Class<?> itf, String descriptor, int code, Parcel data, Parcel reply)
            throws RemoteException {
        Method[] ms = methods(itf);
        int index = code - IBinder.FIRST_CALL_TRANSACTION;
        if (index < 0 || index >= ms.length || ms[index].getName().equals("asBinder")) {
            return false;
        }
        data.enforceInterface(descriptor);
        Method m = ms[index];
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = read(data, types[i], itf.getClassLoader());
        }
        try {
            Object result = m.invoke(impl, args);
            if (reply != null) {
                reply.writeNoException();
                if (m.getReturnType() != void.class) {
                    write(reply, result);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RemoteException(e.toString());
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException && reply != null) {
                reply.writeException((RuntimeException) e.getCause());
            } else {
                throw new RemoteException(String.valueOf(e.getCause()));
            }
        }
        return true;
    }

    private static void write(Parcel p, Object value) {
        if (value instanceof IInterface) {
            p.writeInt(1);
            p.writeStrongBinder(((IInterface) value).asBinder());
        } else {
            p.writeInt(0);
            p.writeValue(value);
        }
    }

    private static Object read(Parcel p, Class<?> type, ClassLoader loader) {
        if (p.readInt() == 1) {
            IBinder binder = p.readStrongBinder();
            try {
                Class<?> stub = Class.forName(type.getName() + "$Stub", true, loader);
                return stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Object value = p.readValue(loader);
        if (value instanceof Object[] && type.isArray() && !type.isInstance(value)) {
            Object[] src = (Object[]) value;
            Object dst = Array.newInstance(type.getComponentType(), src.length);
            System.arraycopy(src, 0, dst, 0, src.length);
            return dst;
        }
        return value;
    }
}
