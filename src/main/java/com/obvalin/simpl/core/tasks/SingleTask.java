/*
 * Drives one request through a retrying state machine. start fires E_SEND_REQ, onRequest stores
 * the parameter and calls the subclass's sendRequest, and the reply events lead to success,
 * immediate failure or a timed retry. A failed or timed-out send passes through S_WAIING_REQ,
 * where a delayed callback resends the stored parameter until mMaxRepTimes runs out. E_LOGOFF
 * moves every state except S_FINISHED to S_FINISHED, and entering S_FINISHED removes the task from
 * the Tasks registry.
 */
package com.obvalin.simpl.core.tasks;

import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.enterprise.addin.log.Trace;

public abstract class SingleTask extends Task
{
    public SingleTask()
    {
    }

    public SingleTask(SingleTask task)
    {
        super(task);
    }

    @Override
    protected void initStates()
    {
        STATE empty = addState(S_EMPTY, null, null);
        addEvent(empty, E_SEND_REQ, "onRequest", S_REQUESTING);
        addEvent(empty, E_LOGOFF, null, S_FINISHED);

        // S_REQUESTING
        STATE requesting = addState(S_REQUESTING, null, null);
        addEvent(requesting, E_RECV_SUC, "onRecvSuc", S_SUC);
        // Send failure and timeout name no target state; onRecvFailed chooses S_FAILED or
        // S_WAIING_REQ itself.
        addEvent(requesting, E_RECV_FAILED, "onRecvFailed", null);
        // A non-OK reply goes straight to S_FAILED with no retry.
        addEvent(requesting, E_RECV_NOT_OK, "onRecvNotOK", S_FAILED);
        addEvent(requesting, E_RECV_TIMEOUT, "onRecvFailed", null);
        addEvent(requesting, E_LOGOFF, null, S_FINISHED);

        // S_SUC
        STATE suc = addState(S_SUC, "onStateSuc", null);
        addEvent(suc, E_LOGOFF, null, S_FINISHED);

        STATE failed = addState(S_FAILED, "onStateFailed", null);
        addEvent(failed, E_LOGOFF, null, S_FINISHED);

        addState(S_FINISHED, "onStateFinished", null);
        STATE waiting = addState(S_WAIING_REQ, "onStateWaiting", null);
        addEvent(waiting, E_WAITING_FINISHED, "onWaitingFinished", S_REQUESTING);
        addEvent(waiting, E_LOGOFF, null, S_FINISHED);

        nextState(S_EMPTY);
    }
    
    
    protected int getWaitingTime()
    {
        return 1000;
    }

    protected Object mReqParam;
    
    /**
     * The retry budget that onRecvFailed decrements. With the default 4, the first three failures
     * each schedule a resend and the fourth (4→3→2→1→0) moves to S_FAILED, so at most four sends
     * happen.
     */
    protected int mMaxRepTimes = initMaxRepTimes();

    protected int initMaxRepTimes()
    {
        return 4;
    }
    
    protected abstract void sendRequest(Object param);
    
    public void onRequest(Object param)
    {
        // Kept so that onWaitingFinished can resend the same parameter; cleared on entering
        // success or failure.
        mReqParam = param;
        sendRequest(param);
    }

    public void onRecvNotOK(Object param)
    {

    }
    
    public void onRecvFailed(Object param)
    {
        if (--mMaxRepTimes <= 0)
        {
            nextState(S_FAILED);
        }
        else
        {
            nextState(S_WAIING_REQ);
        }
    }
    
    protected abstract void onResponseRecv(CinTransaction tran);
    
    public void onRecvSuc(Object param)
    {
        onResponseRecv((CinTransaction) param);
    }

    public void onStateFailed(Object param)
    {
        mReqParam = null;
    }
    
    public void onStateSuc(Object param)
    {
        mReqParam = null;
    }
    
    public void onStateFinished(Object param)
    {
        Tasks.INSTANCE.onTaskFinished(this);
    }
    
    public void onWaitingFinished(Object param)
    {
        sendRequest(mReqParam);
    }

    public void onStateWaiting(Object param)
    {
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The delay can outlive the state, for example after E_LOGOFF, so a late callback
                // only logs once the task has left S_WAIING_REQ and does not resend.
                if (getCurrent() == S_WAIING_REQ)
                {
                    Trace.T("E_WAITING_FINISHED" + " state =" + getCurrent());
                    onEvent(E_WAITING_FINISHED, null);
                }
                else
                {
                    Trace.T("E_WAITING_FINISHED" + " state =" + getCurrent());
                }

            }
        }, getWaitingTime());
    }
}
