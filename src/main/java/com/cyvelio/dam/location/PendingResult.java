package com.cyvelio.dam.location;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Wrapper class as approximation for PendingResult
 * in https://developers.google.com/android/reference/com/google/android/gms/common/api/PendingResult
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Get the result
     */
    @NonNull
    public abstract R await();

    /**
     * Wait for the result
     */
    @NonNull
    public abstract R await(long time, @NonNull TimeUnit unit);

    /**
     * Informs if pending is canceled
     */
    public abstract boolean isCanceled();

    /**
     * Set result callback
     */
    public abstract void setResultCallback(@NonNull ResultCallback<? super R> callback);

    /**
     * Set result callback with a timeout
     */
    public abstract void setResultCallback(@NonNull ResultCallback<? super R> callback, long time, @NonNull TimeUnit unit);

    /**
     * Cancel the pending result
     */
    public abstract void cancel();

}
