/*
 * Pins the output of NumberUtils' formatting, rounding and parsing helpers and of UrlParamUtils'
 * query merging. The default locale is set to US first, so every decimal separator is a dot.
 */
package com.xm.ark.adcore.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void numberFormattingRules() {
        Locale.setDefault(Locale.US);
        // Units step by 1024 and the second argument sets the decimal places; 1536 / 1024 = 1.5
        // gives "1.5KB".
        assertEquals("512.0Byte", NumberUtils.formatBytes(512, 1));
        assertEquals("1.5KB", NumberUtils.formatBytes(1536, 1));
        assertEquals("2.00MB", NumberUtils.formatBytes(2 * 1024 * 1024, 2));
        assertEquals("1.0TB", NumberUtils.formatBytes(1024d * 1024 * 1024 * 1024, 1));
        assertTrue(NumberUtils.isNumeric("0123"));
        // A leading minus sign is rejected, and null gives false rather than throwing.
        assertFalse(NumberUtils.isNumeric("-1"));
        assertFalse(NumberUtils.isNumeric(null));
        assertEquals(9, NumberUtils.findMax(new int[]{3, 9, -2}));
        assertEquals("5.94", NumberUtils.formatTwoDecimals(5.9354));
        assertEquals(5.9, NumberUtils.roundOneDecimal(5.9354), 0);
        // A half is rounded up: 1.45 gives 1.5.
        assertEquals(1.5, NumberUtils.roundOneDecimal(1.45), 0);
        assertEquals("2", NumberUtils.formatNoDecimal(1.8));
        assertEquals("5.0", NumberUtils.formatOneDecimal(5));
    }

    @Test
    public void presentParameterIsReplacedAndMissingOneAppended() {
        String url = UrlParamUtils.appendOrReplaceParams("https://host/page?a=1&b=2",
                Map.of("a", "9", "c", "x y"));
        // The existing a keeps its position with the new value, the missing c is appended, and the
        // space in its value is encoded as %20.
        assertEquals("https://host/page?a=9&b=2&c=x%20y", url);
    }
}
