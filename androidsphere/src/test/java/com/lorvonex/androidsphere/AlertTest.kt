package com.lorvonex.androidsphere

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.lorvonex.androidsphere.alert.AlertActivity
import com.lorvonex.androidsphere.alert.GEMAlertView
import com.lorvonex.androidsphere.alert.GEMAlertView.TAlertViewField
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The alert of a place as the engine opens it (through the data-binding mapper): it shows the alert and saves the edits. */
@RunWith(RobolectricTestRunner::class)
class AlertTest {

    @Test
    fun alertShowsTheEnginesValuesAndSavesTheEditedOnes() {
        EnginePlayer.startToMap()
        val ints = mapOf(TAlertViewField.ESetAlert to 1, TAlertViewField.ERadiusMinValue to 100,
            TAlertViewField.ERadiusMaxValue to 1000, TAlertViewField.ERadiusCurrentValue to 500)
        EngineScript.play(GEMAlertView::class.java, mapOf(
            "getIntValue" to { args -> ints[TAlertViewField.entries[args[1] as Int]] ?: 0 },
            "getStringValue" to { args -> if (args[1] == TAlertViewField.EName.ordinal) "Work" else "" },
            "getText" to { args -> TAlertViewField.entries[args[1] as Int].name.drop(1) + " (m)" }))

        EnginePlayer.call(GEMAlertView, "open", 71L)
        val alert = EnginePlayer.openStarted(AlertActivity::class.java)
        val name = alert.findViewById<TextInputEditText>(R.id.name_input)
        assertEquals("Work", name.text.toString())

        name.setText("Office")
        EnginePlayer.idle()
        alert.findViewById<View>(R.id.save_button).performClick()
        EngineScript.await("didTapSaveButton(71, true, Office, 500, false, , , )")
    }
}
