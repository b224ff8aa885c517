package com.obvalin.teatalk.database.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;

import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tasks queued with persistence survive a restart (CoreContext re-queues what queryAll gives) until done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskQueueDAOTest {

    @Test
    public void aStoredTaskComesBackWithItsContentUntilDeleted() {
        ContentResolver cr = CoreDb.open();
        Task task = new Task(Task.TASK_TYPE_GET_USER_ID, new byte[] { 9, 8, 7 });
        TaskQueueDAO.insert(cr, task);

        Task back = TaskQueueDAO.queryAll(cr).get(0);
        assertEquals(task.taskId, back.taskId);
        assertEquals(Task.TASK_TYPE_GET_USER_ID, back.getType());
        assertArrayEquals(new byte[] { 9, 8, 7 }, (byte[]) back.content);

        task.deleteTask();
        assertNull(TaskQueueDAO.query(cr, task.taskId));
    }
}
