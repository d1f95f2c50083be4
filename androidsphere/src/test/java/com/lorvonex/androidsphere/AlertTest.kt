/*
 * Drives the alert screen through the engine's calls: the engine view class is scripted to answer
 * field reads by the field's ordinal, the engine's open call starts AlertActivity, and the test
 * checks the name and radius labels before it edits the name and saves. The save is checked as the
 * text of the call the app makes back to the engine, so each value in it traces back to the maps
 * built here.
 */
package com.lorvonex.androidsphere

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.lorvonex.androidsphere.alert.AlertActivity
import com.lorvonex.androidsphere.alert.AlertViewModel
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
        // Fields missing from this map answer 0 through the elvis below.
        val ints = mapOf(TAlertViewField.ESetAlert to 1, TAlertViewField.ERadiusMinValue to 100,
            TAlertViewField.ERadiusMaxValue to 1000, TAlertViewField.ERadiusCurrentValue to 500)
        // args[1] carries the field's ordinal; getText drops the leading letter of the enum name
        // and adds " (m)", so EName reads as "Name (m)".
        EngineScript.play(GEMAlertView::class.java, mapOf(
            "getIntValue" to { args -> ints[TAlertViewField.entries[args[1] as Int]] ?: 0 },
            "getStringValue" to { args -> if (args[1] == TAlertViewField.EName.ordinal) "Work" else "" },
            "getText" to { args -> TAlertViewField.entries[args[1] as Int].name.drop(1) + " (m)" }))

        EnginePlayer.call(GEMAlertView, "open", 71L)
        val alert = EnginePlayer.openStarted(AlertActivity::class.java)
        val name = alert.findViewById<TextInputEditText>(R.id.name_input)
        assertEquals("Work", name.text.toString())
        radiusLabelsShowNoUnitWhileItHasNone(alert)

        name.setText("Office")
        EnginePlayer.idle()
        alert.findViewById<View>(R.id.save_button).performClick()
        // The awaited text holds the view id 71, the edited name and the radius 500 from the
        // script.
        EngineScript.await("didTapSaveButton(71, true, Office, 500, false, , , )")
    }

    /** The radius labels carry the unit of the radius text; while the unit has no value, they show the number alone. */
    private fun radiusLabelsShowNoUnitWhileItHasNone(alert: AlertActivity) {
        fun labels() = listOf(R.id.min_value_text, R.id.current_value_text, R.id.max_value_text)
            .map { alert.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("100m", "500m", "1000m"), labels())
        // Clearing the unit and idling lets the labels redraw without it.
        ViewModelProvider(alert)[AlertViewModel::class.java].radiusUnit.value = null
        EnginePlayer.idle()
        assertEquals(listOf("100", "500", "1000"), labels())
    }
}
