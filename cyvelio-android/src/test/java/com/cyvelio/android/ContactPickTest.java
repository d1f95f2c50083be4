/*
 * Replaces the device's contacts with a small content provider and walks the contact search end to
 * end. The engine's createUnmanagedView call for contacts must start a chooser around a pick
 * intent. A contact URI handed back as the activity result must then be read from the provider and
 * sent field by field to the engine, followed by JNISetContactInfo. The subclass adds a note row,
 * to show that coordinates in a note reach the engine as a field of their own.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search by contact: the engine opens the device's contact picker, and the picked contact's name and address go to the engine's search. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickTest {
    /** The device's contacts: one person, Ann Smith, living in Koper. */
    public static class Contacts extends ContentProvider {
        /**
         * There is nothing to set up; returning true tells the platform the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Answers by URI and selection arguments, checked in this order. The contacts table gives
         * one row with id 1, and the postal data URI gives the address. A query whose second
         * selection argument is the structured-name item type gives the name, and anything else
         * gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String o) {
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
                contact.addRow(new Object[] {"1"});
                return contact;
            }
            // The postal URI is matched whole: its first path segment is data, so the contacts
            // check above never takes it.
            if (uri.equals(StructuredPostal.CONTENT_URI)) {
                String[] columns = {StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.COUNTRY, StructuredPostal.POSTCODE,
                        StructuredPostal.POBOX, StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.REGION, StructuredPostal.NEIGHBORHOOD};
                MatrixCursor address = new MatrixCursor(columns);
                address.addRow(new Object[] {"Quay Street 4", "Koper", "Slovenia", "6000", null, null, null, null});
                return address;
            }
            // Name rows are chosen by the selection arguments, not the URI: there must be exactly
            // two arguments, and the second must be the structured-name item type.
            if (args != null && args.length == 2 && StructuredName.CONTENT_ITEM_TYPE.equals(args[1])) {
                String[] columns = {StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.DISPLAY_NAME, StructuredName.GIVEN_NAME,
                        StructuredName.PREFIX, StructuredName.SUFFIX, StructuredName.PHONETIC_FAMILY_NAME, StructuredName.PHONETIC_GIVEN_NAME,
                        StructuredName.PHONETIC_MIDDLE_NAME};
                MatrixCursor name = new MatrixCursor(columns);
                name.addRow(new Object[] {null, "Smith", "Ann Smith", "Ann", null, null, null, null, null});
                return name;
            }
            // Any other query gets a cursor with no rows, so the contact has no further details.
            return new MatrixCursor(new String[] {"_id"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void thePickedContactIsSearched() throws Exception {
        // Registers the fake provider under the contacts authority, so the program's contact
        // queries reach it; READ_CONTACTS is granted so those queries are allowed.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainMapActivity map = EnginePlayer.startToMap();
        EngineScript.play(Native.class);

        EnginePlayer.call(Native.class, "createUnmanagedView", Native.UnmanagedViewType.EUVTContacts.ordinal());
        EnginePlayer.idle();
        // The program starts the picker for a result, wrapped in a chooser; the pick intent sits
        // in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The user picks Ann Smith.
        shadowOf(map).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        // Several idle passes let the handling of the result and its queries finish before the
        // engine calls are checked.
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNIAddField[4, Ann Smith]")); // DisplayName
        assertTrue(EngineScript.calls.contains("Native.JNIAddField[0, Koper]")); // City
        assertTrue(EngineScript.called(Native.class, "JNISetContactInfo"));
    }

    /** Ann's note holds the coordinates of her home. */
    public static class ContactsWithNote extends Contacts {
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String o) {
            // A note query is answered here first and every other query falls through to the plain
            // provider, so the picked contact keeps the same name and address.
            if (args != null && args.length == 2 && Note.CONTENT_ITEM_TYPE.equals(args[1])) {
                MatrixCursor note = new MatrixCursor(new String[] {Note.NOTE});
                note.addRow(new Object[] {"45.5481,13.7302"});
                return note;
            }
            return super.query(uri, p, selection, args, o);
        }
    }

    @Test
    public void theCoordinatesInThePickedContactsNoteAreSearched() throws Exception {
        Robolectric.setupContentProvider(ContactsWithNote.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainMapActivity map = EnginePlayer.startToMap();
        EngineScript.play(Native.class);

        EnginePlayer.call(Native.class, "createUnmanagedView", Native.UnmanagedViewType.EUVTContacts.ordinal());
        EnginePlayer.idle();
        Intent chooser = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The note's text reaches the engine unchanged, as one field.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNIAddField[7, 45.5481,13.7302]")); // CoordinatesString
    }
}
