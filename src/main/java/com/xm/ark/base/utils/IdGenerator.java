/*
 * Session ids are random version-4 UUID strings: 36 characters including hyphens.
 */
package com.xm.ark.base.utils;

import java.util.UUID;

/**
 * Makes ids for sessions.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
