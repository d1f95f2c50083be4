package com.lorvonex.androidsphere

import android.os.Looper
import androidx.car.app.model.MessageTemplate
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import com.lorvonex.androidsphere.androidauto.DialogMessageScreen
import com.lorvonex.androidsphere.androidauto.MainScreen
import com.lorvonex.androidsphere.dialog.GEMDialogView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A car screen's job, on the car-app library's test host, with the engine started by the car app. */
@RunWith(RobolectricTestRunner::class)
class CarScreensTest {
    private lateinit var carContext: TestCarContext
    private val screenManager get() = carContext.getCarService(TestScreenManager::class.java)

    @Before
    fun startCarApp() {
        carContext = CarTestHost.start()
        EnginePlayer.awaitEngine()
    }

    @Test
    fun aDialogTheEngineOpensOnTheCarShowsAndBackClosesIt() {
        // The engine opens a dialog for the car (target device Android Auto).
        GEMDialogView::class.java.getDeclaredMethod("open", Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(GEMDialogView, 9L, GEMDialogView.TTargetDevice.EAndroidAuto.ordinal)
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = screenManager.top
        assertTrue(dialog is DialogMessageScreen)
        // An empty message is shown as a single space (the host refuses an empty one).
        assertEquals(" ", (dialog.onGetTemplate() as MessageTemplate).message.toString())

        carContext.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screenManager.top is MainScreen)
    }
}
