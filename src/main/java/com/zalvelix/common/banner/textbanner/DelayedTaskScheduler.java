/*
 * Runs tasks after a delay on an Android Handler. Each task is also kept in a doubly linked list
 * that starts at a sentinel node, so that removeCallbacks can find the wrapper object that was
 * actually posted. postDelayed wraps the task in a node, inserts that node right after the head
 * and posts the node's handle. When the handle runs, it unlinks its node and then runs the task.
 * removeCallbacks unlinks a matching node and cancels its handle. All nodes share one lock, which
 * guards every change to the links.
 */
package com.zalvelix.common.banner.textbanner;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 延迟任务调用器-仅支持单线程回调
 */
public class DelayedTaskScheduler {

    /**
     * The single lock shared by the head and by every node created here, so each link change in
     * the list is made under the same lock.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Sentinel node with a null task; it only anchors the list, and removeTask never compares it
     * because the search starts at head.next.
     */
    @VisibleForTesting
    final TaskNode head = new TaskNode(lock, null);

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * scheduler, so posted tasks run on that thread.
     */
    private final WeakCallbackHandler handler = new WeakCallbackHandler();

    private WeakTaskHandle enqueueTask(@NonNull Runnable task) {
        if (task == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        TaskNode node = new TaskNode(lock, task);
        // Inserting at the front keeps the newest node first: posting A and then B gives head -> B
        // -> A.
        head.insertAfter(node);
        return node.handle;
    }

    /**
     * 发出延迟
     */
    public final boolean postDelayed(Runnable task, long delay){
        // Only the handle is posted, so removeCallbacks has to find that same handle through the
        // list in order to cancel it.
        return handler.postDelayed(enqueueTask(task),delay);
    }

    /**
     * 移除任务
     */
    public final void removeCallbacks(Runnable task){
        // The search is by identity and returns the first match from the head, so if one Runnable
        // was posted twice, only its most recent post is removed.
        WeakTaskHandle weakTaskHandle = head.removeTask(task);
        if(weakTaskHandle != null){
            handler.removeCallbacks(weakTaskHandle);
        }
    }

    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef = null;

        /**
         * Forwards the message only when both the weak reference and its referent are present;
         * otherwise the message is dropped.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef == null) {
                return;
            }

            final Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }

    /**
     * 任务节点
     */
    static class TaskNode {
        @Nullable
        TaskNode next;
        @Nullable
        TaskNode prev;
        @NonNull
        final Runnable task;
        @NonNull
        final WeakTaskHandle handle;
        @NonNull
        Lock lock;

        public TaskNode(@NonNull Lock lock, @NonNull Runnable task) {
            this.task = task;
            this.lock = lock;
            // The handle refers to its task and node only weakly, so a posted handle keeps neither
            // of them reachable by itself.
            handle = new WeakTaskHandle(new WeakReference<Runnable>(task),
                    new WeakReference<TaskNode>(this));
        }

        /**
         * Splices the node in between this node and its old successor, updating all four links
         * under the lock.
         */
        public void insertAfter(@NonNull TaskNode node) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = node;
                }
                node.next = next;
                next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Joins the neighbours to each other and clears this node's own links. Calling it again on
         * a node that is already detached leaves everything unchanged.
         */
        public WeakTaskHandle unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }

                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }

        @Nullable
        public WeakTaskHandle removeTask(Runnable task) {
            lock.lock();
            try {
                TaskNode next = this.next;
                while (next != null) {
                    // next.unlink() takes the same ReentrantLock again on this thread, which is
                    // allowed because the lock is reentrant.
                    if (next.task == task) {
                        return next.unlink();
                    }

                    next = next.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    static class WeakTaskHandle implements Runnable {
        private final WeakReference<Runnable> taskRef;
        private final WeakReference<TaskNode> nodeRef;
        WeakTaskHandle(WeakReference<Runnable> taskRef, WeakReference<TaskNode> nodeRef) {
            this.taskRef = taskRef;
            this.nodeRef = nodeRef;
        }

        /**
         * The node is unlinked before the task runs, so the task is no longer in the list while it
         * executes.
         */
        @Override
        public void run() {
            Runnable task = taskRef.get();
            TaskNode node = nodeRef.get();
            if (node != null) {
                node.unlink();
            }
            if (task != null) {
                task.run();
            }
        }
    }

}
