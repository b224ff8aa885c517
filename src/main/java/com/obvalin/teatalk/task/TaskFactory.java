package com.obvalin.teatalk.task;

import com.obvalin.teatalk.task.worker.GetUserIdWorker;

/** The worker for a task, by its type. */
public class TaskFactory {

	public static BaseWorker getWorker(Task task) {
		BaseWorker worker = null;
		switch (task.getType()) {
		case Task.TASK_TYPE_GET_USER_ID:
			worker = new GetUserIdWorker();
			break;
		default:
			throw new IllegalArgumentException("no worker for task type " + task.getType());
		}
		worker.addTask(task);
		return worker;
	}
}
