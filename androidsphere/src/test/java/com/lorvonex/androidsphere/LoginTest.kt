/*
 * Opens the activation screen through GEMLoginView as view 41, types a key and taps the activation
 * button. It then plays the engine's two replies in order. The screen must stay open after the tap
 * and after onRegistrationFail, which sets an error on the key field. Only onRegistrationSuccess
 * finishes it.
 */
package com.lorvonex.androidsphere

import com.google.android.material.textfield.TextInputEditText
import com.lorvonex.androidsphere.login.GEMLoginView
import com.lorvonex.androidsphere.login.LoginActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Activation stays with the engine: a typed key closes nothing by itself; the engine's failure marks it, its success closes. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun onlyTheEnginesAnswerDecidesTheActivation() {
        EnginePlayer.startToMap()
        EnginePlayer.call(GEMLoginView, "open", 41L)
        val login = EnginePlayer.openStarted(LoginActivity::class.java)

        val key = login.findViewById<TextInputEditText>(R.id.activation_key_input)
        key.setText("ABCD-1234")
        login.findViewById<android.view.View>(R.id.activation_button).performClick()
        // Runs whatever the click posted, so a finish started by the tap alone would show up here.
        EnginePlayer.idle()
        assertFalse(login.isFinishing)

        // Only the viewId is passed; the reply reaches the screen opened for view 41.
        EnginePlayer.call(GEMLoginView, "onRegistrationFail", 41L)
        assertNotNull(key.error)
        assertFalse(login.isFinishing)

        EnginePlayer.call(GEMLoginView, "onRegistrationSuccess", 41L)
        assertTrue(login.isFinishing)
    }
}
