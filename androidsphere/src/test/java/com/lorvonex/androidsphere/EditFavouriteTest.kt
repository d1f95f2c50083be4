/*
 * Drives the favourite editor the way the engine would. Scripted answers stand in for
 * GEMEditFavouriteView's natives, and EnginePlayer invokes the object's open with viewId 41. The
 * test checks that the started EditFavouriteActivity shows the scripted name, edits two inputs and
 * taps the toolbar button. It then expects the engine to receive didTapSaveButton with the viewId
 * and the field values in order, and the screen to be finishing.
 */
package com.lorvonex.androidsphere

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.lorvonex.androidsphere.favourites.EditFavouriteActivity
import com.lorvonex.androidsphere.favourites.GEMEditFavouriteView
import com.lorvonex.androidsphere.favourites.viewmodel.TEditFavouriteField
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The favourite editor as the engine opens it: it shows the favourite's fields and saves the edited ones. */
@RunWith(RobolectricTestRunner::class)
class EditFavouriteTest {

    @Test
    fun editFavouriteSavesTheEditedFields() {
        EnginePlayer.startToMap()
        // getFieldValue answers "Home" only when args[1] equals EName's ordinal, and an empty
        // string for every other field; getFieldText labels each field by its enum entry's name.
        EngineScript.play(GEMEditFavouriteView::class.java, mapOf(
            "getFieldValue" to { args -> if (args[1] == TEditFavouriteField.EName.ordinal) "Home" else "" },
            "getFieldText" to { args -> TEditFavouriteField.entries[args[1] as Int].name },
            "getFoldersCount" to { 1 },
            "getFolderText" to { "Trips" }))

        // call invokes the object's method reflectively, whatever its visibility, then idles the
        // main looper, so the start request is queued before openStarted reads it.
        EnginePlayer.call(GEMEditFavouriteView, "open", 41L)
        val edit = EnginePlayer.openStarted(EditFavouriteActivity::class.java)
        val name = edit.findViewById<TextInputEditText>(R.id.name_input)
        assertEquals("Home", name.text.toString())

        name.setText("Home sweet home")
        edit.findViewById<TextInputEditText>(R.id.phone_input).setText("0123")
        // Runs what the text changes posted before the save tap.
        EnginePlayer.idle()
        edit.findViewById<View>(R.id.toolbar_button).performClick()
        // The expected arguments are viewId 41, the new name, the phone "0123", and empty strings
        // for the fields nothing typed into.
        EngineScript.await("didTapSaveButton(41, Home sweet home, , 0123, )")
        assertTrue(edit.isFinishing)
    }
}
