/*
 * Abstract worker that holds one queued task, runs it through doWork, and deletes the task's
 * persisted row only when the work reports success.
 */
package com.obvalin.teatalk.task;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.TaskQueueDAO;

public abstract class BaseWorker {

	protected Task task = null;
	
	public BaseWorker() {

	}

	public void addTask(Task task) {
		this.task = task;
	}

	public abstract boolean doWork();
	
	
	protected Object getContent()
	{
		return task.content;
	}
	
	public void handleTask(boolean result)
	{
		if(result)
			TaskQueueDAO.delete(CoreContext.getInstance().getContext().getContentResolver(), task.taskId);
	}
}
