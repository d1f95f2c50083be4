/*
 * Runs the Android Auto car app and ties each car session to the navigation SDK. The service
 * stores itself in a static instance, so the companion helpers can reach the current session's
 * context and screen stack from anywhere. When a session is created, it marks Android Auto as
 * connected and installs a bridge. It then either starts SDK initialization, waits for it as a
 * listener, or, if the SDK is ready, notifies native code and applies dark mode at once. Session
 * teardown reverses these steps in order and resets the bridge to the empty one.
 */
package com.lorvonex.androidsphere.androidauto

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import androidx.car.app.CarAppService
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.car.app.SurfaceCallback
import androidx.car.app.validation.HostValidator
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lorvonex.androidsphere.androidauto.base.SessionBase
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.androidauto.screens.GemScreen
import com.lorvonex.androidsphere.androidauto.surface.GemGlSurfaceCallback
import com.lorvonex.androidsphere.app.AndroidAutoBridge
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.native_.Native

class Service : CarAppService(), GEMSdk.IInitializationListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: Service? = null
        /**
         * Returns null when no service is alive or the current session is not a SessionBase, so
         * every getter below also yields null then.
         */
        fun getSession(): SessionBase? = instance?.currentSession as? SessionBase
        val context get() = getSession()?.context
        val screenManager get() = getSession()?.screenManager
        val topScreen get() = screenManager?.top
        /**
         * Only notifyDarkMode changes this; it stays false until the first check.
         */
        var isDarkMode = false
        fun pushScreen(screen: Screen) {
            screenManager?.push(screen)
        }
        fun finish() {
            context?.finishCarApp()
        }
        fun invalidateTop() {
            topScreen?.invalidate()
        }
        fun pop(toRoot: Boolean = false) {
            // Keeps the root screen, since with one screen on the stack neither pop runs.
            if(screenManager?.stackSize == 1)
                return
            if(toRoot)
                screenManager?.popToRoot()
            else
                screenManager?.pop()
        }
        fun popToMap() {
            // Pops until the top screen reports a visible map; the loop also stops when no top
            // screen is reachable, while a top screen that is not a GemScreen makes the cast
            // throw.
            while((topScreen as GemScreen?)?.isMapVisible() == false) {
                pop()
            }
        }
        fun showToast(text: String) {
            // Shows nothing when there is no session context.
            context?.also {
                CarToast.makeText(it, text, CarToast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The companion helpers work only between this assignment and the reset in onDestroy.
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /**
     * Reports session start and stop through the SDK call queue; it is added in the session's
     * onCreate and removed in its onDestroy.
     */
    val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            GEMSdkCall.execute {
                GEMApplication.didChangeAndroidAutoAppState(true)
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            GEMSdkCall.execute {
                GEMApplication.didChangeAndroidAutoAppState(false)
            }
        }
    }

    override fun onCreateSession(): Session {
        return object : SessionBase() {

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)

                owner.lifecycle.addObserver(lifecycleObserver)

                GEMApplication.isAndroidAutoConnected = true
                // createMainScreen later reads mainScreen from this bridge.
                GEMApplication.androidAutoBridge = BridgeImpl(context)

                // Three cases: the SDK is idle, so start initialization with this service as
                // listener; it is initializing, so register as listener; or it is ready, so notify
                // native code now.
                if (!GEMSdk.isInitialized()) {
                    instance?.apply {
                        if (!GEMSdk.isInitializing())
                            GEMSdk.initialize(this)
                        else
                            GEMSdk.addInitializationListener(this)
                    }
                } else {
                    GEMSdkCall.execute {
                        Native.onAndroidAutoServiceCreated()
                        notifyDarkMode()
                    }
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                owner.lifecycle.removeObserver(lifecycleObserver)

                // Order: clear the connected flag, let the map activity react, tell native code,
                // then swap in the empty bridge.
                GEMApplication.isAndroidAutoConnected = false
                (GEMApplication.currentMapActivity)?.apply {
                    onAndroidAutoDisconnected()
                }

                GEMSdkCall.execute {
                    Native.onAndroidAutoServiceDestroyed()
                }

                GEMApplication.androidAutoBridge = AndroidAutoBridge.empty
            }

            override fun createSurfaceCallback(context: CarContext): SurfaceCallback {
                // When the SDK is not ready, initNative runs later from onGEMSdkInitialized.
                return GemGlSurfaceCallback(context).apply {
                    if (GEMSdk.isInitialized())
                        initNative()
                }
            }

            override fun createMainScreen(intent: Intent): Screen {
                // Relies on onCreate having installed a BridgeImpl; any other bridge throws
                // NullPointerException.
                return (GEMApplication.androidAutoBridge as? BridgeImpl ?: null!!).mainScreen
            }

            override fun onCarConfigurationChanged(newConfiguration: Configuration) {
                // Redrawing the top screen lets it pick up the new isDarkMode value.
                notifyDarkMode()
                invalidateTop()
            }
        }
    }

    private fun notifyDarkMode() {
        // The flag is set before queueing, so the queued block reads the new value.
        isDarkMode = context?.isDarkMode() == true
        GEMSdkCall.execute {
            if(isDarkMode)
                GEMAndroidAutoMapView.didEnterNightMode()
            else
                GEMAndroidAutoMapView.didEnterDayMode()
        }
    }

    override fun createHostValidator(): HostValidator {
        // Debuggable builds accept any host; other builds accept only hosts in the allowlist
        // resource.
        return if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()
        }
    }

    /**
     * Does the work that session creation skipped while the SDK was not ready, including native
     * setup of the existing surface callback.
     */
    override fun onGEMSdkInitialized(result: Int) {
        GEMApplication.onGEMSdkInitialized()
        GEMSdkCall.execute {
            Native.onAndroidAutoServiceCreated()
            notifyDarkMode()
        }
        (getSession()?.surfaceCallback as? GemGlSurfaceCallback)?.initNative()
    }
}
