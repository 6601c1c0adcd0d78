/*
 * A single-method callback that is handed the result of one load step.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * Receives one result of a load step.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
