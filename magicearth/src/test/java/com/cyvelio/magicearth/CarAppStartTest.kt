package com.cyvelio.magicearth

import android.app.Application
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.MainScreen
import com.lorvonex.sdk.core.GemSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the car app as its host does: the service makes the session, which builds its first screen and map. */
@RunWith(RobolectricTestRunner::class)
class CarAppStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startsOnTheMainScreenBehindTheSubscriptionCheck() {
        val host = CarHost(app)
        host.start()
        host.showSurface()
        host.idle { host.screenManager.stackSize == 2 }
        val screens = host.screenManager.screensPushed

        println("first screen:")
        host.texts().forEach(::println)

        assertTrue(GemSdk.isInitialized())
        assertTrue(screens.first() is MainScreen)
        assertTrue(host.top is DialogScreen) // no subscription: the blocking dialog is on top
        assertEquals(listOf("Map", "History", "Favourites"), host.texts(screens.first()).take(3))
        assertEquals(
            "service_status_updated_headunit", // sent to the phone when the car service makes a session
            shadowOf(app).broadcastIntents.first().getStringExtra("action_type"),
        )
        GemSdk.release()
    }
}
