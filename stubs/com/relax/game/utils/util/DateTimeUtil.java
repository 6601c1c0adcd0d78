/*
 * Stand-in for the business SDK's (com.relax.game, not served) date helper: formats a time in
 * milliseconds in this device's time zone.
 */
package com.relax.game.utils.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public enum FormatTimeType {
        HHmmss_en("HH:mm:ss"),
        yyyyMMdd_en("yyyy-MM-dd");

        private final String pattern;

        FormatTimeType(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String machi(long timeMillis, FormatTimeType type) {
        return new SimpleDateFormat(type.pattern, Locale.US).format(new Date(timeMillis));
    }
}
