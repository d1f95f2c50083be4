/* Stand-in for the Play Core library's Task (com.google.android.play:core, not served by Maven Central): the
 * result of an asynchronous Play call, told to listeners once it is complete. */
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public final class Task<T> {
    private boolean complete;
    private boolean successful;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    public synchronized boolean isSuccessful() {
        return complete && successful;
    }

    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (!successful) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        boolean now;
        synchronized (this) {
            now = complete;
            if (!now) {
                listeners.add(listener);
            }
        }
        if (now) {
            listener.onComplete(this);
        }
        return this;
    }

    /** Completes the task with a result (successful) or an exception (failed) and tells the listeners. */
    public void complete(T value, Exception error) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            successful = error == null;
            result = value;
            exception = error;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> l : toCall) {
            l.onComplete(this);
        }
    }
}
