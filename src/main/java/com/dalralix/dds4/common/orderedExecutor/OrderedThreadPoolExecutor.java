package com.dalralix.dds4.common.orderedExecutor;

import com.dalralix.dds4.common.ExceptionsStatisticService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tasks given under one key run one at a time, in the order they were given; tasks of different
 * keys run in parallel on the pool. Each key has a child executor, which is handed to the pool
 * when it gets work and runs its queued tasks in order. Every autoCleanUpInterval ms, checked
 * when a task is given, idle children are dropped from the key map.
 */
public class OrderedThreadPoolExecutor extends ThreadPoolExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(OrderedThreadPoolExecutor.class);

    private final ConcurrentHashMap<Object, ChildExecutor> childExecutors = new ConcurrentHashMap<Object, ChildExecutor>();
    private final long autoCleanUpInterval;
    private final AtomicLong nextCleanUp;

    /**
     * Gets the tasks that a child work queue refuses.
     */
    protected RejectedExecutionHandler childRejectedExecutionHandler = new ThreadPoolExecutor.AbortPolicy();

    public OrderedThreadPoolExecutor(int corePoolSize,
            int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler rejectedExecutionHandler, long autoCleanUpInterval) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, rejectedExecutionHandler);
        this.autoCleanUpInterval = autoCleanUpInterval;
        this.nextCleanUp = new AtomicLong(System.currentTimeMillis() + autoCleanUpInterval);
    }

    public void execute(Object key, Runnable task) {
        cleanUpIdleChildren();
        // A child dropped by a clean-up between the lookup and the offer refuses the task, which
        // then goes to a new child.
        while (!getChildExecutor(key).offer(task)) {
            ;
        }
    }

    protected BlockingQueue<Runnable> newChildExecutorWorkQueue() {
        return new LinkedBlockingQueue<Runnable>();
    }

    private ChildExecutor getChildExecutor(Object key) {
        ChildExecutor child = childExecutors.get(key);
        if (child == null) {
            child = new ChildExecutor(key);
            final ChildExecutor old = childExecutors.putIfAbsent(key, child);
            if (old != null) {
                child = old;
            }
        }
        return child;
    }

    private void cleanUpIdleChildren() {
        final long now = System.currentTimeMillis();
        final long due = nextCleanUp.get();
        // Only the caller that moves the due time on does the clean-up.
        if (now < due || !nextCleanUp.compareAndSet(due, now + autoCleanUpInterval)) {
            return;
        }
        for (ChildExecutor child : childExecutors.values()) {
            child.removeIfIdle();
        }
    }

    //--------------------------------------------------------------------------

    private class ChildExecutor implements Runnable {

        private final Object key;
        private final BlockingQueue<Runnable> tasks = newChildExecutorWorkQueue();
        private boolean running;
        private boolean removed;

        ChildExecutor(Object key) {
            this.key = key;
        }

        /**
         * Returns false only when this child was dropped and takes no more tasks.
         */
        boolean offer(Runnable task) {
            final boolean offered;
            final boolean start;
            synchronized (this) {
                if (removed) {
                    return false;
                }
                offered = tasks.offer(task);
                start = offered && !running;
                running |= start;
            }
            if (!offered) {
                childRejectedExecutionHandler.rejectedExecution(task, OrderedThreadPoolExecutor.this);
            } else if (start) {
                try {
                    OrderedThreadPoolExecutor.super.execute(this);
                } catch (RuntimeException e) {
                    // The queued tasks wait for the next task of this key to start the child.
                    synchronized (this) {
                        running = false;
                    }
                    throw e;
                }
            }
            return true;
        }

        synchronized void removeIfIdle() {
            if (!running && tasks.isEmpty()) {
                removed = true;
                childExecutors.remove(key, this);
            }
        }

        @Override
        public void run() {
            while (true) {
                final Runnable task;
                synchronized (this) {
                    task = tasks.poll();
                    if (task == null) {
                        running = false;
                        return;
                    }
                }
                // A failing task is logged and counted, and the tasks after it still run.
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LOGGER.error(e.getMessage(), e);
                    ExceptionsStatisticService.registerError(e);
                }
            }
        }
    }
}
