package com.lorvonex.androidsphere

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButtonToggleGroup
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.settings.FullScreenSettingsActivity
import com.lorvonex.androidsphere.settings.GEMOptionsListView
import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.OptionsListDialogFragment
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SettingsAdapter binds each settings item type to its row and carries the row's change back to the engine. */
@RunWith(RobolectricTestRunner::class)
class SettingsItemsTest {

    /** The app starts once a process: one test opens the settings, then an options list the engine opens. */
    @Test
    fun settingsItemsAndOptionsListsCarryTheUsersChoices() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMSettingsView::class.java, EngineScript.SETTINGS)
        EngineScript.play(GEMOptionsListView::class.java, EngineScript.OPTIONS_LIST)
        everyItemTypeBindsItsRowAndCarriesItsChange()
        engineOptionsList()
        closingTheSettingsSendsTheDateTimeChoice()
    }

    fun everyItemTypeBindsItsRowAndCarriesItsChange() {
        EnginePlayer.call(GEMSettingsView, "open", 61L, GEMSettingsView.TSettingsViewType.EFullScreen.ordinal)
        val screen = EnginePlayer.openStarted(FullScreenSettingsActivity::class.java)
        repeat(3) {
            EnginePlayer.layOut(screen.window.decorView)
            EnginePlayer.sdkIdle()
        }
        val list = screen.findViewById<RecyclerView>(R.id.settings_list)
        fun row(item: Int) = list.findViewHolderForAdapterPosition(item + 1)!! // after the chapter's header
        fun text(item: Int, id: Int) = row(item).itemView.findViewById<TextView>(id).text.toString()

        val rows = EngineScript.SETTING_NAMES.indices.map { row(it).javaClass.simpleName }
        assertEquals(listOf("SwitchVH", "SeekBarVH", "SeekBarVH", "SimpleVH", "SimpleVH", "SwitchOptionsListVH",
            "DoubleOptionsListVH", "DateTimeVH", "ProgressVH", "ColorPickerVH", "HeaderVH"), rows)
        assertEquals("5", text(1, R.id.current_value_text))
        assertEquals("1.5x", text(2, R.id.current_value_text))
        assertEquals("Imperial", text(4, R.id.settings_option_list_selected))
        assertEquals("Show traffic", text(5, R.id.switch_text))
        assertEquals("12/16/26", text(7, R.id.date_button)) // the engine's months count from 0
        assertTrue(text(7, R.id.time_button).startsWith("9:30"))

        // depart, arrive, last: one choice in the row's toggle group, the engine's (depart) checked first
        fun choice() = row(7).itemView.findViewById<MaterialButtonToggleGroup>(R.id.buttons_container).checkedButtonIds
        EnginePlayer.idle()
        assertEquals(listOf(R.id.left_button), choice())
        row(7).itemView.findViewById<View>(R.id.middle_button).performClick() // arrive
        EnginePlayer.idle()
        EnginePlayer.layOut(screen.window.decorView) // the row is bound again
        EnginePlayer.idle()
        assertEquals(listOf(R.id.middle_button), choice())

        row(0).itemView.performClick() // the switch turns off
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(61, 0, 0, false)"), EngineScript.callsOf("GEMSettingsView", "didChooseNewBoolValue"))

        row(4).itemView.performClick() // the options open in a dialog; the first is chosen
        EnginePlayer.idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("OptionsListDialogFragment") as OptionsListDialogFragment
        val options = dialog.dialog!!.findViewById<RecyclerView>(R.id.dialog_list)
        EnginePlayer.layOut(dialog.dialog!!.window!!.decorView)
        assertTrue(EnginePlayer.shownTexts(options).containsAll(listOf("Metric", "Imperial")))
        // the list is as wide as the dialog, so each option's name has room
        assertTrue((0 until options.childCount).all { options.getChildAt(it).findViewById<TextView>(R.id.dialog_list_item_text).width > 0 })
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(61, 0, 4, 0)"), EngineScript.callsOf("GEMSettingsView", "didTapOptionsListItem"))
    }

    /** The engine's own options list opens in the same dialog; a choice goes back as a tap on that item. */
    fun engineOptionsList() {
        val top = GEMApplication.topActivity!!
        EnginePlayer.call(GEMOptionsListView, "open", 62L)
        val dialog = top.supportFragmentManager.findFragmentByTag(OptionsListDialogFragment.TAG_2) as OptionsListDialogFragment
        val options = dialog.dialog!!.findViewById<RecyclerView>(R.id.dialog_list)
        EnginePlayer.layOut(options)
        assertTrue(EnginePlayer.shownTexts(dialog.dialog!!.window!!.decorView).containsAll(listOf("Route type", "Fastest", "Shortest")))
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(62, 1)"), EngineScript.callsOf("GEMOptionsListView", "didTapItem"))
    }

    /** The date/time row's choice (arrive, tapped above) goes to the engine when the settings close. */
    fun closingTheSettingsSendsTheDateTimeChoice() {
        EnginePlayer.opened.get().finish()
        EnginePlayer.opened.pause()
        EnginePlayer.sdkIdle()
        val sent = EngineScript.callsOf("GEMSettingsView", "setPTArrivalTime")
        assertTrue(sent.toString(), sent.size == 1 && sent[0].startsWith("(61, 0, 0, ") && sent[0].endsWith(", false)"))
        assertEquals(emptyList<String>(), EngineScript.callsOf("GEMSettingsView", "setPTDepartureTime"))
    }
}
