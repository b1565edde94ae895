/*
 * Static checks on BigDecimal and Long values, mostly sign tests and comparisons against zero, one
 * or a second value. All of them use signum or compareTo, so scale is ignored: 0.00 counts as zero
 * and 1.0 equals 1, which BigDecimal.equals would not accept. Methods without a notNull prefix
 * throw NullPointerException on a null argument, while the notNull ones return false instead.
 */
package com.dalralix.utils;

import java.math.BigDecimal;

public final class Conditions {
    
    private Conditions() {
        // avoid creating utility class
    }
    
    public final static boolean isZero(final BigDecimal value) {
        return value.signum() == 0;
    }
    
    public final static boolean moreZero(final BigDecimal value) {
        return value.signum() > 0;
    }
    
    public final static boolean moreEqualZero(final BigDecimal value) {
        return value.signum() >= 0;
    }
    
    public final static boolean lessZero(final BigDecimal value) {
        return value.signum() < 0;
    }
    
    public final static boolean lessEqualZero(final BigDecimal value) {
        return value.signum() <= 0;
    }
    
    public final static boolean notZero(final BigDecimal value) {
        return value.signum() != 0;
    }
    
    public final static boolean notOne(final BigDecimal value) {
        return value.compareTo(BigDecimal.ONE) != 0;
    }
    
    public final static boolean lessOne(final BigDecimal value) {
        return value.compareTo(BigDecimal.ONE) < 0;
    }

    public final static boolean moreOne(final BigDecimal value) {
        return value.compareTo(BigDecimal.ONE) > 0;
    }
    
    public final static boolean notNullNotZero(final BigDecimal value) {
        return value != null && value.signum() != 0;
    }
    
    public final static boolean notNullIsZero(final BigDecimal value) {
        // Null gives false, so a missing value is not treated as zero.
        return value != null && value.signum() == 0;
    }
    
    
    public final static boolean lessThan(final BigDecimal value, int y) {
        // The int is turned into a BigDecimal through its decimal string, so the value is exact;
        // lessThan(new BigDecimal("2.5"), 3) is true.
        return value.compareTo(new BigDecimal(y + "")) < 0;
    }


    public final static boolean equal(final BigDecimal x, final BigDecimal y) {
        return x.compareTo(y) == 0;
    }

    public final static boolean equal(final Long x, final Long y) {
        // compareTo unboxes its argument, so a null y also throws.
        return x.compareTo(y) == 0;
    }
    
    public final static boolean lessThan(final BigDecimal x, final BigDecimal y) {
        return x.compareTo(y) < 0;
    }
    
    public final static boolean lessEqualThan(final BigDecimal x, final BigDecimal y) {
        return x.compareTo(y) <= 0;
    }
    
    public final static boolean notNullLessThan(final BigDecimal x, int y) {
        // A null x gives false before any comparison, so false here does not mean x is at least y.
        return x != null && x.compareTo(new BigDecimal(y + "")) < 0;
    }
    
    public final static boolean moreEqualThan(final BigDecimal x, final BigDecimal y) {
        return x.compareTo(y) >= 0;
    }

    public final static boolean moreThan(final BigDecimal x, final BigDecimal y) {
        return x.compareTo(y) > 0;
    }
    
    public final static boolean notNullLessThan(final BigDecimal x, final BigDecimal y) {
        return x != null && x.compareTo(y) < 0;
    }
    
    public final static boolean notNullMoreThan(final BigDecimal x, int y) {
        return x != null && x.compareTo(new BigDecimal(y + "")) > 0;
    }
    
    public final static boolean notNullMoreThan(final BigDecimal x, final BigDecimal y) {
        return x != null && x.compareTo(y) > 0;
    }

}
