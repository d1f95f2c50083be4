package com.cyvelio.magicearth

import android.os.PowerManager
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPowerManager

/**
 * Robolectric's PowerManager shadow takes thermal listeners only in the one-argument form; the app
 * (ProcessStateObservers) registers with an executor, which would reach the absent thermal service.
 * This adds that form: the listener is kept by the shadow and called on the given executor.
 */
@Implements(PowerManager::class)
class ExecutorThermalShadowPowerManager : ShadowPowerManager() {
    @Implementation
    protected fun addThermalStatusListener(executor: Executor, listener: PowerManager.OnThermalStatusChangedListener) {
        addThermalStatusListener(PowerManager.OnThermalStatusChangedListener { status ->
            executor.execute { listener.onThermalStatusChanged(status) }
        })
    }
}
