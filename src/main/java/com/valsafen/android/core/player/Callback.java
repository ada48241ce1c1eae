package com.valsafen.android.core.player;

import com.valsafen.android.api.error.ErrorCode;

/**
 * The outcome of an asynchronous call: a result, or an error code with its message.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(ErrorCode errorCode, String message);
}
