/*
 * Follows one address step by step. Typing reaches the engine as a filter for the field in turn,
 * and refreshItems rebuilds the list from the answers. A tapped city is then shown as chosen while
 * the form moves to the street field. Each await names the call and arguments the engine must get
 * at that step, so the order of the steps matters.
 */
package com.lorvonex.androidsphere

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.lorvonex.androidsphere.search.GEMAddressSearchView
import com.lorvonex.androidsphere.search.SearchAddressActivity
import com.lorvonex.androidsphere.search.viewmodel.TAddressField
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The address search: typed text goes to the engine for the current field, a tapped result fills it and the next field is asked. */
@RunWith(RobolectricTestRunner::class)
class SearchAddressTest {

    @Test
    fun aTappedCityIsKeptAndTheStreetIsAskedNext() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMAddressSearchView::class.java, mapOf(
            "getTitle" to { "Address" },
            "getHint" to { args -> TAddressField.entries.first { it.index == args[1] }.name.drop(3) },
            "getItemsCount" to { 2 },
            "getItemText" to { args -> listOf("Amsterdam", "Amstelveen")[args[1] as Int] }))

        EnginePlayer.call(GEMAddressSearchView, "open", 61L)
        val screen = EnginePlayer.openStarted(SearchAddressActivity::class.java)
        val input = screen.binding.input
        assertEquals("City", screen.findViewById<TextInputLayout>(R.id.input_layout).hint)

        input.setText("Ams")
        EngineScript.await("didChangeFilter(61, ${TAddressField.EAFCity.index}, Ams)")
        // Stands in for the engine telling the screen to reload, after which row 0 shows the first
        // answer, "Amsterdam".
        EnginePlayer.call(GEMAddressSearchView, "refreshItems", 61L)
        val list = screen.findViewById<RecyclerView>(R.id.address_search_list)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(EnginePlayer.shownTexts(first).contains("Amsterdam"))

        first.performClick()
        EngineScript.await("didTapItem(61, 0)")
        EnginePlayer.idle()
        assertEquals("City: Amsterdam", screen.findViewById<TextView>(R.id.city_text).text.toString())
        assertEquals("Street", screen.findViewById<TextInputLayout>(R.id.input_layout).hint)
        // Once the city is chosen, the street field starts with an empty filter, hence nothing
        // after the last comma.
        EngineScript.await("didChangeFilter(61, ${TAddressField.EAFStreet.index}, )")
    }
}
