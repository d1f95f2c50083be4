/*
 * Receives a finished Result of type R through onResult.
 */
package com.cyvelio.dam.location;

import androidx.annotation.NonNull;

public interface ResultCallback<R extends Result> {

    void onResult(@NonNull R result);

}
