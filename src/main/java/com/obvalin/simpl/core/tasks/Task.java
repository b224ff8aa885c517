/*
 * Base for request tasks that carry a token and notify watchers, built on the FSM helper.
 * Subclasses define the states and the token, start fires E_SEND_REQ, and Request sends a
 * CinRequest whose transaction callbacks come back as state-machine events. Every state change
 * passes through onStateChanged: entering S_SUC reports onSuc with mResult to watchers, and
 * entering S_FAILED reports onFailed with null. Progress reaches watchers through onWatcherProc,
 * throttled by mProcInterval, and Tasks can copy or share watchers between tasks with the same
 * token.
 */
package com.obvalin.simpl.core.tasks;

import android.os.Handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.Tools.FSM;
import com.obvalin.teatalk.application.CoreContext;

import java.util.ArrayList;
import java.util.List;

public abstract class Task extends FSM
{
    public static final String S_FINISHED   = "S_FINISHED";
    public static final String S_SUC        = "S_SUC";
    public static final String S_FAILED     = "S_FAILED";

    public static final String S_EMPTY      = "S_EMPTY";
    public static final String S_REQUESTING = "S_REQUESTING";
    public static final String S_WAIING_REQ = "S_WAIING_REQ";

    public static final String E_LOGOFF       = "E_LOGOFF";
    public static final String E_FINISH       = "E_FINISH";

    public static final String E_SEND_REQ      = "E_SEND_REQ";
    public static final String E_WAITING_FINISHED      = "E_WAITING_FINISHED";


    public static final String E_RECV_SUC      = "E_RECV_SUC";
    public static final String E_RECV_FAILED   = "E_RECV_FAILED";
    public static final String E_RECV_NOT_OK   = "E_RECV_NOT_OK";
    public static final String E_RECV_TIMEOUT  = "E_RECV_TIMEOUT";

    private List<TaskWatcher> mWatchers        = new ArrayList<Task.TaskWatcher>();

    protected Object            mResult;

    /**
     * Minimum milliseconds between progress notifications; 0 turns the throttle off.
     */
    protected long              mProcInterval    = 400;
    protected long              mLastProcTm   = 0;

    public static interface TaskWatcher
    {
        void onFailed(Object what);

        void onProc(Object what);

        void onSuc(Object what);
    }

    public boolean isFinal()
    {
        // S_FINISHED also counts as final, so Tasks never hands new watchers to a task that was
        // logged off.
        String[] endStrings = { S_SUC, S_FAILED, S_FINISHED };
        String current = getCurrent();
        for (String str : endStrings)
        {
            if (str.equals(current))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Handler getHandler()
    {
        return Tasks.INSTANCE.getHandler();
    }

    public void start(Object param)
    {
         onEvent(E_SEND_REQ, param);
    }

    public Task(Task task)
    {
        super(task);
    }

    public Task()
    {
        super();
    }

    protected void cancelForNewTask()
    {

    }

    protected boolean replaceRepeatTaskWatchers()
    {
        return false;
    }

    protected boolean replaceRepeatTask()
    {
        return false;
    }

    /**
     * 任务令牌，令牌相同的任务会被合并
     */
    protected abstract String getToken();

    @Override
    protected Object getHost()
    {
        return this;
    }

    public void addWatcher(Task from)
    {
        if (replaceRepeatTaskWatchers())
        {
            // When sharing, this task adopts the other task's list object and drops its own
            // watchers, so later additions to either task reach both.
            mWatchers = from.mWatchers;
        }
        else
        {
            // Otherwise the watchers are merged, and any already present by equals is skipped.
            for (TaskWatcher watcher : from.mWatchers)
            {
                if (!mWatchers.contains(watcher))
                {
                    mWatchers.add(watcher);
                }
            }
        }

    }

    private void fireState(Task task, String state)
    {
        // Only S_SUC and S_FAILED notify watchers; every other state, including S_FINISHED, is
        // silent.
        if (state.equals(S_SUC))
        {
            onWatcherResult(task, true, mResult);
        }
        else if (state.equals(S_FAILED))
        {
            onWatcherResult(task, false, null);
        }
    }

    /**
     * 当前状态通知，如果执行结束添加watcher时，直接通知返回
     * 
     * @param taskWatcher
     */
    public void fireCurrent(Task taskWatcher)
    {
        // Reports this task's state and result to the other task's watchers. A caller merged into
        // an already completed task is therefore answered at once instead of waiting.
        fireState(taskWatcher, getCurrent());
    }

    public void addWatcher(TaskWatcher taskWatcher)
    {
        if (mWatchers.contains(taskWatcher))
            return;
        mWatchers.add(taskWatcher);
    }

    @Override
    protected void onStateChanged(String oldstate, String newState)
    {
        super.onStateChanged(oldstate, newState);
        fireState(Task.this, newState);
    }

    protected void onWatcherResult(Task task, boolean bSuccess, Object what)
    {
        // Iterates the given task's list, which need not be this task's; fireCurrent relies on
        // this to give a newly arrived task's watchers this task's result.
        for (TaskWatcher watcher : task.mWatchers)
        {
            if (bSuccess)
            {
                watcher.onSuc(what);
            }
            else
            {
                watcher.onFailed(what);
            }
        }

    }
    
    protected boolean checkProcTmInterval()
    {
        // Example with the default 400 ms: a call at t=1000 passes and stores 1000, a call at 1300
        // is dropped (300 < 400), and a call at 1450 passes. The initial 0 lets the first call
        // through.
        if (mProcInterval== 0)return true;
        long now = System.currentTimeMillis();
        if (now - mLastProcTm >= mProcInterval)
        {
            mLastProcTm = now;
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void onWatcherProc(Task task, Object what)
    {
        if (!checkProcTmInterval())
        {
            return;
        }
        for (TaskWatcher watcher : task.mWatchers)
        {
            watcher.onProc(what);
        }
    }

    protected void onCancel()
    {
        for (TaskWatcher watcher : mWatchers)
        {
            // Each watcher hears the cancel as a failure, then the list is emptied so that no
            // later state change reaches them.
            watcher.onFailed("CENCELED");
        }
        mWatchers.clear();
    }

    public void onDisconnected()
    {
        onEvent(E_LOGOFF, null);
    }

    protected void Request(CinMessage request)
    {
        CinClient client = CoreContext.getInstance().mCinClient;
        if (client != null && client.isConnected())
        {
            Trace.T(request.getMethod());
            CinRequest req = (CinRequest) request;
            client.createTransaction(req, new CinTransactionEvent()
            {

                @Override
                public void onResponseReceived(CinTransaction tran)
                {
                    // Only a response carrying code 128 counts as success. Any other response
                    // becomes E_RECV_NOT_OK, which in SingleTask fails without retry.
                    boolean bSuc = tran.response().isResponseCode((byte) 128);
                    onEvent(bSuc ? E_RECV_SUC : E_RECV_NOT_OK, tran);
                }

                @Override
                public void onSendFailed(CinTransaction tran)
                {
                    onEvent(E_RECV_FAILED,tran);
                }

                @Override
                public void onTimeout(CinTransaction tran)
                {
                    onEvent(E_RECV_TIMEOUT,tran);
                }

            }).sendRequest();
        }
        else
        {
            // Without a connected client nothing is sent; the failure is raised synchronously with
            // no transaction, so the same retry path runs as for a send failure.
            String stString = client == null ? "null" : "unconnect";
            Trace.T( "error " + stString);

            onEvent(E_RECV_FAILED, null);
        }
    }

    public long getLong(CinMessage message, byte index)
    {
        if (message.containsHeader(index))
        {
            // A missing header yields 0, which cannot be told apart from a header that holds 0.
            return message.getHeader(index).getInt64();
        }
        else
        {
            return 0l;
        }
    }

    public String getString(CinMessage message, byte index)
    {
        if (message.containsHeader(index))
        {
            return message.getHeader(index).getString();
        }
        else
        {
            return null;
        }
    }
}
