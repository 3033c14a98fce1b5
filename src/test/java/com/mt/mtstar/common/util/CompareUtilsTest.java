/*
 * Pins CompareUtils.isVersionNewer. Dot-separated segments compare as integers, so leading zeros
 * and segment width don't matter, and an extra non-zero segment makes a version newer. A
 * non-numeric segment such as 1-beta, or a null first version, yields false.
 */
package com.mt.mtstar.common.util;

import static com.mt.mtstar.common.util.CompareUtils.isVersionNewer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompareUtilsTest {

    @Test
    public void versionsCompareAsNumbersSegmentBySegment() {
        assertTrue(isVersionNewer("1.00.0013.01", "1.00.0013"));
        assertTrue(isVersionNewer("1.0.10", "1.0.9"));
        assertTrue(isVersionNewer("2", "1.99.99"));
        assertFalse(isVersionNewer("1.00.0013", "1.0.13"));
        assertFalse(isVersionNewer("1.0.9", "1.0.10"));
        assertFalse(isVersionNewer("1.0.0", "1.0.0.1"));
        assertFalse(isVersionNewer("1.0.1-beta", "1.0.0"));
        assertFalse(isVersionNewer(null, "1.0.0"));
    }
}
