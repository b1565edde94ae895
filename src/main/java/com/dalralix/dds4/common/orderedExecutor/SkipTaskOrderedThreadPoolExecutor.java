/*
 * Ordered thread pool executor whose per-child work queues hold at most maxChildQueueSize tasks,
 * via the newChildExecutorWorkQueue override. The full constructor validates the bound and
 * installs a child rejection handler only when one is given. The shorter constructor passes a
 * handler whose rejectedExecution does nothing, so any task handed to it is discarded silently.
 */
package com.dalralix.dds4.common.orderedExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SkipTaskOrderedThreadPoolExecutor extends OrderedThreadPoolExecutor {

    private final int maxChildQueueSize;

    public SkipTaskOrderedThreadPoolExecutor(int corePoolSize,
            int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler rejectedExecutionHandler, long autoCleanUpInerval, int maxChildQueueSize, RejectedExecutionHandler childRejectedExecutionHandler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, rejectedExecutionHandler, autoCleanUpInerval);
        // LinkedBlockingQueue rejects a capacity of zero or below, so the bound is checked here
        // with a clearer message.
        if(maxChildQueueSize <= 0) {
            throw new IllegalArgumentException("maxChildQueueSize has to be positive [" + maxChildQueueSize + "]");
        }
        this.maxChildQueueSize = maxChildQueueSize;
        // Passing null keeps whatever handler the parent class already set.
        if(childRejectedExecutionHandler != null) {
            this.childRejectedExecutionHandler = childRejectedExecutionHandler;
        }
    }

    public SkipTaskOrderedThreadPoolExecutor(int corePoolSize,
            int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler rejectedExecutionHandler, long autoCleanUpInerval, int maxChildQueueSize) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, rejectedExecutionHandler, autoCleanUpInerval, maxChildQueueSize, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        });
    }

    @Override
    protected BlockingQueue<Runnable> newChildExecutorWorkQueue() {
        // A bounded queue: once it holds maxChildQueueSize tasks, offer fails and put blocks until
        // space frees.
        return new LinkedBlockingQueue<Runnable>(maxChildQueueSize);
    }

}
