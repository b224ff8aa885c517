package com.obvalin.simpl.core.tasks;

/**
 * A request task that can be run again: once it ends in S_SUC or S_FAILED it leaves Tasks, so a
 * later task with the same token sends a new request instead of being merged into this finished
 * one. Requests made while it runs are still merged.
 */
public abstract class RepeatTask extends SingleTask
{
    public RepeatTask()
    {
        super();
    }

    @Override
    public void onStateSuc(Object param)
    {
        super.onStateSuc(param);
        Tasks.INSTANCE.onTaskFinished(this);
    }

    @Override
    public void onStateFailed(Object param)
    {
        super.onStateFailed(param);
        Tasks.INSTANCE.onTaskFinished(this);
    }
}
