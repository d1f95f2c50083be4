/*
 * Serves a fake contacts provider to ChooseContactAddressActivity, which lists a contact's postal
 * addresses; a tap on one row sends it to the engine's contact search and finishes the screen. The
 * provider is registered under the contacts authority before the activity is built, so the
 * activity's query at setup finds it.
 */
package com.lorvonex.androidsphere

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.contacts.ChooseContactAddressActivity
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A contact with two addresses: both are offered, and the chosen one is searched for by the engine. */
@RunWith(RobolectricTestRunner::class)
class ChooseContactAddressTest {

    /** The phone's contacts: contact 7 has two postal addresses, nothing else. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? {
            // Any other uri, or selection arguments other than just "7", get null.
            if (uri != StructuredPostal.CONTENT_URI || args?.toList() != listOf("7")) return null
            val columns = arrayOf(StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.NEIGHBORHOOD,
                StructuredPostal.COUNTRY, StructuredPostal.POSTCODE, StructuredPostal.POBOX, StructuredPostal.FORMATTED_ADDRESS)
            // Only street, city and formatted address carry values; the list shows the formatted
            // address.
            return MatrixCursor(columns).apply {
                addRow(arrayOf("1 Main St", "Springfield", "", "", "", "", "", "1 Main St, Springfield"))
                addRow(arrayOf("9 Elm Rd", "Shelbyville", "", "", "", "", "", "9 Elm Rd, Shelbyville"))
            }
        }
        /**
         * Writes and type lookups answer nothing; only query is used.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun theChosenAddressIsSearched() {
        EnginePlayer.startToMap()
        EngineScript.play(Native::class.java)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // The id goes as the string "7", matching the provider's check on its selection arguments.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseContactAddressActivity::class.java).putExtra("contactId", "7")
        val choose = Robolectric.buildActivity(ChooseContactAddressActivity::class.java, intent).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.choose_contact_list)
        // The shown texts match the formatted addresses in the provider's row order.
        assertEquals(listOf("1 Main St, Springfield", "9 Elm Rd, Shelbyville"), EnginePlayer.shownTexts(list))

        // Position 1 is the second row, so the search must carry the Shelbyville address.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(9 Elm Rd, Shelbyville)"), EngineScript.callsOf("Native", "searchContact"))
        assertTrue(choose.isFinishing)
    }
}
