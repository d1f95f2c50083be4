/* Stand-in for the Play Core library's ReviewManagerFactory (com.google.android.play:core, not served by Maven
 * Central). There is no Play Store here: a review flow is only had when the Play Store app is installed, else the
 * request fails, as the real library's does without the store. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private static final String STORE_PACKAGE = "com.android.vending";

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Task<ReviewInfo> task = new Task<>();
                try {
                    context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
                    task.complete(new ReviewInfo(context.getPackageName()), null);
                } catch (PackageManager.NameNotFoundException e) {
                    task.complete(null, new IllegalStateException("No Play Store app on this device"));
                }
                return task;
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Task<Void> task = new Task<>();
                task.complete(null, null);
                return task;
            }
        };
    }
}
