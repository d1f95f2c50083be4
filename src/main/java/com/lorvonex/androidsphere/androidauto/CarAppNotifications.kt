/*
 * Shows the upcoming maneuver as an ongoing, high-importance navigation notification, with a car
 * extender so the car host can show it too, and removes it again. onNavigationDataUpdated builds
 * and posts the notification on each data update. eraseNotification cancels it, and both rely on
 * the same NOTIFICATION_ID.
 */
package com.lorvonex.androidsphere.androidauto

import android.content.Context
import androidx.car.app.notification.CarAppExtender
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.androidauto.model.CarNavigationData
import com.lorvonex.androidsphere.app.GEMApplication

/**
 * The next turn as a car notification, for while the navigation screen is not shown.
 */
object CarAppNotifications {
    private const val CHANNEL_ID = "android_auto_navigation"
    /**
     * A single fixed id means each update replaces the earlier notification instead of adding
     * another, and eraseNotification can cancel it.
     */
    private const val NOTIFICATION_ID = 10001

    fun onNavigationDataUpdated(context: Context, data: CarNavigationData) {
        // With no next step nothing is posted, and any notification already shown is left as it
        // is.
        val step = data.nextStepData ?: return
        val manager = NotificationManagerCompat.from(context)
        // Runs on every update; registering a channel id that already exists does not add a second
        // channel.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.android_auto_navigation_channel)).build()
        )

        // Null parts are dropped before joining, so "300" and "m" give "300 m", and two nulls give
        // an empty title.
        val title = listOfNotNull(step.distance, step.distanceUnit).joinToString(" ")
        val text = step.instructions ?: ""
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_magicearth_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setLargeIcon(step.nextManeuver?.turnImage)
            .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .extend(
                CarAppExtender.Builder()
                    .setContentTitle(title)
                    .setContentText(text)
                    .setImportance(NotificationManagerCompat.IMPORTANCE_HIGH)
                    .build()
            )
            .build()

        // When the user has turned notifications off, the built notification is simply not posted.
        if (manager.areNotificationsEnabled())
            manager.notify(NOTIFICATION_ID, notification)
    }

    fun eraseNotification() {
        NotificationManagerCompat.from(GEMApplication.applicationContext).cancel(NOTIFICATION_ID)
    }
}
