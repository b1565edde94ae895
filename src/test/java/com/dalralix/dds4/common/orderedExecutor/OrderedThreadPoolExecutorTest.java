/*
 * Checks two behaviours of OrderedThreadPoolExecutor. Tasks of one key run one at a time and in
 * order, while other keys run alongside them. A child left idle past the 200 ms clean-up interval
 * is dropped, and the next task of its key gets a new child. The executor is a subclass that
 * counts child work queues, and each child makes one queue.
 */
package com.dalralix.dds4.common.orderedExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class OrderedThreadPoolExecutorTest {

    /**
     * Counts children created, since each ChildExecutor makes its queue when it is constructed.
     */
    private final AtomicInteger childQueues = new AtomicInteger();
    /**
     * Four threads let keys a, b and c run at once; clean-ups fall due every 200 ms.
     */
    private final OrderedThreadPoolExecutor executor = new OrderedThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy(), 200) {
        @Override
        protected BlockingQueue<Runnable> newChildExecutorWorkQueue() {
            childQueues.incrementAndGet();
            return super.newChildExecutorWorkQueue();
        }
    };

    @After
    public void shutdown() {
        executor.shutdownNow();
    }

    @Test
    public void oneKeyInOrderOtherKeysInParallel() throws Exception {
        final List<Integer> done = new CopyOnWriteArrayList<Integer>();
        final AtomicInteger active = new AtomicInteger();
        final AtomicInteger maxActive = new AtomicInteger();
        // Keys b and c only get past the barrier when they run at the same time.
        final CyclicBarrier barrier = new CyclicBarrier(3);
        // The b and c tasks hold two pool threads at the barrier until the main thread joins them
        // at the end.
        executor.execute("b", () -> await(barrier));
        executor.execute("c", () -> await(barrier));
        for (int i = 0; i < 50; i++) {
            final int index = i;
            executor.execute("a", () -> {
                // Records the highest number of key-a tasks running at once; any overlap would
                // lift it above 1.
                maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
                // Widens the window in which an overlapping task could raise the active count.
                Thread.yield();
                active.decrementAndGet();
                done.add(index);
                // A task that throws does not stop those after it.
                if (index == 10) {
                    // ChildExecutor.run catches this, logs it and registers it, then polls the
                    // next task.
                    throw new IllegalStateException("task 10 fails");
                }
            });
        }
        final CountDownLatch last = new CountDownLatch(1);
        // Queued after the 50 tasks, so its countdown means every earlier key-a task has run.
        executor.execute("a", last::countDown);
        assertTrue(last.await(5, TimeUnit.SECONDS));
        // Returns only if the b and c tasks are both waiting at the same time, which proves they
        // ran in parallel.
        barrier.await(5, TimeUnit.SECONDS);

        assertEquals(1, maxActive.get());
        for (int i = 0; i < 50; i++) {
            // Task 10 adds its index before throwing, so it still appears in place.
            assertEquals(Integer.valueOf(i), done.get(i));
        }
    }

    @Test
    public void idleChildDroppedAfterInterval() throws Exception {
        final CountDownLatch ran = new CountDownLatch(3);
        executor.execute("a", ran::countDown);
        executor.execute("a", ran::countDown);
        // Waits until both tasks have run, so the child's queue is empty and it can stop running.
        awaitCount(ran, 1);
        assertEquals(1, childQueues.get());

        // 300 ms passes the first due time (construction plus 200 ms), so the next execute runs a
        // clean-up that drops the idle child; a second child and queue are then made.
        Thread.sleep(300);
        executor.execute("a", ran::countDown);
        awaitCount(ran, 0);
        assertEquals(2, childQueues.get());
    }

    /**
     * Wraps checked exceptions so the helper fits a Runnable; a timeout surfaces as a task
     * failure, which the executor logs.
     */
    static void await(CyclicBarrier barrier) {
        try {
            barrier.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls up to 100 times 50 ms, about 5 s, then asserts the exact count, so extra countdowns
     * fail too.
     */
    static void awaitCount(CountDownLatch latch, long count) throws InterruptedException {
        for (int i = 0; i < 100 && latch.getCount() > count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, latch.getCount());
    }
}
