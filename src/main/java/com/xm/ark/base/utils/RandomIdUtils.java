/*
 * Returns a random int from 1 up to Integer.MAX_VALUE - 1, so the result is never zero or
 * negative.
 */
package com.xm.ark.base.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Makes positive random ids.
 */
public final class RandomIdUtils {

    private RandomIdUtils() {
    }

    public static int nextRandomId() {
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }
}
