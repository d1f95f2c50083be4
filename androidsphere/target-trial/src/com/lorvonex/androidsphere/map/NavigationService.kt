package com.lorvonex.androidsphere.map

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * This class is a foreground service which is displayed as a notification and registers itself as a GPS
 * location listener.
 *
 * Note that based on the <code>isServiceStarted</code> flag, the service is only brought to the foreground one time.
 *
 * @see GEMApplication.terminateApp
 * @see Service
 * @see Service.onStartCommand
 * @see Service.onTaskRemoved
 * @see Service.onDestroy
 * @see Service.onBind
 * @see LocationListener
 */
class NavigationService : Service(), LocationListener
{
    companion object
    {
        // Process-wide flag. It is set only after startForeground succeeds and cleared in
        // onDestroy, so a failed attempt is retried on the next onCreate.
        var isServiceStarted = false
    }

    @SuppressLint("VisibleForTests")
    override fun onCreate()
    {
        super.onCreate()

        //If the service state is different than started
        if (!isServiceStarted)
        {
            //For Android O (API level 26) and newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Any failure here is swallowed; the service keeps running without a foreground
                // notification and the flag stays false.
                try
                {
                    // A launcher-style intent, so tapping the notification opens MapActivity as a
                    // launcher tap would.
                    val appNotificationIntent =
                        Intent(this, MapActivity::class.java).apply {
                            action = Intent.ACTION_MAIN
                            addCategory(Intent.CATEGORY_LAUNCHER)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }

                    // FLAG_IMMUTABLE is required for pending intents from API 31;
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing one with request code
                    // 0.
                    val pendingIntent: PendingIntent = PendingIntent.getActivity(this,
                        0,
                        appNotificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    // This channel id must exist before startForeground, which is why the channel
                    // is created before that call.
                    val notificationBuilder = NotificationCompat.Builder(this, "magic_earth_notifications")
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.icon_magicearth_notification)
                        .setContentIntent(pendingIntent)

                    //Creates notification channel for newer SDK versions
                    AppUtils.createNotificationChanel()

                    //From Android Q the foreground service type is given as location
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        // The location type must match the foregroundServiceType declared for this
                        // service in the manifest. The notification id must be non-zero.
                        startForeground(10000, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
                    }
                    else
                    {
                        startForeground(10000, notificationBuilder.build())
                    }

                    //Set the service as started
                    isServiceStarted = true
                }
                catch (e: Exception)
                {
                }
            }
        }
    }

    /**
     * Registers the current service as GPS location listener.
     *
     * If neither [ACCESS_FINE_LOCATION] nor [ACCESS_COARSE_LOCATION] is granted, nothing will happen.
     * Any exception is ignored.
     *
     * @see LocationListener
     * @see ActivityCompat.checkSelfPermission
     * @see LocationManager.requestLocationUpdates
     */
    @SuppressLint("MissingPermission") //The permissions are checked before the call
    private fun registerAsLocationServiceListener()
    {
        // Errors are swallowed, including a missing GPS provider or a call made without a
        // permission.
        try
        {
            val application = GEMApplication.applicationContext

            //Only when a location permission is granted
            if (ActivityCompat.checkSelfPermission(application,
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    application,
                    ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                //Refresh the application's location enabled state
                GEMApplication.locationIsEnabled = GEMApplication.isLocationEnabled()

                val locationManager = application.getSystemService(LOCATION_SERVICE) as LocationManager?

                //If the location manager exists, request GPS updates with the largest minimum time and no minimum distance
                if (locationManager != null)
                {
                    // A minimum time of Long.MAX_VALUE and a distance of 0 ask for as few updates
                    // as possible. Registering the same listener again replaces the earlier
                    // request instead of adding one.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        Long.MAX_VALUE,
                        0f,
                        this as LocationListener)
                }
            }
        }
        catch (e: Exception)
        {
        }
    }

    /**
     * Unregisters the current service from the location listener updates.
     *
     * If neither [ACCESS_FINE_LOCATION] nor [ACCESS_COARSE_LOCATION] is granted, nothing will happen.
     *
     * @see ActivityCompat.checkSelfPermission
     * @see LocationManager.removeUpdates
     */
    @SuppressLint("MissingPermission") //The permissions are checked before the call
    private fun unregisterAsLocationServiceListener()
    {
        val application = GEMApplication.applicationContext
        //Only when a location permission is granted
        if (ActivityCompat.checkSelfPermission(application, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                application,
                ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Runs only when a location permission is still granted; otherwise the earlier
            // registration is left in place.
            val locationManager = application.getSystemService(LOCATION_SERVICE) as LocationManager?

            //If the location manager exists, stop the updates
            locationManager?.removeUpdates(this as LocationListener)
        }
    }

    override fun onStartCommand(intent: Intent?,
                                flags: Int,
                                startId: Int): Int
    {
        // Each start request registers again, which replaces any existing registration for this
        // listener.
        registerAsLocationServiceListener()

        // After the process is killed the service is recreated and called with a null intent,
        // which is fine here because the intent is never read.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder?
    {
        // Binding is not supported; the service is only started.
        return null
    }

    override fun onLocationChanged(location: Location)
    {
        //To be used when the position changes
    }

    @Deprecated("This callback will never be invoked.")
    override fun onStatusChanged(provider: String?,
                                 status: Int,
                                 extras: Bundle?)
    {
        //To be used when the location status changes
    }

    override fun onProviderEnabled(provider: String)
    {
        //To be used when the location provider is enabled
    }

    override fun onProviderDisabled(provider: String)
    {
        //To be used when the location provider is disabled
    }

    override fun onTaskRemoved(rootIntent: Intent?)
    {
        super.onTaskRemoved(rootIntent)

        // The service is stopped before the whole app is terminated when the task is removed from
        // recents.
        stopSelf()
        //To close the application
        GEMApplication.terminateApp()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Cleared so that the next creation promotes the service to the foreground again.
        isServiceStarted = false

        unregisterAsLocationServiceListener()
    }
}
