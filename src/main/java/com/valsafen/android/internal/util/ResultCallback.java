package com.valsafen.android.internal.util;

/**
 * Receives the result of an asynchronous call.
 *
 * @param <T> the result type
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
