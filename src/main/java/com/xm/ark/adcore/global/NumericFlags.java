/*
 * Holds the flags "1" and "2" as strings rather than ints.
 */
package com.xm.ark.adcore.global;

public interface NumericFlags {
    String code1 = "1";
    String code2 = "2";
}
