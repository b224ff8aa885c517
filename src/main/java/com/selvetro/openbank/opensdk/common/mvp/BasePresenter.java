/*
 * Base for presenters that reach their view only through a dynamic proxy. attachModelView stores
 * the view in a WeakReference and builds mView as a proxy implementing the view's interfaces,
 * which forwards each call while the view is still referenced. getBaseActivity reads that same
 * reference, and onDettach clears it, after which proxy calls do nothing.
 */
package com.selvetro.openbank.opensdk.common.mvp;

import android.app.Activity;

import com.selvetro.openbank.opensdk.common.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Desc: 父Presenter类
 *
 */

public abstract class BasePresenter<M extends IBaseModel, V extends IBaseView> {

    protected V mView;
    protected M mModel;
    private WeakReference<V> mViewRef;

    protected void attachModelView(M model, V view) {
        mViewRef = new WeakReference<>(view);
        this.mModel = model;
        List<Class<?>> list = new ArrayList<>();
        Class<?> cls = view.getClass();
        // Collects interfaces from the view class and its superclasses, stopping at BaseActivity,
        // Activity or Object, or after 100 levels. Interfaces declared above those classes are
        // left out, so mView implements only the collected ones.
        for (int i = 0; i < 100 && cls != null; i++) {
            if (cls.equals(BaseActivity.class) || cls.equals(Activity.class) || cls.equals(Object.class)) {
                break;
            }
            list.addAll(Arrays.asList(cls.getInterfaces()));
            cls = cls.getSuperclass();
        }
        mView = (V) Proxy.newProxyInstance(this.getClass().getClassLoader(), list.toArray(new Class<?>[list.size()]), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Once the view is gone (collected or detached), calls do nothing and return null.
                V target = mViewRef == null ? null : mViewRef.get();
                if (target == null) {
                    return null;
                }
                // An exception thrown by the view arrives wrapped in an InvocationTargetException
                // from Method.invoke.
                return method.invoke(target, args);
            }
        });
    }

    /**
     * 判断IBaseView是子类是否存在继承 BaseActivity如果存在则返回BaseActivity如果不存在则返回空null
     *
     * @return
     */
    public BaseActivity getBaseActivity() {
        V view = mViewRef == null ? null : mViewRef.get();
        if (view instanceof BaseActivity) {
            return (BaseActivity) view;
        }
        return null;
    }

    /**
     * View 销毁了则调用这里
     * 用于清空操作Call的引用或者Model数据
     */
    public void onDettach() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
        mModel = null;
    }
}
