/* Stand-in for the Play Core library's ReviewInfo (com.google.android.play:core, not served by Maven Central): the
 * token of one review flow. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
