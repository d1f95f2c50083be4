/*
 * Registers an in-memory contacts provider and hands the engine's save-contact request to the app
 * as a packed byte buffer. It then checks that the company, phone number and city reached the
 * contacts, and that an edit intent was started through a chooser. The buffer is built in native
 * byte order: two doubles, ten length-prefixed UTF-16 strings, two ints, then the phone string.
 * The assertions read the provider's shared rows list.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine saves a place as a contact: its name, address and phone go into the contacts, then the contact editor opens. */
@RunWith(RobolectricTestRunner.class)
public class SaveContactTest {
    /** The device's contacts: keeps what is inserted. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so inserts made through any provider instance are visible to the test; nothing
         * clears it, so rows stay across tests in the same process.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The copy keeps the stored row apart from the caller's ContentValues object.
            rows.add(new ContentValues(values));
            // The returned id is the row count after adding, so the first insert yields id 1 and
            // the second id 2.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Queries return null, because the test only records inserts.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void thePlaceIsSavedAndTheEditorOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding the provider to the contacts authority sends the app's contacts writes here.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The app holds the permission to write contacts before the engine asks for the save.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        MainMapActivity map = EnginePlayer.startToMap();

        // The engine's contact: position, name, address parts, then one phone number.
        ByteBuffer contact = ByteBuffer.allocate(1024).order(ByteOrder.nativeOrder());
        // The position comes first, as two doubles taking 16 bytes.
        contact.putDouble(45.5).putDouble(13.7);
        for (String text : new String[] { "Harbour Cafe", "Quay Street", "4", "6000", "", "Koper", "", "Slovenia", "SI", "Quay Street 4, Koper" }) {
            putString(contact, text);
        }
        // These two ints sit between the ten strings and the phone number in the buffer.
        contact.putInt(1).putInt(0);
        putString(contact, "+386 5 123 456");
        // Copies only the written part: position() is the length so far, and flip() sets the limit
        // there and rewinds, so the array receives exactly that prefix of the 1024 bytes.
        byte[] buffer = new byte[contact.position()];
        contact.flip();
        contact.get(buffer);
        // The view type goes over as its enum ordinal, together with the packed bytes.
        EnginePlayer.call(Native.class, "createUnmanagedView", Native.UnmanagedViewType.EUVTSaveContacts.ordinal(), buffer);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        assertTrue(Contacts.rows.toString(), Contacts.rows.stream().anyMatch(row ->
                "Harbour Cafe".equals(row.getAsString(ContactsContract.CommonDataKinds.Organization.COMPANY))));
        assertTrue(Contacts.rows.toString(), Contacts.rows.stream().anyMatch(row ->
                "+386 5 123 456".equals(row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
        assertTrue(Contacts.rows.toString(), Contacts.rows.stream().anyMatch(row ->
                "Koper".equals(row.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.CITY))));
        // The started intent is a chooser, with the edit intent carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * Writes the byte length as an int, then the text as UTF-16 in the buffer's own byte order.
     * For example, "4" writes a length of 2 followed by two bytes, and an empty string writes only
     * a zero length.
     */
    private static void putString(ByteBuffer buffer, String text) {
        byte[] bytes = text.getBytes(buffer.order() == ByteOrder.LITTLE_ENDIAN ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE);
        buffer.putInt(bytes.length).put(bytes);
    }
}
