/*
 * For example, AB:CD:0F becomes abcd0f; Locale.ROOT keeps the lowering independent of the device
 * language.
 */
package com.xm.ark.encode;

import java.util.Locale;

/**
 * Turns a certificate digest ("AB:CD:...") into the form the host app is given for it: the hex
 * digits alone, lower case.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String decrypt(String digest) {
        return digest.replace(":", "").toLowerCase(Locale.ROOT);
    }
}
