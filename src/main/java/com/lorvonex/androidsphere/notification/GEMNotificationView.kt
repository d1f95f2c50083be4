/*
 * Shows, updates and dismisses status-bar notifications keyed by a Long view id, and reports each
 * dismissal back through the external didCloseView. open builds a notification on the UI thread,
 * posts it under the id viewId.toInt(), and stores the built notification with its builder in
 * notificationsMap. refreshProgress and refreshMessage change that stored builder and post it
 * again under the same id. A view ends either through close, which cancels the notification, or
 * through the user dismissing it, which fires the delete broadcast that NotificationReceiver
 * handles. Both paths remove the map entry before calling didCloseView, and each checks
 * containsKey first, so an id that is already gone is not reported again.
 */
package com.lorvonex.androidsphere.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.AppUtils

object GEMNotificationView {
    /**
     * Used both as the receiver's filter and as the delete intent's action, which ties dismissals
     * to NotificationReceiver.
     */
    private const val actionCancelNotification = "ACTION_CANCEL_NOTIFICATION"
    /**
     * The type allows nulls, but registerView only stores non-null pairs. The builder half is the
     * part the refresh methods change and post again.
     */
    private val notificationsMap =
        HashMap<Long, Pair<Notification?, NotificationCompat.Builder?>>()

    private val notificationReceiver: NotificationReceiver = NotificationReceiver()

    /**
     * Runs once, when the object is first used. RECEIVER_NOT_EXPORTED means broadcasts from other
     * apps do not reach this receiver.
     */
    init {
        ContextCompat.registerReceiver(
            GEMApplication.applicationContext,
            notificationReceiver,
            IntentFilter(actionCancelNotification),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Any failure is swallowed, such as the IllegalArgumentException thrown when the receiver is
     * not registered, so a second call does not throw. After this, dismissals no longer reach
     * didCloseView.
     */
    fun unregisterReceiver() {
        try {
            GEMApplication.applicationContext.unregisterReceiver(notificationReceiver)
        } catch (_: Throwable) {
        }
    }

    fun registerView(
        viewId: Long, notification: Pair<Notification, NotificationCompat.Builder>
    ) {
        // Replaces any earlier entry for the same id.
        notificationsMap[viewId] = notification
    }

    private fun unregisterView(viewId: Long) {
        if (notificationsMap.containsKey(viewId)) {
            notificationsMap.remove(viewId)
        }
    }

    // JNI methods.
    external fun didCloseView(viewId: Long)

    /**
     * Only a progress value from 0 to 99 shows a bar out of 100. For example, -1 or 100 shows no
     * bar.
     */
    private fun open(viewId: Long, title: String, message: String, progress: Int) {
        // Must build the notifications in the UI thread.
        GEMApplication.uiHandler.post {
            val context = GEMApplication.applicationContext

            // Intent to start the main Activity.
            val notificationIntent = Intent(context, MapActivity::class.java)
            notificationIntent.setAction(Intent.ACTION_MAIN)
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same content
            // PendingIntent, which starts MapActivity as a launcher entry.
            val contentIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Intent to cancel notification.
            val cancelNotificationIntent = Intent(actionCancelNotification)
            cancelNotificationIntent.putExtra("viewId", viewId)
            // Using the view id as the request code gives each notification its own delete
            // PendingIntent, so one notification's viewId extra is not replaced by another's.
            // FLAG_ONE_SHOT lets it fire only once.
            val deleteIntent = PendingIntent.getBroadcast(
                context,
                viewId.toInt(), cancelNotificationIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
            )

            // setAutoCancel removes the notification when it is tapped. That also fires the delete
            // intent, so tapping closes the view too.
            val builder =
                NotificationCompat.Builder(context, "magic_earth_notifications")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.icon_magicearth_notification)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setAutoCancel(true)

            if (progress in 0..99) {
                builder.setProgress(100, progress, false)
            }

            // An empty title falls back to the app name.
            if (title.isNotEmpty()) {
                builder.setContentTitle(title)
            } else {
                builder.setContentTitle(context.getString(R.string.app_name))
            }

            if (message.isNotEmpty()) {
                builder.setContentText(message)
            }

            // Runs before notify. On Android 8 and later, a notification posted to a channel that
            // does not exist is not shown.
            AppUtils.createNotificationChanel()

            val notification = builder.build()

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // close and the refresh methods use the same viewId.toInt() id, so they act on this
            // notification.
            notificationManager.notify(viewId.toInt(), notification)

            // The entry is added only after notify. A refresh or close that runs before this block
            // finds no entry and does nothing.
            registerView(viewId, Pair(notification, builder))
        }
    }

    private fun close(viewId: Long) {
        // Make sure notifications are canceled from the UI thread.
        GEMApplication.uiHandler.post {
            // Ids that are unknown, or already removed by a user dismissal, are ignored, so
            // didCloseView is not sent twice.
            if (notificationsMap.containsKey(viewId)) {
                NotificationManagerCompat.from(GEMApplication.applicationContext)
                    .cancel(viewId.toInt())
                unregisterView(viewId)
                GEMSdkCall.execute { didCloseView(viewId) }
            }
        }
    }

    private fun refreshProgress(viewId: Long, progress: Int) {
        // Make sure notifications are refreshed from the UI thread.
        GEMApplication.uiHandler.post {
            if (notificationsMap.containsKey(viewId)) {
                val notificationManager =
                    NotificationManagerCompat.from(GEMApplication.applicationContext)
                val builder = notificationsMap[viewId]?.second
                if (builder != null) {
                    // This changes the stored builder, so the new progress stays in later
                    // rebuilds, including those from refreshMessage. Unlike in open, the value is
                    // not range-checked here.
                    builder.setProgress(100, progress, false)
                    notificationManager.notify(viewId.toInt(), builder.build())
                }
            }
        }
    }

    private fun refreshMessage(viewId: Long, message: String) {
        // Make sure notifications are refreshed from the UI thread.
        GEMApplication.uiHandler.post {
            if (notificationsMap.containsKey(viewId)) {
                val notificationManager =
                    NotificationManagerCompat.from(GEMApplication.applicationContext)
                val builder = notificationsMap[viewId]?.second
                if (builder != null) {
                    // The text stays on the shared builder, so later progress refreshes keep it.
                    builder.setContentText(message)
                    notificationManager.notify(viewId.toInt(), builder.build())
                }
            }
        }
    }

    /**
     * Handles the delete broadcast that is sent when the user dismisses a notification.
     */
    class NotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                actionCancelNotification -> {
                    // A missing extra gives -1, which is ignored unless -1 was registered.
                    val viewId = intent.getLongExtra("viewId", -1)
                    if (notificationsMap.containsKey(viewId)) {
                        // The system has already removed the notification, so only the map entry
                        // and the report are left to handle, and no cancel is needed.
                        unregisterView(viewId)
                        GEMSdkCall.execute { didCloseView(viewId) }
                    }
                }
            }
        }
    }
}
