package com.lorvonex.androidsphere

import android.content.Intent
import androidx.car.app.CarAppService
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.lifecycle.Lifecycle
import com.lorvonex.androidsphere.androidauto.Service
import com.lorvonex.androidsphere.androidauto.base.SessionBase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Plays the car host on the car-app library's test host: binds the CarAppService, whose binder keeps
 * the session it makes (the car screens find the session there), and runs the session to resumed.
 */
object CarTestHost {
    fun start(): TestCarContext {
        val carContext = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
        val service = Robolectric.setupService(Service::class.java)
        val binder = service.onBind(Intent(CarAppService.SERVICE_INTERFACE))!!
        val session = service.onCreateSession() as SessionBase
        binder.javaClass.getDeclaredField("mCurrentSession").apply { isAccessible = true }.set(binder, session)
        SessionController(session, carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
        return carContext
    }
}
