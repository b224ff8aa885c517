/*
 * Process-wide registry that keeps one running task per token and merges duplicate requests into
 * it. addTask attaches the caller's watcher, then registers and starts the task. If a task with
 * that token already exists, its watchers go to the old task and the new task is never started.
 * When the old task's replaceRepeatTask returns true, the old task is removed, cancelled and
 * replaced instead. Map access goes through synchronized methods.
 */
package com.obvalin.simpl.core.tasks;

import android.os.Handler;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;

import java.util.HashMap;
import java.util.Map;

public enum Tasks
{
    INSTANCE;

    private Map<String, Task> mTasks = new HashMap<String, Task>();

    private synchronized Task getTask(String token)
    {
        return mTasks.get(token);
    }

    private synchronized void putTask(Task task)
    {
        Trace.T(task.getToken() + " " + mTasks.size());
        mTasks.put(task.getToken(), task);
    }

    public synchronized void onTaskFinished(Task task)
    {
        mTasks.remove(task.getToken());
        Trace.T(task.getToken() + " " + mTasks.size());
    }

    public synchronized void disConnected()
    {
        for (Map.Entry<String, Task> entry : mTasks.entrySet())
        {
            entry.getValue().onDisconnected();
        }
    }

    /**
     * 判断Task是不是已经存在(正在执行) 存在true否false
     */
    private boolean checkExist(Task task)
    {
        Task oldtask = getTask(task.getToken());

        if (oldtask == null)
        {
            Trace.T(task.getToken() + " false");

            return false;
        }
        else
        {
            // 否则等待之前那个任务的回复，再由旧任务通知新任务
            if (oldtask.replaceRepeatTask())
            {
                // The old task leaves the registry and is told to cancel; returning false lets
                // addTask register and start the new task under the same token.
                onTaskFinished(oldtask);
                oldtask.cancelForNewTask();
                Trace.T(task.getToken() + " cancel");
                return false;
            }

            // An old task already in S_SUC or S_FAILED answers the new task's watchers at once;
            // one still running takes them over and reports later.
            oldtask.fireCurrent(task);
            if (!oldtask.isFinal())
            {
                oldtask.addWatcher(task);
            }
            Trace.T(task.getToken() + " combine");
            return true;
        }
    }

    public Handler getHandler()
    {
        return CoreContext.getInstance().mHandler;
    }

    public void addTask(Task task, Object param, Task.TaskWatcher listener)
    {
        Trace.T(task.getToken());
        if (listener != null)
        {
            task.addWatcher(listener);
        }

        if (checkExist(task))
        {
            return;
        }
        putTask(task);
        task.start(param);
    }
}
