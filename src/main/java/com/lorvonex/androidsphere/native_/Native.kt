/*
 * Connects the native engine with the Android app. The external functions carry calls from Kotlin
 * into native code, while the other methods of the Native singleton act on the UI, the system
 * settings, services, alarms and contacts. Most of those methods post a Runnable to
 * GEMApplication.uiHandler, so they can be called from any thread and run later on the main
 * thread. When they run, they act on whatever GEMApplication.topActivity is at that moment and
 * quietly do nothing when it is null. Permission kinds, date styles and system strings are passed
 * as Int ordinals of the nested enums, so reordering an enum changes what a caller's number means.
 * Permission state combines runtime checks with boolean flags kept in the default shared
 * preferences, and initialize calls setNativeObject at most once.
 */
package com.lorvonex.androidsphere.native_

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.format.DateFormat
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.lorvonex.androidsphere.alarm.AlarmReceiver
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.contacts.AddressField
import com.lorvonex.androidsphere.contacts.ContactDataField
import com.lorvonex.androidsphere.contacts.ContactsHelper
import com.lorvonex.androidsphere.location.LocationInfoActivity
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.map.NavigationService
import com.lorvonex.androidsphere.maps.DownloadService
import com.lorvonex.androidsphere.status.AndroidAutoStatusActivity
import com.lorvonex.androidsphere.utils.AppUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/// Native object class used to call native methods by JNI
object Native {
    /**
     * Intent action shared by addAlert and removeAlert. removeAlert finds the registered
     * PendingIntent only because it builds an Intent with this same action and the same request
     * code; extras are not part of PendingIntent matching.
     */
    const val PROXIMITY_ALERT = "com.lorvonex.magicearth.PROXIMITY_ALERT"

    ///////////////////////////////////////////////////////////////////////////////
    // DATA
    ///////////////////////////////////////////////////////////////////////////////

    private var initialized = false

    // Matches combining diacritical marks
    private val REGEX_UNACCENT = Regex("\\p{InCombiningDiacriticalMarks}+")

    // Defines an enumeration type containing various permission identifiers required by the application
    enum class TPermissionType {
        // The permission methods compare the caller's Int against these ordinals, so EGps is 0,
        // EHighAccuracyGps is 1 and so on up to EPostNotifications at 10. ESaveToGallery and
        // ECameraAndMicrophone have no branch in isPermissionGranted, so that method reports false
        // for both.
        EGps, EHighAccuracyGps, ECamera, EMicrophone, ESaveToGallery, ECameraAndMicrophone,
        EReadContacts, EWriteContacts, EBluetoothConnect, EReadPhoneState, EPostNotifications // android specific
    }

    // Specifies the UI image ids available in the the Core API.
    enum class TUIImage {
        ECompassSensorOff,
        ECompassSensorOffNight,
        ECompassSensorOn,
        ECompassSensorOnNight,
        /**
         * The eleven battery indicator entries step by ten, from 0 to 100 percent, followed by a
         * separate charging image.
         */
        BatteryLevelIndicator0,
        BatteryLevelIndicator10,
        BatteryLevelIndicator20,
        BatteryLevelIndicator30,
        BatteryLevelIndicator40,
        BatteryLevelIndicator50,
        BatteryLevelIndicator60,
        BatteryLevelIndicator70,
        BatteryLevelIndicator80,
        BatteryLevelIndicator90,
        BatteryLevelIndicator100,
        BatteryCharging,
        ESetDeparture,
        ESetDestination,
        ESetIntermediateWaypoint,
        EReportEvent,
        ESaveRecording
    }

    // Specifies the UI string ids available in the the Core API.
    enum class TUIString {
        EExitApplication,
        EYes,
        ENo,
        EChooseContactAddress,
        EWhatsNew,
        EAndroidAuto,
        ETruckNavigation,
        EGPXTracks,
        EPublicTransportStationInfo,
        ERestoreInterruptedNavigation,
        EShareRoute,
        EChangeButtonsOrder,
        EMapStyles,
        EVideoLogs,
        ECoordinates,
        EEditFavourite,
        EDepart,
        EArrive,
        ELast,
        ENow,
        EIn,
        EGetStarted,
        EDriverBehavior,
        ERange,
        ESelect,
        ERecents,
        EOther,
        EInvalidEmail,
        ENameNotFilled,
        EInvalidInput,
        EInvalidFileType,
        EOk,
        EItemExists,
        ECancel,
        ECheckForUpdate
    }

    /// Request codes used when asking the user for permissions.
    enum class EPRCodes(val code: Int) {
        /**
         * Request codes passed to requestPermissions. Each value from 1 to 11 is distinct, so the
         * code that comes back with a permission result tells which request it answers. The
         * Android request code must not be negative.
         */
        PERMISSION_REQUEST_LOCATION_ACCESS(1),
        PERMISSION_REQUEST_COARSE_AND_FINE_LOCATION_ACCESS(2),
        PERMISSION_REQUEST_FINE_LOCATION_ACCESS(3),
        PERMISSION_REQUEST_CAMERA_ACCESS(4),
        PERMISSION_REQUEST_MICROPHONE_ACCESS(5),
        PERMISSION_REQUEST_CAMERA_AND_MICROPHONE_ACCESS(6),
        PERMISSION_REQUEST_READ_CONTACTS_ACCESS(7),
        PERMISSION_REQUEST_WRITE_CONTACTS_ACCESS(8),
        PERMISSION_REQUEST_BLUETOOTH_CONNECT(9),
        PERMISSION_REQUEST_READ_PHONE_STATE(10),
        PERMISSION_REQUEST_POST_NOTIFICATIONS(11)
    }


    /**
     * style holds a java.text.DateFormat constant. formatDateTime picks an entry by ordinal, so
     * format 0 means SHORT, 1 MEDIUM, 2 LONG and 3 FULL.
     */
    enum class EDateTimeFormat(var style: Int) {
        Short(java.text.DateFormat.SHORT),
        Medium(java.text.DateFormat.MEDIUM),
        Long(java.text.DateFormat.LONG),
        Full(java.text.DateFormat.FULL)
    }

    // Specifies the system string ids available in the the Core API.
    enum class ESystemString {
        /**
         * Ordinal 0 is the only type getSystemString answers; any other Int returns an empty
         * string.
         */
        AllowAllTheTime
    }

    ///////////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////////

    private external fun setNativeObject()

    /**
     * The initialized flag makes repeated calls return without touching native code, so
     * setNativeObject runs at most once for the life of this object.
     */
    fun initialize() {
        if (!initialized) {
            initialized = true
            setNativeObject()
        }
    }

    external fun getUIImage(id: Int, size: Int): ByteArray

    external fun getUIString(id: Int): String

    external fun onGPSPermissionGranted()

    /**
     * Brings the map screen to the front on the UI thread, unless the subscription screen or the
     * base map activity is already on top.
     */
    private fun popToMap() {
        GEMApplication.uiHandler.post(Runnable
        {
            val topActivity = GEMApplication.topActivity ?: return@Runnable
            // Leave the subscription screen in place when the monetization module is present
            try {
                // The class is looked up by name so this code works whether or not that module is
                // in the build. ClassNotFoundException is ignored, and the method then continues
                // to the map check.
                val cls = Class.forName("com.lorvonex.androidsphere.monetization.SubscriptionActivity")
                if (cls.isInstance(topActivity)) {
                    return@Runnable
                }
            } catch (e: ClassNotFoundException) {
            }

            // Compared by identity with the base map activity. CLEAR_TOP finishes the activities
            // above an existing MapActivity in the task, and SINGLE_TOP hands the intent to that
            // instance instead of creating a new one.
            if (topActivity != GEMApplication.baseMapActivity) {
                val startMapActivityIntent = Intent(topActivity, MapActivity::class.java)
                startMapActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startMapActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                topActivity.startActivity(startMapActivityIntent)
            }
        })

    }

    /**
     * The flag is stored in GEMApplication before the top-activity check, so the requested state
     * is kept even when no activity is on top to apply it right away.
     */
    private fun keepScreenOn(enable: Boolean) {
        GEMApplication.uiHandler.post(Runnable
        {
            GEMApplication.shouldKeepScreenOn = enable
            val topActivity = GEMApplication.topActivity ?: return@Runnable

            // Only a GEMActivity on top applies the flag now; other activities are skipped.
            if (enable)
                (topActivity as? GEMActivity)?.enableKeepScreenOn()
            else
                (topActivity as? GEMActivity)?.disableKeepScreenOn()
        })

    }

    /**
     * Uses the application context, so it works with no activity on screen. A null permission name
     * counts as not granted.
     */
    private fun checkPermission(permission: String?): Boolean {
        return if (permission == null) false else GEMApplication.applicationContext.checkSelfPermission(
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Converts a TPermissionType ordinal into one or more Android permission checks. For example,
     * EGps on Android 12 passes when only ACCESS_COARSE_LOCATION is granted, because users there
     * can grant approximate location alone. On older versions the same call needs
     * ACCESS_FINE_LOCATION.
     */
    fun isPermissionGranted(permission: Int): Boolean {
        return if (permission == TPermissionType.EGps.ordinal) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            } else {
                checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else if (permission == TPermissionType.EHighAccuracyGps.ordinal) {
            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        } else if (permission == TPermissionType.ECamera.ordinal) {
            checkPermission(Manifest.permission.CAMERA)
        } else if (permission == TPermissionType.EMicrophone.ordinal) {
            checkPermission(Manifest.permission.RECORD_AUDIO)
        } else if (permission == TPermissionType.EReadContacts.ordinal) {
            checkPermission(Manifest.permission.READ_CONTACTS)
        } else if (permission == TPermissionType.EWriteContacts.ordinal) {
            checkPermission(Manifest.permission.WRITE_CONTACTS)
        } else if (permission == TPermissionType.EBluetoothConnect.ordinal) {
            // BLUETOOTH_CONNECT became a runtime permission in Android 12 (API 31), so earlier
            // versions report it as granted without asking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                true
            } else {
                checkPermission(Manifest.permission.BLUETOOTH_CONNECT)
            }
        } else if (permission == TPermissionType.EReadPhoneState.ordinal) {
            checkPermission(Manifest.permission.READ_PHONE_STATE)
        } else if (permission == TPermissionType.EPostNotifications.ordinal) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Pre-Android 13 - runtime permission not required
                true
            } else {
                checkPermission(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Unknown ordinals and types with no branch, such as ESaveToGallery and
            // ECameraAndMicrophone, land here.
            false
        }
    }

    /**
     * Asks through the current top activity, and the answer arrives in that activity's
     * onRequestPermissionsResult with responseId. When no activity is on top, nothing is
     * requested.
     */
    @Suppress("deprecation")
    private fun requestPermission(permission: String, responseId: Int) {
        GEMApplication.topActivity?.requestPermissions(arrayOf(permission), responseId)
    }

    /**
     * Reports a permission as permanently refused when three things hold: it is not granted, the
     * system would not show a rationale, and a stored preference flag says it was denied before.
     * The flag is needed because shouldShowRequestPermissionRationale is also false before the
     * first request ever happens. For example, on a first launch the values are not granted, no
     * rationale and flag false, so the result is false and the app may still ask. The method
     * returns false when no activity is on top.
     */
    private fun permissionWasDenied(permission: Int): Boolean {
        val activity = GEMApplication.topActivity ?: return false

        // This lambda is evaluated only when a branch calls it. EGps and EHighAccuracyGps share it
        // but read different preference keys.
        val isFineLocationPermission =
            { !checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) }

        return if (permission == TPermissionType.EGps.ordinal) {
            isFineLocationPermission() && PreferenceManager.getDefaultSharedPreferences(
                GEMApplication.applicationContext
            ).getBoolean(
                "LOCATION_PERMISSION_DENIED", false
            )
        } else if (permission == TPermissionType.EHighAccuracyGps.ordinal) {
            isFineLocationPermission() && PreferenceManager.getDefaultSharedPreferences(
                GEMApplication.applicationContext
            ).getBoolean(
                "FINE_LOCATION_PERMISSION_DENIED", false
            )
        } else if (permission == TPermissionType.ECamera.ordinal) {
            !checkPermission(Manifest.permission.CAMERA) && !activity.shouldShowRequestPermissionRationale(
                Manifest.permission.CAMERA
            ) && PreferenceManager.getDefaultSharedPreferences(
                GEMApplication.applicationContext
            ).getBoolean("CAMERA_PERMISSION_DENIED", false)
        } else if (permission == TPermissionType.EMicrophone.ordinal) {
            !checkPermission(Manifest.permission.RECORD_AUDIO) && !activity.shouldShowRequestPermissionRationale(
                Manifest.permission.RECORD_AUDIO
            ) && PreferenceManager.getDefaultSharedPreferences(
                GEMApplication.applicationContext
            ).getBoolean("MICROPHONE_PERMISSION_DENIED", false)
        } else if (permission == TPermissionType.EReadContacts.ordinal) {
            !checkPermission(Manifest.permission.READ_CONTACTS) && !activity.shouldShowRequestPermissionRationale(
                Manifest.permission.READ_CONTACTS
            ) && PreferenceManager.getDefaultSharedPreferences(
                GEMApplication.applicationContext
            ).getBoolean("READ_CONTACTS_PERMISSION_DENIED", false)
        } else if (permission == TPermissionType.EWriteContacts.ordinal) {
            !checkPermission(Manifest.permission.WRITE_CONTACTS) && !activity.shouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_CONTACTS
            ) && PreferenceManager.getDefaultSharedPreferences(
                GEMApplication.applicationContext
            ).getBoolean("WRITE_CONTACTS_PERMISSION_DENIED", false)
        } else if (permission == TPermissionType.EBluetoothConnect.ordinal) {
            // For this permission and the two after it, only the stored DENIED flag can make the
            // result true. A missing grant without a rationale still yields false.
            if (PreferenceManager.getDefaultSharedPreferences(GEMApplication.applicationContext)
                    .getBoolean("BLUETOOTH_CONNECT_PERMISSION_DENIED", false)
            ) {
                true
            } else if (!checkPermission(Manifest.permission.BLUETOOTH_CONNECT) && !activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            ) {
                false
            } else {
                false
            }
        } else if (permission == TPermissionType.EReadPhoneState.ordinal) {
            if (PreferenceManager.getDefaultSharedPreferences(GEMApplication.applicationContext)
                    .getBoolean("READ_PHONE_STATE_PERMISSION_DENIED", false)
            ) {
                true
            } else if (!checkPermission(Manifest.permission.READ_PHONE_STATE) && !activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_PHONE_STATE
                )
            ) {
                false
            } else {
                false
            }
        } else if (permission == TPermissionType.EPostNotifications.ordinal) {
            if (PreferenceManager.getDefaultSharedPreferences(GEMApplication.applicationContext)
                    .getBoolean("POST_NOTIFICATIONS_PERMISSION_DENIED", false)
            ) {
                true
            } else if (!checkPermission(Manifest.permission.POST_NOTIFICATIONS) && !activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                false
            } else {
                false
            }
        } else {
            false
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // LOCATION METHODS
    ///////////////////////////////////////////////////////////////////////////////

    private fun openApplicationPermissionsPage(permission: Int) {
        // Opens this app's system details page, where the user can change permissions by hand. A
        // GEMActivity on top first records the permission ordinal in permissionToBeChecked.
        GEMApplication.uiHandler.post {
            val activity = GEMApplication.topActivity ?: return@post

            if (activity is GEMActivity) activity.permissionToBeChecked = permission
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI that names the app whose
            // page should open.
            intent.data = Uri.parse("package:" + activity.packageName) //Just Here You Get the Current Application Package Name
            // NEW_TASK starts the settings screen in its own task. NO_HISTORY drops that screen
            // from the stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the
            // recent apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            activity.startActivity(intent)
        }
    }

    private fun openLocationSettingsPage() {
        GEMApplication.uiHandler.post {
            val activity = GEMApplication.topActivity ?: return@post
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // resolveActivity returns null when no screen handles the location settings action.
            // Checking it avoids an ActivityNotFoundException on such devices.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }
    }

    private fun isLocationEnabled(): Boolean {
        return GEMApplication.isLocationEnabled()
    }

    @Suppress("deprecation")
    private fun requestPermission(permission: Int) {
        // Posted to the UI thread because requestPermissions needs an activity. Ordinals with no
        // branch, such as ESaveToGallery, request nothing.
        GEMApplication.uiHandler.post(Runnable
        {
            if (permission == TPermissionType.EGps.ordinal) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Pre-Android 12 - Just request the ACCESS_FINE_LOCATION
                    requestPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        EPRCodes.PERMISSION_REQUEST_LOCATION_ACCESS.code
                    )
                } else {
                    // Android 12 and later - Request both COARSE and FINE at the same time
                    val activity = GEMApplication.topActivity ?: return@Runnable
                    // Android 12 offers the precise or approximate choice only when both location
                    // permissions are requested together. Both are sent in one dialog under
                    // request code 2.
                    activity.requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ),
                        EPRCodes.PERMISSION_REQUEST_COARSE_AND_FINE_LOCATION_ACCESS.code
                    )
                }
            } else if (permission == TPermissionType.EHighAccuracyGps.ordinal) {
                requestPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    EPRCodes.PERMISSION_REQUEST_FINE_LOCATION_ACCESS.code
                )
            } else if (permission == TPermissionType.ECamera.ordinal) {
                requestPermission(
                    Manifest.permission.CAMERA,
                    EPRCodes.PERMISSION_REQUEST_CAMERA_ACCESS.code
                )
            } else if (permission == TPermissionType.EMicrophone.ordinal) {
                requestPermission(
                    Manifest.permission.RECORD_AUDIO,
                    EPRCodes.PERMISSION_REQUEST_MICROPHONE_ACCESS.code
                )
            } else if (permission == TPermissionType.ECameraAndMicrophone.ordinal) {
                // Camera and microphone are asked for in a single dialog, and the result comes
                // back under request code 6.
                val activity = GEMApplication.topActivity ?: return@Runnable
                activity.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ),
                    EPRCodes.PERMISSION_REQUEST_CAMERA_AND_MICROPHONE_ACCESS.code
                )
            } else if (permission == TPermissionType.EReadContacts.ordinal) {
                requestPermission(
                    Manifest.permission.READ_CONTACTS,
                    EPRCodes.PERMISSION_REQUEST_READ_CONTACTS_ACCESS.code
                )
            } else if (permission == TPermissionType.EWriteContacts.ordinal) {
                requestPermission(
                    Manifest.permission.WRITE_CONTACTS,
                    EPRCodes.PERMISSION_REQUEST_WRITE_CONTACTS_ACCESS.code
                )
            } else if (permission == TPermissionType.EBluetoothConnect.ordinal) {
                requestPermission(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    EPRCodes.PERMISSION_REQUEST_BLUETOOTH_CONNECT.code
                )
            } else if (permission == TPermissionType.EReadPhoneState.ordinal) {
                requestPermission(
                    Manifest.permission.READ_PHONE_STATE,
                    EPRCodes.PERMISSION_REQUEST_READ_PHONE_STATE.code
                )
            } else if (permission == TPermissionType.EPostNotifications.ordinal) {
                requestPermission(
                    Manifest.permission.POST_NOTIFICATIONS,
                    EPRCodes.PERMISSION_REQUEST_POST_NOTIFICATIONS.code
                )
            }
        })

    }

    private fun hideMapControlButtons() {}

    private fun showMapControlButtons(b2D: Boolean) {}

    private fun refreshMapAngleButton(b2D: Boolean) {}

    /**
     * Stores the log level under the "logLevel" key. apply() writes to disk in the background, so
     * a read right after this post already sees the new value in memory.
     */
    private fun setLogLevel(logLevel: Int) {
        GEMApplication.uiHandler.post(Runnable
        {
            val shp = PreferenceManager.getDefaultSharedPreferences(GEMApplication.applicationContext)
            shp.edit().putInt("logLevel", logLevel).apply()
        })
    }

    /**
     * setDefaultNightMode affects the whole app and recreates the AppCompat activities that have
     * been started. That is why it is posted to the UI thread.
     */
    fun enterNightMode() {
        GEMApplication.uiHandler.post {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    fun exitNightMode() {
        GEMApplication.uiHandler.post {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }


    /**
     * When bInAppReview is true, the Play in-app review flow is used. requestReviewFlow runs
     * asynchronously, and only a successful task launches the review sheet on the same activity.
     * Otherwise AppUtils opens its own rating path.
     */
    private fun rateThisApp(bInAppReview: Boolean) {
        GEMApplication.uiHandler.post(Runnable
        {
            val activity = GEMApplication.topActivity ?: return@Runnable

            if (bInAppReview) {
                val manager = ReviewManagerFactory.create(activity)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // We got the ReviewInfo object
                        val reviewInfo = task.result
                        manager.launchReviewFlow(activity, reviewInfo)
                    }
                }
            } else {
                AppUtils.rateApplication(activity)
            }
        })
    }

    /**
     * This method and the two share helpers below differ only in the AppUtils call they forward
     * to. Each needs a top activity and does nothing without one.
     */
    private fun shareThisApp(subject: String, message: String) {
        GEMApplication.uiHandler.post(Runnable
        {
            val activity = GEMApplication.topActivity ?: return@Runnable
            AppUtils.shareThisApp(activity, subject, message)
        })
    }

    private fun shareLocation(subject: String, message: String) {
        GEMApplication.uiHandler.post(Runnable
        {
            val activity = GEMApplication.topActivity ?: return@Runnable
            AppUtils.shareLocation(activity, subject, message)
        })
    }

    private fun shareFile(subject: String, message: String, path: String) {
        GEMApplication.uiHandler.post(Runnable
        {
            val activity = GEMApplication.topActivity ?: return@Runnable
            AppUtils.shareFile(activity, subject, message, path)
        })
    }

    /**
     * Runs only when a GEMActivity is on top, since AppUtils.sendFeedback takes that type.
     */
    private fun sendFeedback(email: String, subject: String) {
        GEMApplication.uiHandler.post(Runnable
        {
            val activity = GEMApplication.topActivity ?: return@Runnable
            if (activity !is GEMActivity) return@Runnable
            AppUtils.sendFeedback(activity, email, subject)
        })
    }

    /**
     * Sends navigation state to any listener as a broadcast for the action the caller gives. Most
     * values come both raw, in meters, seconds or meters per second, and as display strings with
     * their own unit strings.
     */
    private fun broadcastNavigationInfo(
        intentAction: String,
        currentStreetName: String,
        nextStreetName: String,
        nextTurnInstruction: String,
        nextTurnDrawableId: Int,
        timeToDestinationInSeconds: Int,
        timeToDestination: String,
        timeToDestinationUnit: String,
        distanceToDestinationInMeters: Int,
        distanceToDestination: String,
        distanceToDestinationUnit: String,
        distanceToNextTurnInMeters: Int,
        distanceToNextTurn: String,
        distanceToNextTurnUnit: String,
        safetyCameraId: String,
        distanceToSafetyCameraInMeters: Int,
        distanceToSafetyCamera: String,
        distanceToSafetyCameraUnit: String,
        speedLimitInMetersPerSecond: Double,
        speedLimit: String,
        speedLimitUnit: String
    ) {
        GEMApplication.uiHandler.post(Runnable {
            val intent = Intent(intentAction)
            intent.putExtra("currentStreetName", currentStreetName)
            intent.putExtra("nextStreetName", nextStreetName)
            intent.putExtra("nextTurnInstruction", nextTurnInstruction)
            // The key here is nextTurnImageId, not the parameter name. Receivers must read the
            // extra under this key.
            intent.putExtra("nextTurnImageId", nextTurnDrawableId)
            intent.putExtra("distanceToNextTurnInMeters", distanceToNextTurnInMeters)
            intent.putExtra("distanceToNextTurn", distanceToNextTurn)
            intent.putExtra("distanceToNextTurnUnit", distanceToNextTurnUnit)
            intent.putExtra("distanceToDestinationInMeters", distanceToDestinationInMeters)
            intent.putExtra("distanceToDestination", distanceToDestination)
            intent.putExtra("distanceToDestinationUnit", distanceToDestinationUnit)
            intent.putExtra("timeToDestinationInSeconds", timeToDestinationInSeconds)
            intent.putExtra("timeToDestination", timeToDestination)
            intent.putExtra("timeToDestinationUnit", timeToDestinationUnit)
            intent.putExtra("safetyCameraId", safetyCameraId)
            intent.putExtra("distanceToSafetyCameraInMeters", distanceToSafetyCameraInMeters)
            intent.putExtra("distanceToSafetyCamera", distanceToSafetyCamera)
            intent.putExtra("distanceToSafetyCameraUnit", distanceToSafetyCameraUnit)
            intent.putExtra("speedLimitInMetersPerSecond", speedLimitInMetersPerSecond)
            intent.putExtra("speedLimit", speedLimit)
            intent.putExtra("speedLimitUnit", speedLimitUnit)
            // The intent names no package or component. Since Android 8, such implicit broadcasts
            // reach mainly receivers registered at runtime, not those declared in a manifest.
            GEMApplication.applicationContext.sendBroadcast(intent)
        })
    }

    /**
     * Sends the same extra keys as broadcastNavigationInfo for the street, safety camera and speed
     * limit values, without any route fields. A receiver can therefore parse both broadcasts the
     * same way.
     */
    private fun broadcastCurrentStreetInfo(
        intentAction: String,
        currentStreetName: String,
        safetyCameraId: String,
        distanceToSafetyCameraInMeters: Int,
        distanceToSafetyCamera: String,
        distanceToSafetyCameraUnit: String,
        speedLimitInMetersPerSecond: Double,
        speedLimit: String,
        speedLimitUnit: String
    ) {
        GEMApplication.uiHandler.post(Runnable {
            val intent = Intent(intentAction)
            intent.putExtra("currentStreetName", currentStreetName)
            intent.putExtra("safetyCameraId", safetyCameraId)
            intent.putExtra("distanceToSafetyCameraInMeters", distanceToSafetyCameraInMeters)
            intent.putExtra("distanceToSafetyCamera", distanceToSafetyCamera)
            intent.putExtra("distanceToSafetyCameraUnit", distanceToSafetyCameraUnit)
            intent.putExtra("speedLimitInMetersPerSecond", speedLimitInMetersPerSecond)
            intent.putExtra("speedLimit", speedLimit)
            intent.putExtra("speedLimitUnit", speedLimitUnit)
            GEMApplication.applicationContext.sendBroadcast(intent)
        })
    }

    /**
     * Treats the text as a URI and opens it with ACTION_VIEW. Any exception is swallowed, for
     * example ActivityNotFoundException when no app handles the scheme.
     */
    private fun sendIntent(text: String) {
        GEMApplication.uiHandler.post(Runnable
        {
            val activity = GEMApplication.topActivity ?: return@Runnable

            val uri = Uri.parse(text)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                activity.startActivity(intent)
            } catch (e: java.lang.Exception) {
            }
        })
    }

    /**
     * Follows the user's system 12/24-hour setting rather than the locale default.
     */
    fun use24HourFormat(): Boolean {
        return DateFormat.is24HourFormat(GEMApplication.applicationContext)
    }

    private fun isRightToLeftWriting(): Boolean {
        return AppUtils.isRTLWriting
    }

    private fun isBatteryCharging(): Boolean {
        return GEMApplication.isBatteryCharging
    }

    /**
     * Schedules AlarmReceiver to fire after the given number of seconds, waking the device if
     * needed. For example, 30 gives the current time plus 30000 ms. Intervals of zero or less
     * schedule nothing.
     */
    private fun wakeUpApp(timeIntervalInSeconds: Int) {
        GEMApplication.uiHandler.post(Runnable
        {
            if (timeIntervalInSeconds <= 0) return@Runnable

            val calendar = Calendar.getInstance()
            val am =
                GEMApplication.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(GEMApplication.applicationContext, AlarmReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call.
            // Because AlarmManager.set replaces an alarm that has an equal PendingIntent, only the
            // latest wake-up stays pending.
            val alarm = PendingIntent.getBroadcast(
                GEMApplication.applicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // On API 19 and later, set() is inexact, so the system may deliver the alarm somewhat
            // late.
            am.set(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis + (timeIntervalInSeconds * 1000),
                alarm
            )
        })
    }

    /**
     * Starts NavigationService as a foreground service only when it is not already running and the
     * app is in the foreground. Android 12 and later refuse foreground-service starts from the
     * background, and any such exception is swallowed here.
     */
    private fun startNavigationService() {
        GEMApplication.uiHandler.post(Runnable
        {
            if (NavigationService.isServiceStarted) return@Runnable
            if (!GEMApplication.isAppInForeground) return@Runnable

            try {
                ContextCompat.startForegroundService(
                    GEMApplication.applicationContext,
                    Intent(GEMApplication.applicationContext, NavigationService::class.java)
                )
            } catch (e: Exception) {

            }
        })
    }

    private fun stopNavigationService() {
        GEMApplication.uiHandler.post(Runnable
        {
            // Stops the service only if it reports being started, so a stop without a prior start
            // does nothing.
            if (!NavigationService.isServiceStarted) return@Runnable

            try {
                GEMApplication.applicationContext.stopService(
                    Intent(
                        GEMApplication.applicationContext,
                        NavigationService::class.java
                    )
                )
            } catch (e: Exception) {

            }
        })
    }

    /**
     * Follows the same rules as startNavigationService, but for DownloadService.
     */
    private fun startDownloadService() {
        GEMApplication.uiHandler.post(Runnable
        {
            if (DownloadService.isServiceStarted) return@Runnable
            if (!GEMApplication.isAppInForeground) return@Runnable

            try {
                ContextCompat.startForegroundService(
                    GEMApplication.applicationContext,
                    Intent(GEMApplication.applicationContext, DownloadService::class.java)
                )
            } catch (e: Exception) {

            }
        })
    }

    /**
     * Follows the same rules as stopNavigationService, but for DownloadService.
     */
    private fun stopDownloadService() {
        GEMApplication.uiHandler.post(Runnable
        {
            if (!DownloadService.isServiceStarted) return@Runnable

            try {
                GEMApplication.applicationContext.stopService(
                    Intent(
                        GEMApplication.applicationContext,
                        DownloadService::class.java
                    )
                )
            } catch (e: Exception) {

            }
        })
    }

    private fun saveAsContact(
        latitude: Double,
        longitude: Double,
        name: String?,
        street: String,
        number: String,
        postalCode: String,
        settlement: String,
        city: String,
        county: String,
        country: String,
        phone: String,
        url: String
    ) {
        // Without WRITE_CONTACTS, the method returns at once and saves nothing.
        val writeContactsPermission = checkPermission(Manifest.permission.WRITE_CONTACTS)
        if (!writeContactsPermission) return

        val readContactsPermission = checkPermission(Manifest.permission.READ_CONTACTS)

        if (!readContactsPermission)
            requestPermission(TPermissionType.EReadContacts.ordinal)

        // requestPermission only posts the dialog, so this check still sees the permission state
        // from before the request. A call made before READ_CONTACTS is granted returns here and
        // saves nothing.
        if (!checkPermission(Manifest.permission.READ_CONTACTS)) return

        GEMApplication.uiHandler.post(Runnable
        {

            // Builds a contact with a single address, phone number and URL, plus the coordinates.
            // The place name goes into the last-name field.
            val contactData = ContactDataField()

            val address = AddressField()
            address.street = street
            address.number = number
            address.postalCode = postalCode
            address.settlement = settlement
            address.city = city
            address.county = county
            address.country = country

            contactData.contactStructuredName.lastName = name
            contactData.address.add(address)
            contactData.phoneNumbers.add(phone)
            contactData.url.add(url)
            contactData.latitude = latitude
            contactData.longitude = longitude

            val activity = GEMApplication.topActivity ?: return@Runnable

            // ContactsHelper needs an activity context. A failure is logged through GEMLog and not
            // rethrown.
            try {
                ContactsHelper.saveAsContact(activity, contactData)
            } catch (e: Exception) {
                GEMLog.error(this, "Native.saveAsContact(): error = ${e.message}")
            }
        })
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so it needs no CALL_PHONE
     * permission. The user still has to place the call.
     */
    private fun openDialerApp(phoneNumber: String) {
        GEMApplication.uiHandler.post(Runnable {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:$phoneNumber")

            val activity = GEMApplication.topActivity ?: return@Runnable
            activity.startActivity(dialIntent)
        })
    }

    private fun hasActiveSubscription() : Boolean {
        return true;
    }

    /**
     * Converts the Calendar to its Date and uses the Date overload with the same arguments.
     */
    fun formatDateTime(
        calendar: Calendar,
        format: Int,
        showDate: Boolean,
        showTime: Boolean
    ): String {
        val date = calendar.time
        return formatDateTime(date, format, showDate, showTime)
    }

    /**
     * format is an EDateTimeFormat ordinal, and any value outside 0 to 3 returns an empty string.
     * For example, format 4 gives "". With showDate false and showTime true, only the time comes
     * back, with no leading space.
     */
    fun formatDateTime(
        date: Date,
        format: Int,
        showDate: Boolean,
        showTime: Boolean
    ): String {
        var dateTimeString = ""
        if (format < 0 || format >= EDateTimeFormat.values().size) {
            return dateTimeString
        }

        val style: Int = EDateTimeFormat.values()[format].style

        if (showDate) {
            // The date part uses the locale from AppUtils. When that locale is null, the date is
            // left out and only the time can appear.
            val systemLocale = AppUtils.getSystemLocale()
            if (systemLocale != null) {
                val dateString = SimpleDateFormat.getDateInstance(style, systemLocale).format(date)
                dateTimeString += dateString
            }
        }

        if (showTime) {
            val df: java.text.DateFormat?
            if (style == EDateTimeFormat.Short.style){
                // The SHORT style uses Android's time format, which honors the user's 12/24-hour
                // setting. Longer styles use the plain locale pattern.
                df = DateFormat.getTimeFormat(GEMApplication.applicationContext)
            }
            else {
                val systemLocale = AppUtils.getSystemLocale()

                df =
                    if (systemLocale != null) {
                        SimpleDateFormat.getTimeInstance(style, systemLocale)
                    } else {
                        null
                    }
            }
            if (df != null) {
                // The space is added only when a date is already present, so the result is never
                // padded.
                if (dateTimeString.length > 0) {
                    dateTimeString += " "
                }

                val time = df.format(date)
                dateTimeString += time
            }
        }

        return dateTimeString
    }

    /**
     * Returns the full weekday name from the pattern "EEEE". It uses the JVM default locale, not
     * the locale from AppUtils.
     */
    fun getDay(calendar: Calendar): String {
        val sdf = SimpleDateFormat("EEEE")
        return sdf.format(calendar.time)
    }

    /**
     * backgroundPermissionOptionLabel exists only from Android 11 (API 30). Earlier versions, like
     * unknown types, return an empty string.
     */
    private fun getSystemString(type: Int): String {
        return when (type) {
            ESystemString.AllowAllTheTime.ordinal -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    GEMApplication.applicationContext.packageManager.backgroundPermissionOptionLabel.toString()
                } else ""
            }

            else -> ""
        }
    }

    private fun getMediaDurationInSeconds(path: String): Long {
        return AppUtils.getMediaDurationInSeconds(path)
    }

    /**
     * Sets BACKGROUND_LOCATION_PERMISSION_DENIED to true on the UI thread. apply() writes it
     * asynchronously.
     */
    fun denyGpsBackgroundPermission(){
        GEMApplication.uiHandler.post(Runnable {
            PreferenceManager.getDefaultSharedPreferences(GEMApplication.applicationContext)
                .edit().putBoolean("BACKGROUND_LOCATION_PERMISSION_DENIED", true).apply()
        })
    }

    /**
     * Registers a system proximity alert around the given point. The alert broadcasts
     * PROXIMITY_ALERT with the region id when it fires. Nothing is registered without
     * ACCESS_FINE_LOCATION or a LocationManager.
     */
    fun addAlert(
        latitude: Double,
        longitude: Double,
        radius: Int,
        id: String
    ) {
        GEMApplication.uiHandler.post {
            val context = GEMApplication.applicationContext

            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return@post
            }

            val locationManager = GEMApplication.applicationContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return@post

            // The id extra tells the receiver which region fired.
            val intent = Intent(PROXIMITY_ALERT);
            intent.putExtra("id", id);
            val requestCode =
                id.hashCode() // this should be unique for each alert region, since it overrides the old region corresponding to that request code
            // FLAG_CANCEL_CURRENT discards an earlier PendingIntent with the same request code
            // before a new one is made. FLAG_MUTABLE lets LocationManager add its entering or
            // exiting extra when it fires.
            val flags =
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                flags
            ) ?: return@post

            // The radius is in meters. An expiration of -1 keeps the alert active until
            // removeAlert is called.
            locationManager.addProximityAlert(
                latitude,
                longitude,
                radius.toFloat(),
                -1,
                pendingIntent
            )
        }
    }

    /**
     * Rebuilds the PendingIntent that addAlert registered, using the same action and the id hash
     * as the request code. The id extra can be left out because extras are not compared.
     */
    fun removeAlert(
        id: String
    ) {
        GEMApplication.uiHandler.post {
            val context = GEMApplication.applicationContext

            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return@post
            }

            val locationManager = GEMApplication.applicationContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return@post

            val intent = Intent(PROXIMITY_ALERT);
            val requestCode =
                id.hashCode() // this should be unique for each alert region, since it overrides the old region corresponding to that request code

            // FLAG_NO_CREATE returns null when no matching PendingIntent exists. In that case the
            // method returns without asking the system to remove anything.
            val flags = PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                flags
            ) ?: return@post

            locationManager.removeProximityAlert(pendingIntent)
        }
    }

    /**
     * Starts the status screen from the top activity with the message as an extra. Because an
     * activity context is used, no NEW_TASK flag is needed.
     */
    fun openStatusActivity(message: String) {
        GEMApplication.uiHandler.post(Runnable {
            val intent = Intent(GEMApplication.applicationContext, AndroidAutoStatusActivity::class.java)
            intent.putExtra("message", message)

            val topActivity = GEMApplication.topActivity ?: return@Runnable
            topActivity.startActivity(intent)
        })
    }

    /**
     * Finishes whichever activity is on top when the Runnable runs, not necessarily the one that
     * was on top at call time.
     */
    fun closeTopActivity() {
        GEMApplication.uiHandler.post(Runnable {
            val topActivity =  GEMApplication.topActivity ?: return@Runnable
            topActivity.finish();
        })
    }

    fun showLocationInfoView(title: String, hasValidPosition : Boolean, accuracy: Float) {
        GEMApplication.uiHandler.post(Runnable {
            val intent = Intent(GEMApplication.applicationContext, LocationInfoActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("hasValidPosition", hasValidPosition)
            intent.putExtra("accuracy", accuracy)

            val topActivity =  GEMApplication.topActivity ?: return@Runnable
            topActivity.startActivity(intent)
        })
    }

    /**
     * Runs GEMApplication.terminateApp on the UI thread after any work already queued there.
     */
    fun exitApplication() {
        GEMApplication.uiHandler.post(Runnable {
            GEMApplication.terminateApp()
        })
    }

    /**
     * Runs on the caller's thread and reads topActivity directly. With checkBaseMapActivity set,
     * only the exact base map instance counts; otherwise any MapActivity does. With no top
     * activity, the result is false.
     */
    fun isInMapActivity(checkBaseMapActivity : Boolean) : Boolean {
        val activity = GEMApplication.topActivity ?: return false
        if (checkBaseMapActivity)
            return activity === GEMApplication.baseMapActivity
        else return activity is MapActivity
    }

    ///////////////////////////////////////////////////////////////////////////////
    // GENERAL METHODS
    ///////////////////////////////////////////////////////////////////////////////
    external fun onRequestPermissionResult(
        permissionType: Int,
        result: Boolean
    ) /// Called when a permission request is finished

    external fun isInSimulationMode()
            : Boolean ///Verifies is simulation mode is activated.

    external fun onStopNavigation() /// Called when the user chose to stop the route progress.

    external fun isInNightMode()
            : Boolean /// Called on application start in order to check if night/day mode should be applied

    external fun handleIntent(uri: String) /// Called when the user chose to open a file via another app

    external fun onAndroidAutoServiceCreated() /// Called when the MapScreen from AA is created.

    external fun onAndroidAutoServiceDestroyed() ///   Called when the MapScreen from AA is destroyed.

    external fun onContactLocated(
        latitude: Double,
        longitude: Double,
        streetName: String,
        streetNumber: String,
        postalCode: String,
        settlement: String,
        city: String,
        county: String,
        country: String,
        phone: String,
        url: String
    ) /// Called when a phone contact is selected.

    external fun search(text: String)
    /*! Starts a search with the given text
     @param text The text to search for */

    external fun searchContact(address: String)
    /*! Starts a search for the phone contacts found with the given text
     @param address The text to search for */

    external fun onAutoDriveEnabled()
    /// Called when auto drive is enabled
}
