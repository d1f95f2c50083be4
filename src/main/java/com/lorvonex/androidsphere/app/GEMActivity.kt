/*
 * Base activity for the app's screens. In onCreate it applies the theme, the keep-screen-on and
 * full-screen settings from GEMApplication, and the open transition. It ends the process when
 * GEMSdk is not initialized, except in MapActivity and IntentsActivity. It moves focus with the
 * D-pad, Enter and Back keys through focusNavMap, a table that maps each view to the next view for
 * each key; subclasses fill it in defineFocusMap, which runs from onPostCreate. It saves
 * permission outcomes as denial flags in the default shared preferences and reports them to
 * Native. It also runs queued runnables once the activity has resumed.
 */
package com.lorvonex.androidsphere.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.intents.IntentsActivity
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sound.session.SoundSession
import kotlin.system.exitProcess

open class GEMActivity : AppCompatActivity() {
    /**
     * The list comes from AppUtils, keyed by this class's canonical name. Tasks left over by a
     * destroyed instance of the same class are therefore picked up by the next instance.
     * onPostResume drains the list, and onDestroy hands back any tasks that have not run.
     */
    private var activityReadyTasksList =
        AppUtils.getActivityReadyTasks(javaClass.canonicalName)

    /**
     * UNDEFINED is not a direction; it is the slot for Back-key targets.
     */
    enum class EFocusKEY {
        UNDEFINED,
        Key_ENTER, Key_UP, Key_RIGHT, Key_DOWN, Key_LEFT
    }

    /**
     * For each key, maps a focused view to the view that gets focus next; a missing entry or a
     * null value means no move. All six keys get an empty map up front, so lookups always find a
     * map. Example: if focusNavMap[Key_DOWN][a] = b, pressing DPAD_DOWN while a is focused moves
     * focus to b.
     */
    var focusNavMap: HashMap<EFocusKEY, HashMap<View, View?>> = hashMapOf(
        Pair(EFocusKEY.Key_UP, HashMap()),
        Pair(EFocusKEY.Key_DOWN, HashMap()),
        Pair(EFocusKEY.Key_LEFT, HashMap()),
        Pair(EFocusKEY.Key_RIGHT, HashMap()),
        Pair(EFocusKEY.Key_ENTER, HashMap()),
        Pair(EFocusKEY.UNDEFINED, HashMap())
    )
    /**
     * Holds the style id applied in onCreate.
     */
    private var currentTheme = 0
    private var downX = 0
    /**
     * Read before super.onCreate, so a subclass must set it before onCreate runs, for example in
     * its initializer.
     */
    var isDialogActivity = false
    var isNightThemeOn = false
    /**
     * Ordinal of a Native.TPermissionType to re-check on the next onResume; -1 means nothing is
     * pending, and onResume resets it to -1 after reporting.
     */
    var permissionToBeChecked = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        isNightThemeOn = AppUtils.isNightThemeOn()

        // setTheme is called before super.onCreate so the chosen style is in place before any view
        // is inflated.
        currentTheme = if (isDialogActivity) {
            setTheme(R.style.Theme_GEM_Dialog)
            R.style.Theme_GEM_Dialog
        } else {
            setTheme(R.style.Theme_GEM)
            R.style.Theme_GEM
        }

        super.onCreate(savedInstanceState)

        // The flag is added when the setting is on; otherwise it is cleared if the window already
        // has it.
        if (GEMApplication.shouldKeepScreenOn) {
            enableKeepScreenOn()
        } else if (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0) {
            if (!GEMApplication.shouldKeepScreenOn) {
                disableKeepScreenOn()
            }
        }

        if (GEMApplication.runInFullScreenMode) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // This flag is one-shot and shared by all instances: the next activity created uses the
        // slide-in-from-bottom animation, then clears the flag so later activities use the default
        // one.
        if (isBottomToTopAnimation) {
            overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom)
            isBottomToTopAnimation = false
        } else {
            overridePendingTransition(R.anim.activity_open_enter_custom, R.anim.activity_close_exit_custom)
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Without an initialized SDK, every other screen finishes and ends the whole process at
        // once.
        if (this !is MapActivity && this !is IntentsActivity && !GEMSdk.isInitialized()) {
            finish()
            exitProcess(0)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        setToolbarColor()
        defineFocusMap()
    }

    override fun onResume() {
        // The flag is synced again on every resume, so a change to
        // GEMApplication.shouldKeepScreenOn takes effect when the user returns to this screen.
        if (GEMApplication.shouldKeepScreenOn && window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0) {
            enableKeepScreenOn()
        } else if (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0) {
            if (!GEMApplication.shouldKeepScreenOn) {
                disableKeepScreenOn()
            }
        }

        // onDestroy clears this reference only if it still points to this instance.
        GEMApplication.topActivity = this as AppCompatActivity?

        // Report the current state of a pending permission check to the engine.
        if (permissionToBeChecked >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // -1 equals PackageManager.PERMISSION_DENIED. A permission type not listed below keeps
            // -1 and is reported as not granted.
            var result = -1
            if (permissionToBeChecked == Native.TPermissionType.EGps.ordinal) {
                result = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                // From Android S, coarse location alone counts as granted for EGps. Example: fine
                // location returns -1 and coarse returns 0, so result becomes 0,
                // onGPSPermissionGranted runs, and Native gets true.
                if (result != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    result = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                }
                if (result == 0) {
                    // Uses the same lock that onRequestPermissionsResult holds around this call.
                    synchronized(AppUtils.lock) {
                        Native.onGPSPermissionGranted()
                    }
                }
            } else if (permissionToBeChecked == Native.TPermissionType.EHighAccuracyGps.ordinal) {
                result = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
            } else if (permissionToBeChecked == Native.TPermissionType.ECamera.ordinal) {
                result = checkSelfPermission("android.permission.CAMERA")
            } else if (permissionToBeChecked == Native.TPermissionType.EMicrophone.ordinal) {
                result = checkSelfPermission("android.permission.RECORD_AUDIO")
            } else if (permissionToBeChecked == Native.TPermissionType.EReadContacts.ordinal) {
                result = checkSelfPermission("android.permission.READ_CONTACTS")
            } else if (permissionToBeChecked == Native.TPermissionType.EWriteContacts.ordinal) {
                result = checkSelfPermission("android.permission.WRITE_CONTACTS")
            } else if (permissionToBeChecked == Native.TPermissionType.EBluetoothConnect.ordinal) {
                result = checkSelfPermission("android.permission.BLUETOOTH_CONNECT")
            } else if (permissionToBeChecked == Native.TPermissionType.EReadPhoneState.ordinal) {
                result = checkSelfPermission("android.permission.READ_PHONE_STATE")
            } else if (permissionToBeChecked == Native.TPermissionType.EPostNotifications.ordinal) {
                result = checkSelfPermission("android.permission.POST_NOTIFICATIONS")
            }

            // Called directly on the calling thread, while onRequestPermissionsResult wraps the
            // same report in GEMSdkCall.execute.
            Native.onRequestPermissionResult(
                permissionToBeChecked,
                result == PackageManager.PERMISSION_GRANTED
            )
            permissionToBeChecked = -1
        }

        super.onResume()
    }

    override fun onPostResume() {
        // Clearing after the loop makes each task run once. A task added after this point waits
        // for the next onPostResume.
        for (runnable in activityReadyTasksList) runnable.run()
        activityReadyTasksList.clear()
        super.onPostResume()
    }

    override fun onDestroy() {
        // The identity check avoids clearing a newer activity that has already become topActivity.
        if (GEMApplication.topActivity === this) GEMApplication.topActivity = null
        // Tasks that never ran are stored under this class's name, so the next instance picks them
        // up through its field initializer.
        if (activityReadyTasksList.isNotEmpty()) {
            AppUtils.addActivityReadyTasks(javaClass.canonicalName, activityReadyTasksList)
        }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun finish() {
        // 0 means no enter animation for the screen being revealed; only the custom exit animation
        // plays.
        overridePendingTransition(0, R.anim.activity_close_exit_custom)
        super.finish()
    }

    /**
     * Returns true when focus moved through focusNavMap; otherwise the key goes to the default
     * handling in super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // when a tab is focused, move to the view mapped for the whole tab layout
                if (currentFocus?.parentForAccessibility is TabLayout)
                    // If the TabLayout itself has no UP entry, the lookup falls back to the
                    // focused view's own entry.
                    focusNavMap[EFocusKEY.Key_UP]?.get(currentFocus?.parentForAccessibility as View)
                        ?.let { it.requestFocus(); true }
                        ?: requestFocusOnNextView(EFocusKEY.Key_UP)
                else requestFocusOnNextView(EFocusKEY.Key_UP)
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                requestFocusOnNextView(EFocusKEY.Key_DOWN)
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                requestFocusOnNextView(EFocusKEY.Key_LEFT)
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                requestFocusOnNextView(EFocusKEY.Key_RIGHT)
            }

            KeyEvent.KEYCODE_ENTER -> {
                requestFocusOnNextView(EFocusKEY.Key_ENTER)
            }

            KeyEvent.KEYCODE_BACK -> {
                // Back targets are looked up in the UNDEFINED map. Inside a RecyclerView the key
                // is the RecyclerView itself, inside a MaterialCardView it is the focused view,
                // and everywhere else the key goes to super.
                when (currentFocus?.parentForAccessibility) {
                    is RecyclerView -> focusNavMap[EFocusKEY.UNDEFINED]?.get(currentFocus?.parentForAccessibility as View)
                        ?.let { it.requestFocus(); true }
                        ?: super.onKeyDown(keyCode, event)

                    is MaterialCardView -> {
                        requestFocusOnNextView(EFocusKEY.UNDEFINED)
                    }

                    else -> {
                        super.onKeyDown(keyCode, event)
                    }
                }

            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The extension and the member overload below would both compile to
     * setCustomKeyListenerToView(View) on the JVM; the explicit name keeps the two signatures
     * apart.
     */
    @JvmName("setCustomKeyListenerToReceiver")
    fun View.setCustomKeyListenerToView() = setCustomKeyListenerToView(this)

    @SuppressLint("ClickableViewAccessibility")
    fun setCustomKeyListenerToView(view: View) {
        // Returning true consumes the key at the view, so the activity's onKeyDown does not see
        // it.
        view.setOnKeyListener { v, key, event ->
            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener false
            }

            when (key) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    return@setOnKeyListener requestFocusOnNextView(EFocusKEY.Key_UP)
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    return@setOnKeyListener requestFocusOnNextView(EFocusKEY.Key_DOWN)
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // an edit text only hands the focus on when the cursor is at its first character
                    return@setOnKeyListener if (v is EditText) {
                        if (v.selectionStart == 0) {
                            requestFocusOnNextView(EFocusKEY.Key_LEFT)
                        } else {
                            false
                        }
                    } else {
                        // Views that are not EditText leave left and right to the default
                        // handling.
                        false
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // an edit text only hands the focus on when the cursor is after its last character
                    return@setOnKeyListener if (v is EditText) {
                        if (v.selectionStart == v.length()) {
                            requestFocusOnNextView(EFocusKEY.Key_RIGHT)
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }

                KeyEvent.KEYCODE_ENTER -> {
                    return@setOnKeyListener requestFocusOnNextView(EFocusKEY.Key_ENTER)
                }

                KeyEvent.KEYCODE_BACK -> {
                    // Unlike onKeyDown, Back here is looked up by the focused view itself, not by
                    // its accessibility parent.
                    return@setOnKeyListener focusNavMap[EFocusKEY.UNDEFINED]?.get(currentFocus)
                        ?.let { it.requestFocus(); true }
                        ?: false
                }
            }

            return@setOnKeyListener false
        }
    }

    /**
     * Follows the chain for the key, skipping views that are not VISIBLE. Example: with A→B and
     * B→C, where B is GONE, focus goes from A to C. Returns true when a target was found; the
     * result of requestFocus is not checked.
     */
    protected fun requestFocusOnNextView(focusKey: EFocusKEY): Boolean {
        var nextView = focusNavMap[focusKey]?.get(currentFocus)
        while (nextView != null && nextView.visibility != View.VISIBLE)
            nextView = focusNavMap[focusKey]?.get(nextView)
        nextView?.requestFocus()
        return nextView != null
    }

    /**
     * Empty here. Subclasses fill focusNavMap; it runs from onPostCreate, after the content views
     * exist.
     */
    open fun defineFocusMap() {
    }

    open fun setToolbarColor() {
        // Does nothing when there is no support action bar.
        val ab = supportActionBar
        ab?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.toolbar_bar_color
                )
            )
        )
    }

    /**
     * Empty here; subclasses may override it.
     */
    open fun isDialogOnTop(value: Boolean) {
    }

    fun restart() {
        // recreate() rebuilds the activity, so onCreate applies the theme and window settings
        // again.
        recreate()
    }

    fun enableKeepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun disableKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Each request code saves a *_PERMISSION_DENIED flag in the default shared preferences and
     * reports the outcome to Native through GEMSdkCall.execute. Single-permission codes read only
     * grantResults[0]; a cancelled request leaves the arrays empty, which counts as denied.
     */
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If request is canceled, the result arrays are empty.
        val isPermissionGranted =
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        val context = GEMApplication.applicationContext
        if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_LOCATION_ACCESS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "LOCATION_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EGps.ordinal, isPermissionGranted
                )
            }
            // Only when granted: registers the location service listener, then notifies the engine
            // under AppUtils.lock, as onResume does.
            if (isPermissionGranted) {
                GEMApplication.registerAsLocationServiceListener()
                synchronized(AppUtils.lock) {
                    Native.onGPSPermissionGranted()
                }
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_COARSE_AND_FINE_LOCATION_ACCESS.code) {
            // grantResults[0] and grantResults[1] are the two permissions asked for, and either
            // one is enough. Example: [DENIED, GRANTED] gives anyPermissionGranted = true, so
            // LOCATION_PERMISSION_DENIED is stored as false.
            val locationPermissionGranted =
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            val coarseLocationPermissionGranted =
                grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
            val anyPermissionGranted = locationPermissionGranted || coarseLocationPermissionGranted
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "LOCATION_PERMISSION_DENIED",
                    !anyPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EGps.ordinal, anyPermissionGranted
                )
            }
            if (anyPermissionGranted) {
                GEMApplication.registerAsLocationServiceListener()
                synchronized(AppUtils.lock) {
                    Native.onGPSPermissionGranted()
                }
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_FINE_LOCATION_ACCESS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "FINE_LOCATION_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EHighAccuracyGps.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_CAMERA_ACCESS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "CAMERA_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.ECamera.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_MICROPHONE_ACCESS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "MICROPHONE_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EMicrophone.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_CAMERA_AND_MICROPHONE_ACCESS.code) {
            // Each permission gets its own flag and report. An empty result array sets both to
            // false; a single entry leaves the microphone denied.
            val cameraPermissionGranted =
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            val microphonePermissionGranted =
                grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "CAMERA_PERMISSION_DENIED",
                    !cameraPermissionGranted
                )
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "MICROPHONE_PERMISSION_DENIED",
                    !microphonePermissionGranted
                )
            }
            // Both reports are queued in one engine task, camera first.
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.ECamera.ordinal, cameraPermissionGranted
                )
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EMicrophone.ordinal, microphonePermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_READ_CONTACTS_ACCESS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "READ_CONTACTS_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EReadContacts.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_WRITE_CONTACTS_ACCESS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "WRITE_CONTACTS_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EWriteContacts.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_BLUETOOTH_CONNECT.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "BLUETOOTH_CONNECT_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EBluetoothConnect.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_READ_PHONE_STATE.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "READ_PHONE_STATE_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            // SoundSession is told before the engine report is queued, and only on a grant.
            if (isPermissionGranted) {
                SoundSession.onPermissionGranted(Manifest.permission.READ_PHONE_STATE)
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EReadPhoneState.ordinal, isPermissionGranted
                )
            }
        } else if (requestCode == Native.EPRCodes.PERMISSION_REQUEST_POST_NOTIFICATIONS.code) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(
                    "POST_NOTIFICATIONS_PERMISSION_DENIED",
                    !isPermissionGranted
                )
            }
            GEMSdkCall.execute { // execute on engine
                Native.onRequestPermissionResult(
                    Native.TPermissionType.EPostNotifications.ordinal, isPermissionGranted
                )
            }
        }
    }

    /**
     * The runnable runs at the next onPostResume, or is saved through onDestroy if the activity is
     * destroyed first.
     */
    fun addActivityReadyTask(r: Runnable) {
        activityReadyTasksList.add(r)
    }

    companion object {
        /**
         * Shared by every GEMActivity. It is set before starting an activity and consumed in that
         * activity's onCreate.
         */
        var isBottomToTopAnimation = false
    }
}
