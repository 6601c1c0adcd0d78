/*
 * A generic single-method callback that hands back one result of type T.
 */
package com.xm.ark.adcore.core;

/**
 * Receives one result.
 */
public interface ResultListener<T> {
    void onResult(T result);
}
