/*
 * Queue entry carrying an id, an integer type and an opaque payload; the first constructor assigns
 * a fresh hex UUID, and deleteTask removes the persisted row that has this id.
 */
package com.obvalin.teatalk.task;

import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.TaskQueueDAO;

/**
 * 任务队列对象类
 */
public class Task {
	public final static int TASK_TYPE_GET_USER_ID = 2;
	public final static int TASK_TYPE_FAVORITE_MSG_GET = 1;
	/** 任务ID */
	public String taskId;
	/**
	 * 任务类型
	 */
	public int taskType;
	
	public Object content;
	
	/**
	 * @param taskType
	 *            任务类型
	 */
	public Task(int taskType, Object content) {
		this.taskId = CinHelper.getHexUUID();
		this.taskType = taskType;
		this.content = content;
	}
	
	public void deleteTask()
	{
		TaskQueueDAO.delete(CoreContext.getInstance().getContext().getContentResolver(), this.taskId);
	}
	
	public int getType()
	{
		return this.taskType;
	}
	
	/**
	 * Keeps a caller-supplied id so that a rebuilt task still matches its stored row when deleted.
	 */
	public Task(String taskId,int type,Object content)
	{
		this.taskId = taskId;
		this.taskType = type;
		this.content = content;
	}
}
