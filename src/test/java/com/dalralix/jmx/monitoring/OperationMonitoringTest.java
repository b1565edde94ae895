/*
 * Checks how OperationMonitoring counts monitored executions, what its state description says, and
 * how many error messages it keeps.
 */
package com.dalralix.jmx.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.dalralix.common.ERunnable;

public class OperationMonitoringTest {

    @Test
    public void countsExecutionsUntilReset() throws Exception {
        final OperationMonitoring monitoring = new OperationMonitoring();
        // The casts choose between the Callable and ERunnable overloads, since the lambda fits
        // both; the Callable form returns its result.
        assertEquals("result", monitoring.monitoredExecute((Callable<String>) () -> "result"));
        monitoring.monitoredExecute((ERunnable) () -> { });
        final IOException failure = new IOException("disk full");
        try {
            monitoring.monitoredExecute((ERunnable) () -> {
                throw failure;
            });
            fail();
        } catch (IOException e) {
            // The failure is rethrown as the same object, not wrapped.
            assertEquals(failure, e);
        }

        final OperationMonitoringState state = monitoring.getAndResetState();
        assertFalse(state.isOk());
        assertEquals("total=3, failures=1, success=2, errors=[disk full]", state.getStateDescription());
        // With true, the description holds only the failures and the errors.
        assertEquals("failures=1, errors=[disk full]", state.getStateDescription(true));
        // Reading the state resets it, so the next state is ok with all counts at zero and no
        // errors part.
        assertTrue(monitoring.getAndResetState().isOk());
        assertEquals("total=0, failures=0, success=0", monitoring.getAndResetState().getStateDescription());
    }

    @Test
    public void errorsLimitKeepsFirstMessages() throws Exception {
        // Keeps at most two error messages.
        final OperationMonitoring monitoring = new OperationMonitoring(2);
        // A null message is shown as "'null' error message".
        for (String message : new String[] {null, "second", "third"}) {
            try {
                monitoring.monitoredExecute((Callable<Object>) () -> {
                    throw new IllegalStateException(message);
                });
            } catch (IllegalStateException e) {
                // counted
            }
        }
        final OperationMonitoringState state = monitoring.getAndResetState();
        assertTrue(state.isErrorsLimitReached());
        // The third failure is counted but its message is left out, and the limit note is added at
        // the end.
        assertEquals("total=3, failures=3, success=0, errors=['null' error message, second], error limit reached (only first are shown)",
                state.getStateDescription());
    }
}
