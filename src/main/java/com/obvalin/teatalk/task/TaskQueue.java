/*
 * Runs tasks one at a time: tasks go into an unbounded blocking queue, and are optionally also
 * written through TaskQueueDAO, while a single background thread takes them in order, gets a
 * worker from TaskFactory and runs it. Network-change broadcasts switch a pause flag on or off.
 * While paused, the thread waits on a latch that setPause(false) counts down. A failed task makes
 * the thread sleep five seconds before its next take. start must run before destory, which
 * interrupts the thread and unregisters the receiver.
 */
package com.obvalin.teatalk.task;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.TaskQueueDAO;

import app.common.broadcast.local.LocalBroadcast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 包含所有需要串行操作的任务队列
 */
public class TaskQueue implements IQueue,LocalBroadcast.Listener {
	private QueueThread mThread;
	private LocalBroadcast mBroadcast;
	private BroadcastReceiver mReceiver;
	/**
	 * Unbounded, so put never has to wait for space; its InterruptedException is only printed.
	 */
	private LinkedBlockingQueue<Task> mQueue = new LinkedBlockingQueue<Task>();
	private boolean mPause = false;
	private CountDownLatch mPauseLatch;
	
	public TaskQueue(LocalBroadcast broadcast)
	{
		this.mBroadcast = broadcast;
		this.mReceiver = broadcast.createReceiver(this);
		// 网络变化通知
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFY_NETWORK_CHANGED");
		this.mBroadcast.registerReceiver(mReceiver,filter);
	}
	
	@Override
	public void addTask(Task task) {
		addTask(task, false);
	}

	/**
	 * With persistence the row is inserted before the task is queued, so a crash after the insert
	 * still leaves a stored copy.
	 */
	public void addTask(Task task, boolean persistence) {
		if (persistence)
		{
			
			TaskQueueDAO.insert(CoreContext.getInstance().getContext().getContentResolver(), task);
		}
		try {
			mQueue.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	public void addTop(Task task) {
		addTop(task, false);
	}

	public void addTop(Task task, boolean persistence) {
		if(persistence)
		{

			TaskQueueDAO.insert(CoreContext.getInstance().getContext().getContentResolver(), task);
		}
		mQueue.add(task);
		
	}

	@Override
	public void remove(Task task) 
	{
		task.deleteTask();
		mQueue.remove(task);
	}

	public void clear() {
		mQueue.clear();
	}

	public void destory()
	{
		// mThread is created only in start, so calling this first throws a NullPointerException.
		mThread.interrupt();
		mBroadcast.unregisterReceiver(mReceiver);
	}
	
	public boolean isPause() {
		return mPause;
	}

	/**
	 * Synchronized on the same monitor the queue thread uses when it creates mPauseLatch, so a
	 * resume cannot slip in between the thread's pause check and the creation of its latch and be
	 * lost.
	 */
	public synchronized void setPause(boolean pause) {
		if(!pause && mPauseLatch != null)
		 mPauseLatch.countDown();
		mPause = pause;
	}

	@Override
	public void onReceive(String arg0, int arg1, Bundle extra) {
		if(arg0.equals("NOTIFY_NETWORK_CHANGED"))
		{
			// A network_state byte of 2 resumes the queue, and any other value pauses it.
			if(extra.getByte("network_state") == 2)
			{
				setPause(false);
			}else
				setPause(true);
		}
	}
	public void start()
	{
		mThread = new QueueThread();
		// The first pause state comes from the current connectivity, so a queue started offline
		// waits for a change broadcast before it runs anything.
		if (CoreContext.netWorkState.isNetworkConnected())
			setPause(false);
		else
			setPause(true);
		mThread.start();
	}

	private class QueueThread extends Thread {
		@Override
		public void run() {
			BaseWorker worker = null;
			// The pause check happens only before each take, so a pause set while the thread is
			// blocked in take does not stop the next task. An interrupt during the wait, the take,
			// the work or the sleep ends the thread.
			while (true) {
				try {
					CountDownLatch latch = null;
					synchronized (TaskQueue.this) {
						if(mPause)
						{
							mPauseLatch = new CountDownLatch(1);
							latch = mPauseLatch;
						}
					}
					if (latch != null)
						latch.await();
				} catch (InterruptedException e) 
				{
					return;
				}
				

				try {
					Task task = mQueue.take();

					worker = TaskFactory.getWorker(task);

					boolean result = worker.doWork();
					worker.handleTask(result);
					// A failed task is neither deleted nor re-queued here, and the sleep only
					// delays the next take.
					if(!result)
						Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
