/*
 * Checks that a GuardedLock wait ends on a notify given during it, and that a timed wait is not
 * cut short by a notify given before it.
 */
package com.dalralix.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuardedLockTest {

    @Test(timeout = 5000)
    public void waitEndsOnNotify() throws Exception {
        final GuardedLock lock = new GuardedLock();
        final Thread waiter = new Thread(lock::guardedWait);
        waiter.start();
        // WAITING is the untimed wait state; spinning until it appears ensures the notify comes
        // after the wait has begun.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        lock.guardedNotify();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void timedWaitEndsOnTimeoutNotOnEarlierNotify() {
        final GuardedLock lock = new GuardedLock();
        // A notify made before the wait began does not end it.
        lock.guardedNotifyAll();
        final long start = System.currentTimeMillis();
        lock.guardedWait(200);
        // The full 200 ms elapsed, so the earlier notify had no effect.
        assertTrue(System.currentTimeMillis() - start >= 200);
    }
}
