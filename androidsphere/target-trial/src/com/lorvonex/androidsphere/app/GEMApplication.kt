package com.lorvonex.androidsphere.app

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Resources
import android.database.ContentObserver
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.lorvonex.androidsphere.error.ApplicationUncaughtExceptionHandler
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.notification.GEMNotificationView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sound.SoundUtils
import com.lorvonex.androidsphere.BuildConfig
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File

@Suppress("FunctionName")
class GEMApplication : MultiDexApplication(), GEMSdk.IGEMSdkReleaseListener, LocationListener,
    SoundUtils.ITTSPlayerInitializationListener {

    private var distanceToDestinationReceiver: BroadcastReceiver? = null
    private var batterySensor: BroadcastReceiver? = null
    private val activityLifecycleTracker = AppLifecycleTracker()
    private var sdCardEventReceiver: BroadcastReceiver? = null
    private var alertsReceiver: BroadcastReceiver? = null

    /**
     * The instance is set in the constructor, before onCreate, so getApplicationContext works for
     * everything that runs after construction.
     */
    init {
        // keep a static reference to the application object
        instance = this

        registerActivityLifecycleCallbacks(activityLifecycleTracker)

        // attach the uncaught exception handler
        ApplicationUncaughtExceptionHandler.attach()
    }

    override fun onCreate() {
        super.onCreate()

        // start the gem sdk thread
        sdkThread.start()

        // initialize the sdk handler
        sdkThread.initHandler()
    }

    private fun startDistanceToDestinationReceiver() {

        // if the distance to destination broadcast receiver is not registered
        if (distanceToDestinationReceiver == null) {
            // create a new broadcast receiver
            distanceToDestinationReceiver = object : BroadcastReceiver() {
                // The receiver is exported, so other apps can send the request. It answers only
                // after the SDK is initialized and otherwise stays silent.
                override fun onReceive(newContext: Context, intent: Intent) {
                    // if a distance request was received
                    if ((intent.action == "com.lorvonex.magicearth.GET_DISTANCE_TO_DESTINATION") &&
                        GEMSdk.isInitialized()
                    ) {
                        // get the distance to destination value
                        val distanceToDestination = GEMSdkCall.execute { this@GEMApplication.getDistanceToDestination() } ?: -1

                        // create a new broadcast intent
                        val i = Intent("com.lorvonex.magicearth.DISTANCE_TO_DESTINATION")

                        // add the distance to destination value to the intent
                        i.putExtra("distance", distanceToDestination)

                        // send the created intent
                        this@GEMApplication.sendBroadcast(i)
                    }
                }
            }

            // register the created broadcast receiver
            ContextCompat.registerReceiver(
                this,
                distanceToDestinationReceiver,
                IntentFilter("com.lorvonex.magicearth.GET_DISTANCE_TO_DESTINATION"),
                ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    private fun stopDistanceToDestinationReceiver() {
        // if the distance to destination broadcast receiver is registered
        distanceToDestinationReceiver?.let { broadcastReceiver ->
            // unregister the distance to destination broadcast receiver
            runCatching {
                // A failed unregister, for example when the receiver was never registered, is only
                // logged. The field is still cleared, so a later start registers a fresh receiver.
                unregisterReceiver(broadcastReceiver)
            }.onFailure {
                GEMLog.error(this, "Could not unregister distance to destination broadcast receiver.")
            }

            // set the broadcast receiver to null
            distanceToDestinationReceiver = null
        }
    }

    private fun startBatterySensor() {

        // if the battery sensor is not registered
        if (batterySensor == null) {

            // create a new broadcast receiver
            val broadcastReceiver = BatterySensorReceiver()

            // keep a reference to the created broadcast receiver
            batterySensor = broadcastReceiver

            // get an intent filter that will filter for battery changed
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

            // register the battery sensor and keep the intent in the returned battery status
            val batteryStatus: Intent? = ContextCompat.registerReceiver(
                this,
                broadcastReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            // Battery changes are sent as a sticky broadcast, so registering returns the last one
            // at once and the current state is known without waiting. A null result means no such
            // broadcast was available.
            if (batteryStatus != null) {
                // Are we charging / charged?
                val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // Missing extras read as -1.
                val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                isBatteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) or
                        (status == BatteryManager.BATTERY_STATUS_FULL)

                // Scales the raw level to a percentage, so level 37 on scale 100 gives 37.0 and
                // level 150 on scale 200 gives 75.0.
                batteryLevel = (level * 100).toFloat() / scale
            } else {
                // suppose no charging (discharging) and a 50% battery level
                isBatteryCharging = false
                // Without a sticky battery intent, assume the device is discharging at half charge
                // until the receiver gets its first update.
                batteryLevel = 50f
            }
        }
    }

    private fun stopBatterySensor() {

        // if the battery sensor is registered
        batterySensor?.let { broadcastReceiver ->

            // unregister the broadcast receiver
            runCatching {
                // As with the other receivers, a failed unregister is logged and the field is
                // cleared anyway.
                unregisterReceiver(broadcastReceiver)
            }.onFailure {
                GEMLog.error(this, "Could not unregister battery sensor broadcast receiver.")
            }

            // set the registered battery sensor to null
            batterySensor = null
        }
    }

    fun startSDCardEventReceiver() {

        // if the SD card broadcast receiver is not registered
        if (sdCardEventReceiver == null) {
            val filter = IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED).apply {
                addAction(Intent.ACTION_MEDIA_EJECT)
                addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
                addAction(Intent.ACTION_MEDIA_REMOVED)
                // Media mount broadcasts carry a file: data URI, and a filter without a data
                // scheme would match none of them.
                addDataScheme("file")
            }

            // create the SD card broadcast receiver
            val broadcastReceiver = SdCardEventReceiver()

            // register the SD card broadcast receiver
            sdCardEventReceiver = broadcastReceiver
            ContextCompat.registerReceiver(this, sdCardEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    fun stopSDCardEventReceiver() {
        // if the SD card broadcast receiver is registered
        sdCardEventReceiver?.let {
            // unregister the SD card broadcast receiver
            runCatching {
                unregisterReceiver(it)
            }.onFailure {
                GEMLog.error(this, "Could not unregister SD card event broadcast receiver.")
            }
            sdCardEventReceiver = null
        }
    }

    fun startAlertsReceiver() {

        // if the alerts broadcast receiver is not registered
        if (alertsReceiver == null) {

            // create a new broadcast receiver
            alertsReceiver = object: BroadcastReceiver(){

                override fun onReceive(context: Context, intent: Intent) {
                    // Broadcasts without extras are ignored. A missing id becomes an empty string,
                    // and a missing entering flag counts as leaving the area.
                    intent.extras?.let { bundle ->
                        val id = bundle.getString("id", "")
                        val entering = bundle.getBoolean("entering")
                        GEMSdkCall.execute {
                            // notify the app about entering or leaving the alert area
                            if (entering) {
                                this@GEMApplication.onEnterAlertArea(id)
                            } else {
                                this@GEMApplication.onExitAlertArea(id)
                            }
                        }
                    }
                }
            }

            // register the created broadcast receiver
            ContextCompat.registerReceiver(
                this,
                alertsReceiver,
                IntentFilter("com.lorvonex.magicearth.PROXIMITY_ALERT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    fun stopAlertsReceiver(){

        // if the alerts broadcast receiver is registered
        alertsReceiver?.let {
            // unregister the alerts broadcast receiver
            runCatching {
                unregisterReceiver(it)
            }.onFailure {
                GEMLog.error(this, "Could not unregister alerts broadcast receiver.")
            }
            alertsReceiver = null
        }
    }

    /**
     * Teardown is posted to the main looper, so finishing the activity and exiting the process
     * happen on the UI thread, not on the thread that reported the release.
     */
    override fun onGEMSdkReleased() {
        // asynchronously destroy the app
        uiHandler.post {

            // finish the base map activity
            baseMapActivity?.finish()

            // destroy the app
            super.onTerminate()

            // exit the process if still running
            System.exit(0)

            // System.exit does not return normally, so reaching this line means the process failed
            // to halt.
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }

    companion object {

        var runInDemoMode = false

        private lateinit var instance: GEMApplication

        val applicationContext: GEMApplication
            // the application object is accessible through this property in a static manner
            get() = instance

        val appResources: Resources
            get() = applicationContext.resources

        fun getDrawableResource(id: Int): Drawable? {
            return ContextCompat.getDrawable(applicationContext, id)
        }

        private var appLogPath: String? = null

        fun getLogFilePath(): String? {
            // The path is built once and then cached. getDir adds an "app_" prefix, so the file
            // ends up in the app_logs directory.
            if (appLogPath == null) {
                appLogPath = applicationContext.getDir("logs", Context.MODE_PRIVATE).absolutePath +
                        File.separator +
                        "applog.txt"
            }
            return appLogPath
        }

        /**
         * initSubscriptionManager runs on first access, so terminateApp creates the manager if
         * nothing used it earlier.
         */
        val subscriptionManager: SubscriptionManager by lazy {
            initSubscriptionManager()
        }

        var runInFullScreenMode = false

        var topActivity: AppCompatActivity? = null

        var currentMapActivity: MapActivity? = null

        var baseMapActivity: MapActivity? = null

        var isAndroidAutoConnected = false

        var shouldKeepScreenOn = false

        private val sdkThread = GEMSdkThread()

        val uiHandler = Handler(Looper.getMainLooper())

        /**
         * Inform the sdk when the user changes the device hour format
         */
        private val hourFormatObserver: ContentObserver = object : ContentObserver(uiHandler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)

                // The current system setting is read again instead of relying on selfChange, so
                // the SDK always gets the actual format.
                instance.onHourFormatChanged(DateFormat.is24HourFormat(instance))
            }
        }

        var locationIsEnabled = false

        var batteryLevel = 0.0f

        var isBatteryCharging = false

        // Android Auto Bridge
        var androidAutoBridge: AndroidAutoBridge = AndroidAutoBridge.empty

        /**
         * Returns true if either GPS or network location is on, and false if the location service
         * can't be obtained.
         */
        fun isLocationEnabled(): Boolean {
            val locationManager = applicationContext.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager?

            // if unable to find the location service
            locationManager ?: return false

            // is gps enabled or is network enabled
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        val isAppInForeground: Boolean
            get() {
                return applicationContext.activityLifecycleTracker.appIsInForeground
            }

        /**
         * The native side is initialized first and the SDK thread is told last, after all
         * receivers are registered.
         */
        fun onGEMSdkInitialized() {
            // initialize the native side
            Native.initialize()

            applicationContext.startDistanceToDestinationReceiver()

            applicationContext.startBatterySensor()

            applicationContext.startSDCardEventReceiver()

            applicationContext.startAlertsReceiver()

            // notify the sdk thread that the sdk was initialized
            sdkThread.onGEMSdkInitialized()
        }

        fun onSDKHandlerInitialized() {
            GEMSdkCall.execute(onSdkHandlerInitializedCall())

            if (runInFullScreenMode) {
                // Only the activity on top at this moment gets the fullscreen flag.
                topActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            registerAsLocationServiceListener()

            // register the hour format observer on the application context
            applicationContext.contentResolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.TIME_12_24),
                true,
                hourFormatObserver
            )
        }

        fun registerAsLocationServiceListener() {
            // With neither fine nor coarse location granted, nothing is registered and
            // locationIsEnabled keeps its previous value.
            if (ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PERMISSION_GRANTED
            ) {
                return
            }

            // update the value of the location is enabled variable
            locationIsEnabled = isLocationEnabled()

            // Any exception from the location manager is swallowed and the listener stays
            // unregistered, but locationIsEnabled has already been refreshed above.
            try {
                val locationManager = applicationContext.getSystemService(
                    Context.LOCATION_SERVICE
                ) as LocationManager?
                locationManager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    Long.MAX_VALUE,
                    0f,
                    applicationContext
                )
            } catch (e: Exception) {
                // location updates could not be requested
            }
        }

        private fun unregisterAsLocationServiceListener() {
            if (ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PERMISSION_GRANTED
            ) {
                return
            }

            val locationManager = applicationContext.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager?
            locationManager?.removeUpdates(applicationContext)
        }

        /**
         * The SDK is released last, after every receiver, observer and listener that calls into it
         * has been removed.
         */
        fun terminateApp() {
            // cleanup
            subscriptionManager.endConnection()
            applicationContext.unregisterActivityLifecycleCallbacks(
                applicationContext.activityLifecycleTracker
            )
            this@Companion.unregisterAsLocationServiceListener()
            applicationContext.stopDistanceToDestinationReceiver()
            applicationContext.stopBatterySensor()
            applicationContext.stopSDCardEventReceiver()
            applicationContext.stopAlertsReceiver()
            applicationContext.contentResolver.unregisterContentObserver(
                hourFormatObserver
            )
            GEMNotificationView.unregisterReceiver()

            // release the SDK
            GEMSdk.release(applicationContext)
        }

        /**
         * Without the monetization feature there is nothing to subscribe to, as Native.hasActiveSubscription
         * answers; this build holds no billing client, so with the feature on it reports no subscription.
         */
        private fun initSubscriptionManager(): SubscriptionManager =
            SubscriptionManagerEmptyImpl(MutableStateFlow(!BuildConfig.WITH_MONETIZATION_FEATURE))

        private fun onSdkHandlerInitializedCall(): () -> Unit = { onSdkHandlerInitialized() }

        private external fun onSdkHandlerInitialized()

        /**
         * Implemented natively.
         */
        external fun didChangeAndroidAutoAppState(appIsInForeground: Boolean)
    }

    external fun runApplicationInFullScreenMode(): Boolean

    /**
     * Implemented natively. The distance receiver sends -1 in its place when the SDK call yields
     * nothing.
     */
    external fun getDistanceToDestination(): Int

    external fun appRunsOnline(): Boolean

    override fun onLocationChanged(location: Location) {
    }

    override fun onProviderEnabled(provider: String) {
        // The state flips only when location goes from fully off to on. Enabling the network
        // provider while GPS is already on sends no second notification.
        if (!locationIsEnabled) {
            if (isLocationEnabled()) {
                locationIsEnabled = true

                // notify the sdk that android location service is enabled
                if (Native.isPermissionGranted(Native.TPermissionType.EGps.ordinal)) {
                    // The native GPS permission call is made while holding AppUtils.lock, so it
                    // never overlaps other code that takes the same lock.
                    synchronized(AppUtils.lock) {
                        Native.onGPSPermissionGranted()
                    }
                }

                // notify the app that the location service was enabled
                GEMSdkCall.execute {
                    onLocationEnabled()
                }
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
        // The state is cleared only when both GPS and network are off. Disabling one while the
        // other stays on changes nothing.
        if (locationIsEnabled) {
            if (!isLocationEnabled()) {
                locationIsEnabled = false

                // notify the app that the location service was disabled
                GEMSdkCall.execute {
                    onLocationDisabled()
                }
            }
        }
    }

    @Deprecated("This callback will never be invoked.")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onTTSPlayerInitialized() {
        onTtsPlayerInitialized()
    }

    override fun onTTSPlayerInitializationFailed() {
        onTtsPlayerInitializationFailed()
    }

    private external fun onLocationDisabled()
    private external fun onLocationEnabled()
    private external fun onTtsPlayerInitialized()
    private external fun onTtsPlayerInitializationFailed()
    private external fun onHourFormatChanged(use24HourFormat: Boolean)
    external fun onEnterAlertArea(id: String)
    external fun onExitAlertArea(id: String)
}

/**
 * Keeps the battery level (percent) and charging state up to date and shows them on the map's battery indicator.
 */
private class BatterySensorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        GEMApplication.isBatteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) or
                (status == BatteryManager.BATTERY_STATUS_FULL)
        if (level >= 0 && scale > 0) {
            GEMApplication.batteryLevel = (level * 100).toFloat() / scale
        }
        GEMApplication.currentMapActivity?.batterySensorUpdateReceived(
            GEMApplication.batteryLevel,
            GEMApplication.isBatteryCharging
        )
    }
}

/**
 * The app's maps and data live in its external files folder: when the card holding it goes away, the engine
 * cannot go on, so the app is closed.
 */
private class SdCardEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val removedPath = intent.data?.path ?: return
        val appPath = context.getExternalFilesDir(null)?.absolutePath ?: return
        GEMLog.error(this, "Storage removed (${intent.action}): $removedPath")
        if (appPath.startsWith(removedPath) && GEMSdk.isInitialized()) {
            GEMApplication.terminateApp()
        }
    }
}
