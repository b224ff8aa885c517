package com.dalnetix.cinclient.socket;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs response callbacks one after another, in the order the responses arrived.
 */
public class CinSocketHandlerThread extends Thread
{
    private LinkedBlockingQueue<CinSocketTask> _queue = new LinkedBlockingQueue<CinSocketTask>();

    public CinSocketHandlerThread()
    {
        super("CinSocketHandlerThread");
        setDaemon(true);
    }

    public void addTask(CinSocketTask task)
    {
        _queue.offer(task);
    }

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            CinSocketTask task;
            try
            {
                task = _queue.take();
            }
            catch (InterruptedException e)
            {
                break;
            }
            // A response that matches no transaction (late, or never asked for) is dropped.
            if (task.Trans != null)
            {
                try
                {
                    task.Trans.receiveResponse(task.Response);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
