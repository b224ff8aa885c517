/*
 * Holds one lazily created, shared ThreadPoolExecutor with a bounded queue, named threads and a
 * rejection handler that only logs. getExecutor creates it on first use under the class lock and
 * returns that same instance afterwards.
 */
package com.galvenex.xyzw.utils.executor;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    private static final String TAG;
    private static ThreadPoolExecutor executor;

    static {
        TAG = "com.galvenex.xyzw.utils.d0.a";
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // With 5 core threads and a 100-slot queue, threads 6 to 10 start only once the queue
            // is full; extra threads end after 30 idle minutes.
            createExecutor(5, 10, 30, TimeUnit.MINUTES);
        }
        return executor;
    }

    public static void createExecutor(int corePoolSize, int maximumPoolSize, int keepAliveTime, TimeUnit timeUnit) {
        // Calling this directly replaces the executor that getExecutor returns.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, new ArrayBlockingQueue(100), new ThreadNameFactory(), new LoggingRejectHandler());
    }

    private static class LoggingRejectHandler implements RejectedExecutionHandler {
        LoggingRejectHandler() {
        }

        @Override // java.util.concurrent.RejectedExecutionHandler
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // The rejected task is dropped with only a log line; execute does not throw to the
            // caller.
            LoggerFactory.getTraceLogger().error(ThreadPoolManager.TAG, "任务被拒绝");
        }
    }

    private static class ThreadNameFactory implements ThreadFactory {
        private AtomicInteger counter;

        ThreadNameFactory() {
            this.counter = new AtomicInteger(0);
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Names run ThreadPoolManager1, ThreadPoolManager2 and so on, since the counter starts
            // at 0 and is incremented before use.
            thread.setName(ThreadPoolManager.class.getSimpleName() + this.counter.addAndGet(1));
            return thread;
        }
    }
}
