package com.lorvonex.androidsphere

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.error.ApplicationUncaughtExceptionHandler
import com.lorvonex.androidsphere.error.CrashReportActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.permissions.GEMRequestPermissionView
import com.lorvonex.androidsphere.permissions.RequestPermissionActivity
import com.lorvonex.androidsphere.social.GEMSocialEventView
import com.lorvonex.androidsphere.social.GEMSocialReportsView
import com.lorvonex.androidsphere.social.SocialReportsActivity
import com.lorvonex.androidsphere.whatsnew.WhatsNewActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Social reports and the social event card, the permission request, What's New and the crash report. */
@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {

    private fun laidOut(screen: android.app.Activity) = repeat(3) {
        EnginePlayer.layOut(screen.window.decorView)
        EnginePlayer.sdkIdle()
    }

    /** The app starts once a process: one test walks through the screens, each opened from its start in turn. */
    @Test
    fun screensOpenShowTheirTextsAndCarryTheUsersAction() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMSocialReportsView::class.java, EngineScript.SOCIAL_REPORTS)
        EngineScript.play(GEMSocialEventView::class.java, EngineScript.SOCIAL_EVENT)
        EngineScript.play(GEMRequestPermissionView::class.java, EngineScript.REQUEST_PERMISSION)
        EngineScript.play(Native::class.java, EngineScript.UI_STRINGS)
        whatsNew(); socialReports(); socialEvent(); requestPermission(); crashReport()
    }

    /** The report list shows the engine's kinds of report; a tap picks one. */
    fun socialReports() {
        EnginePlayer.call(GEMSocialReportsView, "open", 81L, ListView.TViewPresentationMode.EFullScreenView.ordinal)
        val screen = EnginePlayer.openStarted(SocialReportsActivity::class.java)
        laidOut(screen)
        assertTrue(EnginePlayer.shownTexts(screen.window.decorView).containsAll(listOf("Report", "Police", "Accident")))
        screen.findViewById<RecyclerView>(R.id.social_reports_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(81, 1)"), EngineScript.callsOf("GEMSocialReportsView", "didTapItem"))
        EnginePlayer.call(GEMSocialReportsView, "close", 81L)
        assertTrue(screen.isFinishing)
    }

    /** The card over the map shows the event; its score gives a thumb up; the engine's close hides it. */
    fun socialEvent() {
        EnginePlayer.call(GEMSocialEventView, "open", 82L)
        val card = EnginePlayer.map.findViewById<View>(R.id.social_event_view)
        assertEquals(View.VISIBLE, card.visibility)
        assertTrue(EnginePlayer.shownTexts(card).containsAll(listOf("Accident", "Left lane closed", "12", "5 min ago")))
        card.findViewById<View>(R.id.score).performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(82)"), EngineScript.callsOf("GEMSocialEventView", "didTapThumbUpButton"))
        EnginePlayer.call(GEMSocialEventView, "close", 82L)
        EnginePlayer.sdkIdle()
        assertEquals(View.GONE, card.visibility)
        assertEquals(listOf("(82)"), EngineScript.callsOf("GEMSocialEventView", "didCloseView"))
    }

    /** The request shows the engine's reason; going back closes the view in the engine. */
    fun requestPermission() {
        EnginePlayer.call(GEMRequestPermissionView, "open", 83L)
        val screen = EnginePlayer.openStarted(RequestPermissionActivity::class.java)
        assertTrue(EnginePlayer.shownTexts(screen.window.decorView).containsAll(listOf("Location", "Allow the location to navigate")))
        screen.onBackPressedDispatcher.onBackPressed()
        EnginePlayer.idle()
        assertTrue(screen.isFinishing)
        EnginePlayer.opened.destroy()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(83)"), EngineScript.callsOf("GEMRequestPermissionView", "didCloseView"))
    }

    /** What's New opens when the map is first ready only; its pages show the engine's titles; Get started closes it. */
    fun whatsNew() {
        EnginePlayer.call(EnginePlayer.map, "mapReady")
        val screen = EnginePlayer.openStarted(WhatsNewActivity::class.java)
        laidOut(screen)
        assertTrue(EnginePlayer.shownTexts(screen.window.decorView).containsAll(listOf("Welcome title", "Welcome message",
            "UI string ${Native.TUIString.EGetStarted.ordinal}")))
        EnginePlayer.call(EnginePlayer.map, "mapReady")
        assertNull(shadowOf(EnginePlayer.map).nextStartedActivity)
        screen.findViewById<View>(R.id.get_started_button).performClick()
        assertTrue(screen.isFinishing)
    }

    /**
     * An uncaught exception opens the crash report. The report holds the device log, which a host without logcat
     * cannot give: then none is written and Send stays off. Exit closes the app's screens.
     */
    fun crashReport() {
        ApplicationUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), IllegalStateException("test crash"))
        val intent = shadowOf(EnginePlayer.map.application).nextStartedActivity
        assertEquals(CrashReportActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(CrashReportActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        val written = intent.getStringExtra("EXTRA_CRASH_REPORT_FILE")?.let { java.io.File(it).exists() } ?: false
        assertEquals(written, dialog.findViewById<View>(R.id.error_report_send).isEnabled)
        dialog.findViewById<View>(R.id.error_report_exit).performClick()
        assertTrue(screen.isFinishing)
    }
}
