package com.obvalin.teatalk.task;

/** A queue of tasks run by workers. */
public interface IQueue {
	void addTask(Task task);

	void remove(Task task);
}
