/*
 * Checks that Conditions compares BigDecimals by value whatever their scale, and that notNull
 * methods answer false for null.
 */
package com.dalralix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class ConditionsTest {

    @Test
    public void scaleIgnoredAndNullRefusedOnlyByNotNull() {
        assertTrue(Conditions.isZero(new BigDecimal("0.00")));
        assertTrue(Conditions.equal(new BigDecimal("1.0"), new BigDecimal("1.00")));
        assertFalse(Conditions.notOne(new BigDecimal("1.000")));
        assertTrue(Conditions.lessThan(new BigDecimal("-5.5"), -5));
        // -5.0 equals -5, so it is not less.
        assertFalse(Conditions.lessThan(new BigDecimal("-5.0"), -5));
        assertTrue(Conditions.moreOne(new BigDecimal("1.01")));
        assertFalse(Conditions.notNullNotZero(null));
        assertFalse(Conditions.notNullMoreThan(null, 0));
        assertTrue(Conditions.notNullMoreThan(new BigDecimal("0.1"), 0));
    }
}
