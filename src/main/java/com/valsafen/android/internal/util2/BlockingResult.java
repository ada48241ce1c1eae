/*
 * Hands one value or one error from a producer thread to a thread blocked in waitForResult, using
 * a latch of count one that either setter opens.
 */
package com.valsafen.android.internal.util2;

import java.util.concurrent.CountDownLatch;

public class BlockingResult<T> {
    private final CountDownLatch latch = new CountDownLatch(1);

    private T result;
    private Throwable exception;

    public void setException(Throwable error) {
        this.exception = error;
        this.latch.countDown();
    }

    public void setResult(T result) {
        this.result = result;
        this.latch.countDown();
    }

    public T waitForResult() throws Exception {
        this.latch.await();
        if (this.exception != null) {
            // A stored error is wrapped in a new Exception, so callers get it as the cause.
            throw new Exception(this.exception);
        }
        return this.result;
    }
}
