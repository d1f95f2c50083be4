/* Stand-in for the Play Core library's OnCompleteListener (com.google.android.play:core, not served by Maven
 * Central). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
