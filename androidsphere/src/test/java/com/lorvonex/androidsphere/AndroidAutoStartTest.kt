package com.lorvonex.androidsphere

import android.os.Looper
import androidx.car.app.model.Action
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.car.app.testing.TestScreenManager
import com.lorvonex.androidsphere.androidauto.BridgeImpl
import com.lorvonex.androidsphere.androidauto.MainScreen
import com.lorvonex.androidsphere.androidauto.menu.GEMAndroidAutoMenuView
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The car app starts as a car host starts it, on the car-app library's test host: the host binds
 * the CarAppService, which makes the session; the session starts the engine and shows the main
 * screen, which waits for the engine to open the car's main menu with its view id.
 */
@RunWith(RobolectricTestRunner::class)
class AndroidAutoStartTest {

    @Test
    fun startsTheEngineAndShowsTheMainMenuOverTheMap() {
        val carContext = CarTestHost.start()

        val screenManager = carContext.getCarService(TestScreenManager::class.java)
        val mainScreen = screenManager.top as MainScreen
        assertTrue(((mainScreen.onGetTemplate() as MapWithContentTemplate).contentTemplate as ListTemplate).isLoading)

        EnginePlayer.awaitEngine()
        assertTrue(GEMSdk.isInitialized())
        assertTrue(GEMApplication.isAndroidAutoConnected)

        // The engine opens the car's main menu (the call it makes, with the menu's view id).
        GEMAndroidAutoMenuView::class.java.getDeclaredMethod("open", Long::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(GEMAndroidAutoMenuView, 7L)
        shadowOf(Looper.getMainLooper()).idle()

        val template = mainScreen.onGetTemplate() as MapWithContentTemplate
        val list = template.contentTemplate as ListTemplate
        println("first screen:")
        println("${mainScreen.javaClass.simpleName}: map with a list, header ${list.header?.startHeaderAction}")
        list.singleList?.items?.filterIsInstance<Row>()?.forEach { println(it.title) }
        list.singleList?.noItemsMessage?.let { println(it) }

        assertEquals(7L, (GEMApplication.androidAutoBridge as BridgeImpl).mainViewId)
        assertEquals(mainScreen, screenManager.top)
        assertFalse(list.isLoading)
        assertEquals(Action.APP_ICON, list.header?.startHeaderAction)
    }
}
