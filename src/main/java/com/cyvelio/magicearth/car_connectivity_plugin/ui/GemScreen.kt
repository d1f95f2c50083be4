package com.cyvelio.magicearth.car_connectivity_plugin.ui

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Base Screen class for this app. Its main purpose is to encapsulate the observing and dispatching of the lifecycle events.
 */
abstract class GemScreen(carContext: CarContext) : Screen(carContext), ViewModelStoreOwner {
    /**
     * Each concrete event is routed to its matching hook, so subclasses override only the hooks
     * they need and never register observers themselves.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        onLifecycleEventChanged()
        when (event) {
            Lifecycle.Event.ON_ANY -> {}
            Lifecycle.Event.ON_CREATE -> onCreate()
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_DESTROY -> { onDestroy(); _viewModelStore.clear() }
        }
    }
    private val _viewModelStore: ViewModelStore = ViewModelStore()

    init {
        // Registered at construction, while the screen is still INITIALIZED, so the ON_CREATE hook
        // is reached when the screen first enters the stack.
        lifecycle.addObserver(lifecycleObserver)
    }

    protected open fun onCreate() {}
    protected open fun onStart() {}
    protected open fun onResume() {}
    protected open fun onPause() {}
    protected open fun onStop() {}
    protected open fun onDestroy() {}

    /**
     * Called when the observer receives any lifecycle event.
     *
     * Subclasses may override this to handle this event if they choose.
     */
    protected open fun onLifecycleEventChanged() {}

    open fun onMapFollowChanged(following: Boolean) {}

    /**
     * Lets callers check the state, for example whether the screen is at least STARTED, before
     * updating it.
     */
    fun getLifecycleState() = lifecycle.currentState

    override val viewModelStore: ViewModelStore
        get() = _viewModelStore
}
