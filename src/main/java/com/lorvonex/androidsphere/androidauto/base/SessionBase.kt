/*
 * Subclasses supply the main screen and the map's surface callback. The host calls onCreateScreen,
 * which registers the callback and the navigation manager callback before returning the screen.
 * The lifecycle observer added in init keeps isPaused in step with the session.
 */
package com.lorvonex.androidsphere.androidauto.base

import android.content.Intent
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.Session
import androidx.car.app.SurfaceCallback
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A car session that observes its own lifecycle: on its first screen it hands the host the map's
 * surface callback and takes the navigation manager; it tells whether it is paused (not shown).
 */
abstract class SessionBase : Session(), DefaultLifecycleObserver {

    val context: CarContext get() = carContext

    /**
     * Null until onCreateScreen runs, and only this class sets it.
     */
    var surfaceCallback: SurfaceCallback? = null
        private set

    /**
     * Fetched from carContext on each read instead of being cached.
     */
    val screenManager: ScreenManager
        get() = carContext.getCarService(ScreenManager::class.java)

    val navigationManager: NavigationManager
        get() = carContext.getCarService(NavigationManager::class.java)

    /**
     * Starts false and is flipped only by the onPause and onResume callbacks below.
     */
    var isPaused = false
        private set

    init {
        lifecycle.addObserver(this)
    }

    abstract fun createMainScreen(intent: Intent): Screen

    abstract fun createSurfaceCallback(context: CarContext): SurfaceCallback

    override fun onCreateScreen(intent: Intent): Screen {
        surfaceCallback = createSurfaceCallback(carContext).also {
            carContext.getCarService(AppManager::class.java).setSurfaceCallback(it)
        }
        // The callback object overrides nothing, and it is registered before the main screen is
        // created.
        navigationManager.setNavigationManagerCallback(object : NavigationManagerCallback {})
        return createMainScreen(intent)
    }

    override fun onResume(owner: LifecycleOwner) {
        isPaused = false
    }

    override fun onPause(owner: LifecycleOwner) {
        isPaused = true
    }
}
