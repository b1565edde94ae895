package com.dalralix.jmx.monitoring;

import com.dalralix.common.ERunnable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Using of {@link OperationMonitoring} is very simple. You must use method
 * {@link #monitoredExecute(Callable)} in try block and then you can get a
 * nice data about execution using {@link #getAndResetState()} method. Result
 * object reflects the executions since the previous getAndResetState call.
 * Every call of monitoredExecute increases totalCount by 1. On success
 * successCount is increased by 1, otherwise failuresCount is increased and the
 * errors set gets the error message.<br>
 * Usage sample: <blockquote><code>
 *   OperationMonitoring monitoring = new OperationMonitoring();
 *      try {
 *         monitoring.monitoredExecute(new Callable<Object>() {
 *            public Object call() throws Exception {
 *               // method1();
 *               return null;
 *            }
 *         });
 *      } catch (final Exception e) {
 *          logger.error(e.getMessage(), e);
 *      }
 *      try {
 *         monitoring.monitoredExecute(new Callable<Object>() {
 *            public Object call() throws Exception {
 *               // method2();
 *               return null;
 *            }
 *         });
 *      } catch (final Exception e) {
 *          logger.error(e.getMessage(), e);
 *      }
 *  
 *    ...
 *  
 *  OperationMonitoringState state = monitoring.getAndResetState();
 *  // sample: 'total=10, failures=5, success=5, errors=[NullPointerExceptions, Timeouts]'
 *  
 *  logger.info(state.getStateDescription());
 *  </code></blockquote>
 * 
 */
public class OperationMonitoring {

    /**
     * Not final because getAndResetState swaps in a new set. Insertion order is kept, and a
     * repeated message is stored once.
     */
    private Set<String> errors = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final AtomicInteger totalCount = new AtomicInteger(0);
    private final AtomicInteger failuresCount = new AtomicInteger(0);
    private final AtomicInteger successCount = new AtomicInteger(0);
    private final AtomicBoolean errorsLimitReached = new AtomicBoolean(false);
    /**
     * Caps the number of distinct messages kept, not the failure count.
     */
    private final int errorsCountLimit;

    public OperationMonitoring() {
        this(100);
    }

    public OperationMonitoring(final int errorsCountLimit) {
        this.errorsCountLimit = errorsCountLimit;
    }

    /**
     * An Exception counts as one failure and is rethrown unchanged. An Error or other Throwable
     * passes through without touching any counter.
     */
    public <T> T monitoredExecute(final Callable<T> task) throws Exception {
        try {
            final T result = task.call();
            successfulExecution();
            return result;
        } catch (final Exception e) {
            failedExecution(e.getMessage());
            throw e;
        }
    }

    public void monitoredExecute(final ERunnable task) throws Exception {
        try {
            task.run();
            successfulExecution();
        } catch (final Exception e) {
            failedExecution(e.getMessage());
            throw e;
        }
    }

    public void successfulExecution() {
        totalCount.incrementAndGet();
        successCount.incrementAndGet();

    }

    public synchronized void failedExecution(final String error) {
        totalCount.incrementAndGet();
        failuresCount.incrementAndGet();
        addError(error);
    }

    private void addError(final String error) {
        // With the default 100, once 100 messages are stored, every later failure only sets the
        // flag, even one that repeats a stored message. A limit of 0 or less stores nothing.
        if (errors.size() >= errorsCountLimit) {
            errorsLimitReached.set(true);
            return;
        }
        if (error == null) {
            // A null message is stored as a fixed placeholder so it still shows in the list.
            errors.add("'null' error message");
        } else {
            errors.add(error);
        }
    }

    /**
     * Returns state collected since the last call of this method and resets
     * the counters. The object will be created every time with new error
     * messages, which are registered since last call of getAndResetState
     * method.
     * 
     * @return object with error messages and operation stats
     */
    public synchronized OperationMonitoringState getAndResetState() {
        // The old set goes to the returned state and a new set replaces it, so later errors land
        // in the next snapshot.
        final Set<String> result = errors;
        errors = Collections.synchronizedSet(new LinkedHashSet<String>());
        return new OperationMonitoringState(result, totalCount.getAndSet(0), failuresCount.getAndSet(0), successCount.getAndSet(0),
                errorsLimitReached.getAndSet(false));
    }
}
