/*
 * Keeps Task objects in the task queue table so they can be read back later. insert turns a Task
 * into a row whose content is serialized with SerializeUtil, and packageItem rebuilds a Task from
 * a cursor row by deserializing that blob. Every read and delete first checks
 * InnerProvider.local_query(); when it is false they only log, and reads return null or an empty
 * list.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.database.table.TaskQueueTable;
import com.obvalin.teatalk.task.Task;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import lib.core.common.serialize.SerializeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务持久化数据库类
 */
public class TaskQueueDAO {
	
	/**
	 * 根据taskId删除
	 */
	public static void delete(ContentResolver contentResolver, String taskId) {
		if(InnerProvider.local_query()){
			String where = "task_id" + "=?";
			String[] selectArgs = new String[] { taskId };
			InnerProvider.delete(TaskQueueTable.CONTENT_URI, where, selectArgs);
		}else {
			Trace.T("error");
		}
	}
	
	public static void deleteAll() {
		// Passes a null selection to the general delete, which under the ContentProvider
		// convention removes every row in the table.
		delete(null, null, null);
	}
	
	private static ContentValues getContentValues(Task task) {
		ContentValues values = new ContentValues();
		values.put("task_id", task.taskId);
		values.put("task_type", task.taskType);
		// Only taskId, taskType and the serialized content are stored, so a Task read back carries
		// just these three values.
		values.put("task_content", SerializeUtil.serialize(task.content));
		return values;
	}
	
	public static void insert(ContentResolver contentResolver, Task task) {
		if(InnerProvider.local_query()){
			ContentValues values = getContentValues(task);
			InnerProvider.insert(TaskQueueTable.CONTENT_URI, values);
		}
		else {
			Trace.T("error");
		} 
	}
	
	private static Task packageItem(Cursor cursor) {
		String task_id = cursor.getString(cursor.getColumnIndex("task_id"));
		int task_type = cursor.getInt(cursor.getColumnIndex("task_type"));
		// The blob is deserialized into a plain Object, so the caller must know its type from
		// task_type.
		Object content = SerializeUtil.deserialize(cursor.getBlob(cursor.getColumnIndex("task_content")));
		return new Task(task_id, task_type, content);
	}
	
	/**
	 * 根据taskId查询
	 */
	public static Task query(ContentResolver contentResolver, String taskId) {
		if(InnerProvider.local_query()){
			Task task = null;
			String selection = "task_id" + "=?";
			String[] selectionArgs = new String[] { taskId };
			Cursor cursor = InnerProvider.query(TaskQueueTable.CONTENT_URI, null, selection,
					selectionArgs, null);
			// Only the first matching row is turned into a Task; null is returned when nothing
			// matches. The cursor is used without a null check.
			if (cursor.moveToNext()) {
				task = packageItem(cursor);
			}
			cursor.close();
			return task;
		}else {
			Trace.T("error");
			return null;
		}
	}
	
	/**
	 * 查询所有任务
	 */
	public static List<Task> queryAll(ContentResolver contentResolver) {
		if(InnerProvider.local_query()){
			List<Task> list = new ArrayList<Task>();
			String selection = null;
			String[] selectionArgs = null;
			Cursor cursor = InnerProvider.query(TaskQueueTable.CONTENT_URI, null, selection,
					selectionArgs, null);
			// A null cursor leaves the list empty instead of failing.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(packageItem(cursor));
				}
				cursor.close();
			}
			return list;
		}else {
			Trace.T("error");
			return new ArrayList<Task>();
		}
	}
	
	/**
	 * 根据查询条件删除
	 */
	public static void delete(ContentResolver contentResolver, String selection,
			String[] selectionArgs) {
		if(InnerProvider.local_query()){
			InnerProvider.delete(TaskQueueTable.CONTENT_URI, selection, selectionArgs);
		}else {
			Trace.T("error");
		}
	}
}
