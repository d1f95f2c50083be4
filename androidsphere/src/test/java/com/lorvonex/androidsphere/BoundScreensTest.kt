package com.lorvonex.androidsphere

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.lorvonex.androidsphere.about.AboutActivity
import com.lorvonex.androidsphere.about.GEMAboutView
import com.lorvonex.androidsphere.donate.DonateActivity
import com.lorvonex.androidsphere.donate.GEMDonateView
import com.lorvonex.androidsphere.file.GEMSetFileNameView
import com.lorvonex.androidsphere.file.SetFileNameActivity
import com.lorvonex.androidsphere.upload.GEMUploadView
import com.lorvonex.androidsphere.upload.UploadActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** The data-bound screens: a file's name, a log's upload, About and Donate (payment stays with the payment sheet). */
@RunWith(RobolectricTestRunner::class)
class BoundScreensTest {

    /** The app starts once a process: one test opens each screen as the engine does, in turn. */
    @Test
    fun boundScreensShowTheEnginesTextsAndCarryTheUsersAction() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMSetFileNameView::class.java, EngineScript.SET_FILE_NAME)
        EngineScript.play(GEMUploadView::class.java, EngineScript.UPLOAD)
        EngineScript.play(GEMAboutView::class.java, EngineScript.ABOUT)
        EngineScript.play(GEMDonateView::class.java, EngineScript.DONATE)
        setFileName(); upload(); about(); donate()
    }

    /** The engine proposes a name; the user's name goes back with Done. */
    fun setFileName() {
        EnginePlayer.call(GEMSetFileNameView, "open", 91L)
        val screen = EnginePlayer.openStarted(SetFileNameActivity::class.java)
        val name = screen.findViewById<EditText>(R.id.rename_file_input)
        println("SetFileNameActivity: " + EnginePlayer.shownTexts(screen.window.decorView))
        assertEquals("trip", name.text.toString())
        name.setText("morning drive")
        screen.findViewById<View>(R.id.toolbar_button).performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(91, morning drive)"), EngineScript.callsOf("GEMSetFileNameView", "didTapDoneButton"))
    }

    /** Upload waits for an e-mail address; the filled form goes to the engine. */
    fun upload() {
        EnginePlayer.call(GEMUploadView, "open", 92L)
        val screen = EnginePlayer.openStarted(UploadActivity::class.java)
        val texts = EnginePlayer.shownTexts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Send a log", "Name", "E-mail", "What happened")))
        screen.findViewById<EditText>(R.id.upload_issue_description).setText("The map froze")
        EnginePlayer.idle()
        screen.findViewById<View>(R.id.upload_button).performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(92, , me@example.org, The map froze)"), EngineScript.callsOf("GEMUploadView", "didTapUploadButton"))
    }

    /** About shows the engine's fields; a tap on the address goes to the engine, which asks for the mail. */
    fun about() {
        EnginePlayer.call(GEMAboutView, "open", 93L)
        val screen = EnginePlayer.openStarted(AboutActivity::class.java)
        assertTrue(EnginePlayer.shownTexts(screen.window.decorView).containsAll(listOf("About 1", "support@example.org")))
        screen.findViewById<View>(R.id.about_text_contact_email).performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(93, ${GEMAboutView.TAboutViewField.ESupportEmail.ordinal})"), EngineScript.callsOf("GEMAboutView", "didTapField"))
        EnginePlayer.call(GEMAboutView, "sendEmail", 93L, "Feedback on %s")
        EnginePlayer.sdkIdle()
        val mail = shadowOf(screen).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    /**
     * In Czech crowns the smallest custom amount is 49.99 CZK. A preset asks the engine for the payment's secret in
     * the user's currency; the payment sheet ends unpaid, so no donation is reported.
     */
    fun donate() {
        Locale.setDefault(Locale("cs", "CZ"))
        EnginePlayer.call(GEMDonateView, "open", 94L)
        val screen = EnginePlayer.openStarted(DonateActivity::class.java)
        assertTrue(EngineScript.callsOf("GEMDonateView", "requestPublicKey").isNotEmpty())
        screen.findViewById<EditText>(R.id.custom_amount_edit_text).setText("10")
        EnginePlayer.idle()
        assertEquals("At least 49.99 CZK", screen.findViewById<TextInputLayout>(R.id.custom_amount_text_container).error)
        assertFalse(screen.findViewById<View>(R.id.commendable_work_button).isEnabled)

        EnginePlayer.call(GEMDonateView, "onPublicPaymentKeyReceived", 94L, "pk_test")
        screen.findViewById<View>(R.id.commendable_work_button).performClick()
        EnginePlayer.sdkIdle()
        assertTrue(EngineScript.callsOf("GEMDonateView", "requestSecretKey").single().endsWith(", CZK)"))
        EnginePlayer.call(GEMDonateView, "onSecretPaymentKeyReceived", 94L, "secret")
        EnginePlayer.sdkIdle()
        assertTrue(EngineScript.callsOf("GEMDonateView", "didCompleteDonation").isEmpty())
    }
}
