/*
 * Checks SkipTaskOrderedThreadPoolExecutor, whose last constructor number is the size of each
 * child queue. Tasks that come while that queue is full are skipped. Without a handler they are
 * dropped and no exception reaches the caller; with a handler they are passed to it. A queue size
 * of zero is refused at construction.
 */
package com.dalralix.dds4.common.orderedExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SkipTaskOrderedThreadPoolExecutorTest {

    @Test
    public void tasksBeyondQueueSizeDroppedOrHandedOn() throws Exception {
        // The queue holds one: the first task is running, one of the next three waits in the
        // queue, and two are skipped, so 1 + 1 = 2 tasks run.
        assertEquals(2, runFourTasks(new SkipTaskOrderedThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy(), 1000, 1)));

        final List<Runnable> rejected = new CopyOnWriteArrayList<Runnable>();
        final RejectedExecutionHandler handler = (task, executor) -> rejected.add(task);
        // Same count of runs, but the two skipped tasks go to the handler.
        assertEquals(2, runFourTasks(new SkipTaskOrderedThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy(), 1000, 1, handler)));
        assertEquals(2, rejected.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void queueSizeZeroRefused() {
        new SkipTaskOrderedThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy(), 1000, 0);
    }

    /**
     * While the first task runs, three more are given to a child queue of one: returns how many
     * ran.
     */
    private static int runFourTasks(SkipTaskOrderedThreadPoolExecutor executor) throws Exception {
        final AtomicInteger ran = new AtomicInteger();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // This task blocks until released, so the later three meet a busy child.
        executor.execute("k", () -> {
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ran.incrementAndGet();
        });
        // Without this wait the first task could still be queued and take the only slot, changing
        // the count.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 3; i++) {
            executor.execute("k", ran::incrementAndGet);
        }
        release.countDown();
        // shutdown still lets the queued task run; awaitTermination waits for it before the count
        // is read.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        return ran.get();
    }
}
