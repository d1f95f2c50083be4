package com.lorvonex.androidsphere.maps

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Promoted to a foreground service only on Android O and later, and only once per process while
 * isServiceStarted is false.
 */
class DownloadService : Service() {
    companion object {
        /**
         * Process-wide flag. It is set only after startForeground returns and cleared in
         * onDestroy, so a repeated onCreate does not post the notification again.
         */
        var isServiceStarted = false
    }

    override fun onCreate() {
        super.onCreate()
        if (!isServiceStarted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val notificationIntent = Intent(this, MapActivity::class.java)
                notificationIntent.action = Intent.ACTION_MAIN
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                val notification: Notification = NotificationCompat.Builder(this, "magic_earth_notifications")
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.icon_magicearth_notification)
                        .setContentIntent(pendingIntent)
                        .build()

                // The channel is created before startForeground because on O and later the
                // notification is shown under the channel id passed to the builder.
                AppUtils.createNotificationChanel()
                // The foreground-service type argument exists only from Q; older versions use the
                // two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    startForeground(10001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                else startForeground(10001, notification)
                // If any earlier step throws, the exception is caught and the flag stays false, so
                // the next onCreate tries again.
                isServiceStarted = true
            } catch (e: Exception) {
            }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Clears every notification of the app, the foreground one included, before the service
        // and the app are stopped.
        val mNotificationManager = GEMApplication.applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancelAll()
        stopSelf() //service stopped
        GEMApplication.terminateApp() // the app stopped
    }

    override fun onDestroy() {
        super.onDestroy()
        isServiceStarted = false
    }

    override fun onBind(intent: Intent): IBinder? = null

    /**
     * START_STICKY lets the system recreate the service after killing it, and onCreate then runs
     * again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
}
