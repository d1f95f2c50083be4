package com.lorvonex.androidsphere

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import com.lorvonex.androidsphere.intents.IntentsActivity
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

/**
 * Links and files from outside (IntentsActivity): a magicearth:// link reaches the engine as it is; a shared file is
 * copied next to the app's maps and handed to the engine as the import its name calls for; any other file is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class IntentsTest {

    /** Another app's shared files: the name is the uri's last segment, the content five bytes. */
    class SharedFiles : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(uri.lastPathSegment, "5")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** A provider that finds no row for the uri. */
    class NoFiles : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Opens the link as Android does, lets the copy finish, brings the map back; what the engine was handed. */
    private fun open(link: String): String? {
        val uri = Uri.parse(link)
        shadowOf(EnginePlayer.map.contentResolver).registerInputStream(uri, ByteArrayInputStream("<x/>\n".toByteArray()))
        val screen = Robolectric.buildActivity(IntentsActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        val deadline = System.currentTimeMillis() + 5_000
        var started: Intent? = null
        while (started == null && !screen.isFinishing && System.currentTimeMillis() < deadline) {
            EnginePlayer.idle()
            started = shadowOf(screen).nextStartedActivity
        }
        if (started == null) return null
        assertEquals(MapActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        EngineScript.calls.clear()
        EnginePlayer.mapController.pause().resume()
        EnginePlayer.settle()
        return EngineScript.callsOf("Native", "handleIntent").single().removeSurrounding("(", ")")
    }

    @Test
    fun linksGoToTheEngineAndSharedFilesAreImportedByTheirKind() {
        EnginePlayer.startToMap()
        EngineScript.play(Native::class.java)
        Robolectric.setupContentProvider(SharedFiles::class.java, "com.example.files")
        val copies = AppUtils.phonePath
        assertTrue(copies.isNotEmpty())
        File(copies).mkdirs() // the engine's resources folder, which the engine makes at its first start

        assertEquals("magicearth://?show_on_map&lat=45.1&lon=25.2", open("magicearth://?show_on_map&lat=45.1&lon=25.2"))
        assertEquals("magicearth://?import_favourites&path=$copies/Favourites.xml", open("content://com.example.files/Favourites.xml"))
        assertEquals("magicearth://?import_route&path=$copies/Route to work.xml", open("content://com.example.files/Route to work.xml"))
        assertEquals("magicearth://?import_gpx&path=$copies/walk.GPX", open("content://com.example.files/walk.GPX"))
        assertEquals("magicearth://?import_kml&path=$copies/places.kmz", open("content://com.example.files/places.kmz"))
        assertEquals("<x/>\n", File("$copies/places.kmz").readText())
        assertNull(open("content://com.example.files/notes.txt"))

        // A file that its provider no longer has is dropped too.
        Robolectric.setupContentProvider(NoFiles::class.java, "com.example.nofiles")
        assertNull(open("content://com.example.nofiles/Favourites.xml"))
    }
}
