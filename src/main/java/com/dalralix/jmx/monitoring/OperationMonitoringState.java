/*
 * Holds one snapshot of operation counters and collected error messages, as produced by
 * OperationMonitoring.getAndResetState. Fields are final and nothing here changes them; the
 * getters, isOk and getStateDescription only read them, and equals, hashCode and toString cover
 * the same five fields.
 */
package com.dalralix.jmx.monitoring;

import com.dalralix.utils.ObjectUtils;

import java.util.Set;

public class OperationMonitoringState {

    /**
     * Stored by reference as passed in; may be null, as the no-argument constructor sets it.
     */
    private final Set<String> errors;
    private final int totalCount;
    private final int failuresCount;
    private final int successCount;
    private final boolean errorsLimitReached;

    public OperationMonitoringState() {
        // An empty snapshot: no error set, zero counts and the limit flag false.
        this(null, 0, 0, 0, false);
    }

    public OperationMonitoringState(final Set<String> errors, final int totalCount, final int failuresCount, final int successCount,
            final boolean errorsLimitReached) {
        this.errors = errors;
        this.totalCount = totalCount;
        this.failuresCount = failuresCount;
        this.successCount = successCount;
        this.errorsLimitReached = errorsLimitReached;
    }

    public Set<String> getErrors() {
        return errors;
    }

    /**
     * Returns count of failures + success executions.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public int getFailuresCount() {
        return failuresCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public boolean isErrorsLimitReached() {
        return errorsLimitReached;
    }

    /**
     * Returns true if there are no registered errors and failed executions.
     */
    public boolean isOk() {
        // Both the error-set check and failuresCount <= 0 must hold, so a snapshot with one
        // failure but a null error set is still not ok.
        return ObjectUtils.isNullOrEmpty(errors) && failuresCount <= 0;
    }

    public String getStateDescription() {
        return getStateDescription(false);
    }

    public String getStateDescription(final boolean failuresOnly) {
        // Example: total 3, failures 1, success 2 gives "total=3, failures=1, success=2", and with
        // failuresOnly just "failures=1"; the errors set is appended only when
        // ObjectUtils.hasItems accepts it.
        final StringBuilder builder = new StringBuilder();
        if (!failuresOnly) {
            builder.append("total=").append(totalCount).append(", ");
        }
        builder.append("failures=").append(failuresCount);
        if (!failuresOnly) {
            builder.append(", success=").append(successCount);
        }
        if (ObjectUtils.hasItems(errors)) {
            builder.append(", errors=").append(errors);
        }
        // OperationMonitoring sets this flag when a message arrives after the error set has
        // reached its limit, so later messages are missing from errors.
        if (errorsLimitReached) {
            builder.append(", error limit reached (only first are shown)");
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (errors == null ? 0 : errors.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; the fields hashed
        // are exactly the five compared in equals, so equal snapshots get equal hashes.
        result = prime * result + (errorsLimitReached ? 1231 : 1237);
        result = prime * result + failuresCount;
        result = prime * result + successCount;
        result = prime * result + totalCount;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The getClass comparison means a subclass instance never equals a plain
        // OperationMonitoringState.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OperationMonitoringState other = (OperationMonitoringState) obj;
        if (errors == null) {
            if (other.errors != null) {
                return false;
            }
        } else if (!errors.equals(other.errors)) {
            return false;
        }
        if (errorsLimitReached != other.errorsLimitReached) {
            return false;
        }
        if (failuresCount != other.failuresCount) {
            return false;
        }
        if (successCount != other.successCount) {
            return false;
        }
        if (totalCount != other.totalCount) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("OperationMonitoringState [");
        // A null error set is left out of the text entirely rather than printed as errors=null.
        if (errors != null) {
            builder.append("errors=").append(errors).append(", ");
        }
        builder.append("totalCount=").append(totalCount).append(", failuresCount=").append(failuresCount).append(", successCount=").append(successCount)
                .append(", errorsLimitReached=").append(errorsLimitReached).append("]");
        return builder.toString();
    }

}
