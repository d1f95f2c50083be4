package com.lorvonex.androidsphere

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.map.GEMLocationDetailsView
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine opens a place's details on the map: its name, its buttons and rows show; a button's tap goes back. */
@RunWith(RobolectricTestRunner::class)
class LocationDetailsTest {

    @Test
    fun opensWithThePlaceAndItsButtonsAndCarriesATap() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMLocationDetailsView::class.java, mapOf(
            "getText" to { "Central Station" },
            "getButtonsCount" to { 2 },
            "getButtonText" to { args -> listOf("Directions", "Save")[args[1] as Int] },
            "getItemsCount" to { 1 },
            "getItemText" to { "Open all day" }))

        EnginePlayer.call(GEMLocationDetailsView, "open", 31L)
        val fragment = GEMLocationDetailsView.locationDetailsFragmentsMap[31L]
        assertNotNull("the details fragment was not pushed", fragment)
        val shown = EnginePlayer.shownTexts(fragment!!.requireView())
        assertTrue(shown.toString(), "Central Station" in shown)
        assertTrue(shown.toString(), "Open all day" in shown)

        // The second button of the buttons row is tapped: the engine hears which one.
        val buttons = fragment.requireView().findViewById<RecyclerView>(R.id.buttons_list)
        val save = buttons.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.details_button)
        assertTrue(save.text == "Save")
        save.performClick()
        EngineScript.await("didTapButton(31, 1)")
    }
}
