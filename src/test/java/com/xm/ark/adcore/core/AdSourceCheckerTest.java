/*
 * Checks that AdSourceChecker.checkSources throws a RuntimeException with a fixed message when a
 * required ad source is absent from the build.
 */
package com.xm.ark.adcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class AdSourceCheckerTest {

    @Test
    public void aMissingAdSourceFailsTheCheck() {
        // Only the CSJ, Baidu and Meishu sources are in this build: the GDT one is missing.
        RuntimeException missing = assertThrows(RuntimeException.class, AdSourceChecker::checkSources);
        assertEquals("必须要带上广点通广告源", missing.getMessage());
    }
}
