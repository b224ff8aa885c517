/*
 * A table-driven state machine whose entry, exit and event actions are public methods of a host
 * object, looked up by name through reflection and called with one Object argument. A subclass
 * fills the state table in initStates, and the machine has no current state until nextState is
 * first called. onEvent posts each event to the subclass's Handler; there the current state's
 * event entry is found, its action runs with the event parameter, and then nextState moves to the
 * event's target. A move calls the old state's exit method with the new name, switches the current
 * state, calls the new state's entry method with the old name, and then onStateChanged.
 */
package com.obvalin.simpl.core.Tools;

import android.os.Handler;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单有限状态机类，扩展时需要实现getHandler()和getHost()方法
 * 
 */
public abstract class FSM {
    public static class EVENT {
        String mName;
        String mMethod;
        String mNext;
    }

    public static class STATE {
        String mName;
        String mOnCreate;
        String mOnDestroy;
        Map<String, EVENT> mEvents = new HashMap<String, EVENT>();
    }

    /**
     * Adding a state with an existing name replaces the earlier one and its events.
     */
    Map<String, STATE> mStates = new HashMap<String, STATE>();
    /**
     * While this is null, every event is logged and dropped.
     */
    STATE mCurrent;

    public FSM() {
        // initStates runs during superclass construction, before the subclass's own field
        // initializers.
        initStates();
    }
    
    public FSM(FSM fsm) {
        // The copy shares the same map object, so states added to either machine are seen by both;
        // its current state starts as null.
        mStates = fsm.mStates;
    }

    /**
     * 增加事件
     * 
     * @param s
     *            事件所属状态
     * @param e
     *            事件
     * @param m
     *            事件触发时执行的方法
     * @param n
     *            事件触发后进入的下一个状态
     */
    protected void addEvent(STATE s, String e, String m, String n) {
        final EVENT event = new EVENT();
        event.mName = e;
        event.mMethod = m;
        event.mNext = n;
        // Adding an event name a second time replaces the earlier entry.
        s.mEvents.put(e, event);
    }

    /**
     * 增加事件
     * 
     * @param sName
     *            事件所属状态
     * @param e
     *            事件
     * @param m
     *            事件触发时执行的方法
     * @param n
     *            事件触发后进入的下一个状态
     */
    protected void addEvent(String sName, String e, String m, String n) {
        final STATE s = mStates.get(sName);
        if (s == null) {
            Trace.T(" STATE " + sName + " not exist");
            return;
        }
        addEvent(s, e, m, n);
    }

    /**
     * 增加状态
     * 
     * @param n
     *            状态名
     * @param oc
     *            进入时执行的方法
     * @param od
     *            退出时执行的方法
     */
    protected STATE addState(String n, String oc, String od) {
        STATE s = new STATE();
        s.mName = n;
        s.mOnCreate = oc;
        s.mOnDestroy = od;
        mStates.put(n, s);
        return s;
    }

    protected abstract void initStates();

    /**
     * 获取当前状态
     */
    protected String getCurrent() {
        return mCurrent == null ? "" : mCurrent.mName;
    }

    protected abstract Object getHost();

    /**
     * 获取用于消息处理的handler，所有调用handler.post都从这里获取，必须实现
     */
    protected abstract Handler getHandler();

    private void invokeMethod(String method, Object param) {
        if (TextUtils.isEmpty(method))
            return;
        try {
            final Object h = getHost();
            final java.lang.reflect.Method m;
            // getMethod finds only public methods, including inherited ones, that take exactly one
            // Object parameter. A missing method or an exception thrown by the action is printed
            // and swallowed, so the caller carries on with the transition.
            m = h.getClass().getMethod(method, Object.class);
            m.invoke(h, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 状态切换节点
     * 
     * @param n
     *            所要切换到的状态名称
     */
    protected void nextState(String n) {

        if (n == null)
            return;

        final STATE next = mStates.get(n);
        if (next == null) {
            Trace.T("error " + n);
            return;
        }

        final String from = mCurrent == null ? null : mCurrent.mName;

        // Moving to the current state does nothing: with current "idle", nextState("idle") calls
        // no exit, entry or listener.
        if (!TextUtils.isEmpty(from) && from.equals(n))
            return;

        if (mCurrent != null) {
            invokeMethod(mCurrent.mOnDestroy, n);
        }

        mCurrent = next;
        // On the first transition from is null, so the entry method receives null and no exit
        // method runs.
        invokeMethod(next.mOnCreate, from);

        onStateChanged(from, n);

    }

    /**
     * 状态切换监听
     * 
     * @param from
     *            切换前
     * @param to
     *            切换后
     */
    protected void onStateChanged(String from, String to) {
        Trace.T((from == null ? "null" : from) + "-->" + to);
    }

    private void onEventImpl(String e, Object p) {

        if (mCurrent == null) {
            Trace.T("state not inited");
            return;
        }

        if (TextUtils.isEmpty(e)) {
            Trace.T("error param");
            return;
        }

        Trace.T(e);

        final EVENT event = mCurrent.mEvents.get(e);
        if (event == null) {
            Trace.T(mCurrent.mName + "-->" + "EVENT not exist: " + e);
            return;
        }

        // The action runs while the old state is still current; an event with a null next state
        // stays put without exit or entry calls.
        invokeMethod(event.mMethod, p);
        nextState(event.mNext);
    }

    /**
     * 状态机事件监听节点
     * 
     * @param e
     *            事件
     * @param p
     *            传入参数
     */
    protected void onEvent(final String e, final Object p) {
        Trace.T(e);
        // The caller returns before handling, and events run one at a time on the Handler's
        // thread.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                onEventImpl(e, p);
            }
        });
    }
}
