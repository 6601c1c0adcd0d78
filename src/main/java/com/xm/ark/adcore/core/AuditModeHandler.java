/*
 * Single-method callback that receives a result of type T.
 */
package com.xm.ark.adcore.core;

/**
 * Receives the audit-mode result once, when the server decides it.
 */
public interface AuditModeHandler<T> {
    void onResult(T result);
}
