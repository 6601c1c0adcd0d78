/*
 * Generic two-way callback: data of type T on success, or a message on failure.
 */
package com.xm.ark.base.net;

/**
 * The outcome of a request: its data, or a failure message.
 */
public interface RequestCallback<T> {
    void onSuccess(T data);

    void onFail(String errorMessage);
}
