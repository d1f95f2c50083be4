/*
 * Checks the rename round trip. The played getFieldText answer gives the current-name field
 * "Trips" and every other field "Rename", and the engine's open starts RenameFolderActivity with
 * id 51. The done button must then send the edited text and finish the activity.
 */
package com.lorvonex.androidsphere

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.lorvonex.androidsphere.favourites.GEMRenameFolderView
import com.lorvonex.androidsphere.favourites.RenameFolderActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The folder rename dialog as the engine opens it: it shows the folder's name and sends the new one. */
@RunWith(RobolectricTestRunner::class)
class RenameFolderTest {

    @Test
    fun renameFolderSendsTheNewName() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMRenameFolderView::class.java, mapOf(
            "getFieldText" to { args ->
                if (args[1] == GEMRenameFolderView.TRenameFolderField.ECurrentFolderName.ordinal) "Trips" else "Rename"
            }))

        EnginePlayer.call(GEMRenameFolderView, "open", 51L)
        val rename = EnginePlayer.openStarted(RenameFolderActivity::class.java)
        val input = rename.findViewById<TextInputEditText>(R.id.rename_folder_input)
        assertEquals("Trips", input.text.toString())

        input.setText("Holidays")
        // Idling after setText lets the screen take in the new text before done is tapped.
        EnginePlayer.idle()
        rename.findViewById<View>(R.id.toolbar_button).performClick()
        EngineScript.await("didTapDoneButton(51, Holidays)")
        assertTrue(rename.isFinishing)
    }
}
