/*
 * Wraps the object's monitor with a notify counter, so waiters return only after a later
 * guardedNotify or guardedNotifyAll and not on spurious wakeups. Each wait records the counter on
 * entry and loops until it changes. The timed variants also stop when their remaining time runs
 * out. Interrupts are caught and the wait continues.
 */
package com.dalralix.lock;

import java.util.concurrent.TimeUnit;

public class GuardedLock {

    private long notifyCounter = 0;

    public synchronized void guardedWait() {
        final long startValue = notifyCounter;
        // Example: the counter is 5 on entry; a notify raises it to 6, so the loop ends, while a
        // spurious wakeup leaves it at 5 and the thread waits again.
        while (notifyCounter == startValue) {
            try {
                super.wait();
            } catch (InterruptedException e) {
                ;
            }
        }
    }

    public synchronized void guardedWait(long timeout) {
        // As with Object.wait, zero means wait with no limit.
        if (timeout == 0) {
            guardedWait();
        } else {
            final long startValue = notifyCounter;
            while (notifyCounter == startValue) {
                long before = System.currentTimeMillis();
                try {
                    super.wait(timeout);
                } catch (InterruptedException ex) {
                    ;
                }
                long after = System.currentTimeMillis();
                // The remaining time shrinks by the time actually waited, so repeated spurious
                // wakeups cannot extend the total wait.
                timeout -= (after - before);
                if (timeout <= 0) {
                    break;
                }
            }
        }
    }

    public synchronized void guardedWait(long timeout, int nanos) {
        if (timeout == 0 && nanos == 0) {
            guardedWait();
        } else {
            if (nanos < 0 || nanos > 999999) {
                throw new IllegalArgumentException("nanosecond timeout value out of range");            
            }
            long timeoutInNanos = TimeUnit.MILLISECONDS.toNanos(timeout) + nanos;
            final long startValue = notifyCounter;
            while (notifyCounter == startValue) {
                long before = System.nanoTime();
                try {
                    TimeUnit.NANOSECONDS.timedWait(this, timeoutInNanos);
                } catch (InterruptedException ex) {
                    ;
                }
                long after = System.nanoTime();
                timeoutInNanos -= (after - before);
                if (timeoutInNanos <= 0) {
                    break;
                }
            }
        }

    }


    public synchronized void guardedNotify() {
        // Incrementing before notifying lets the woken thread see a changed counter.
        ++notifyCounter;
        super.notify();
    }

    public synchronized void guardedNotifyAll() {
        ++notifyCounter;
        super.notifyAll();
    }

}
