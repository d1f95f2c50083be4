/*
 * Creates a new raw contact in the Android contacts provider from a ContactDataField and opens it
 * in a contact editor picked through a chooser. First an empty RawContacts row is inserted to
 * obtain its id. Then Data rows tied to that id are inserted: the organization, the first phone
 * number, the first URL, the first postal address and, if that address has valid coordinates, two
 * more rows. Last, the raw contact is resolved to a lookup Uri and ACTION_EDIT is started for a
 * result with the caller's request code. The boolean result tells whether that last step was
 * reached.
 */
package com.cyvelio.android.search2.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvelio.android.R;

/**
 * Contacts utility class.
 */
public class ContactsUtil{
	
	/**
	 * Inserts a new raw contact built from the given contact data and opens it for editing.
	 * 
	 * @return true if the contact was created and the editor was started
	 */
	public static boolean startInsertContactActivity(Activity activity, int eRequestCode, ContactDataField contactDataField)
    {
	    // Stays false when the activity or resolver is missing or the raw contact insert gives no
	    // Uri; in those cases no editor is started.
	    boolean bRes = false;
	    
	    // Empty at first, so the raw contact is created with no columns of its own. The same
	    // object is reused and cleared before each Data row, so no values carry over from one row
	    // to the next.
	    ContentValues values = new ContentValues();
	    if (activity != null && activity.getContentResolver() != null)
	    {
	        Uri uri = null;
	        // Only IllegalArgumentException is swallowed. It leaves uri null, so the method
	        // returns false having inserted nothing; other exceptions propagate.
	        try {
	            uri = activity.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
	        } catch (IllegalArgumentException e) {
	            // ignore
	        }
	        
	        if (uri != null)
	        {
	            // parseId reads the numeric last path segment of the returned Uri. Every Data row
	            // below is linked to the new raw contact through this id in RAW_CONTACT_ID.
	            long rowContactId = ContentUris.parseId(uri);
	            values.clear();
	
	            values.put(
	                ContactsContract.Data.RAW_CONTACT_ID,
	                rowContactId
	            );
	            values.put(
	                ContactsContract.Data.MIMETYPE,
	                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
	            );
	            // The company column is filled from structuredName.lastName, so structuredName
	            // must be non-null here.
	            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, contactDataField.structuredName.lastName);
	            // The Uri that each Data insert returns is not used, so a failed insert here does
	            // not stop the later rows.
	            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    
	            // -----------------------------------
	            if ((contactDataField.phoneNr != null) && (contactDataField.phoneNr.size()>0))
	            {
    	            values.clear();
    	            values.put(
    	                ContactsContract.Data.RAW_CONTACT_ID,
    	                rowContactId
    	            );
    	            values.put(
    	                ContactsContract.Data.MIMETYPE,
    	                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
    	            );
    	            values.put(
    	                ContactsContract.CommonDataKinds.Phone.TYPE,
    	                ContactsContract.CommonDataKinds.Phone.TYPE_MAIN
    	            );
    	            values.put(
    	                ContactsContract.CommonDataKinds.Phone.DATA,
    	                contactDataField.phoneNr.get(0)
    	            );
    
    	            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    	        }
	            // -----------------------------------
	            if ((contactDataField.url != null) && (contactDataField.url.size() > 0))
	            {
    	            values.clear();
    	            values.put(
    	                ContactsContract.Data.RAW_CONTACT_ID,
    	                rowContactId
    	            );
    	            values.put(
    	                ContactsContract.Data.MIMETYPE,
    	                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
    	            );
    	            values.put(
    	                ContactsContract.CommonDataKinds.Website.TYPE,
    	                ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE
    	            );
    	            values.put(
    	                ContactsContract.CommonDataKinds.Website.URL,
    	                contactDataField.url.get(0)
    	            );
    	            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    	        }
	            // -----------------------------------
	            if ((contactDataField.cAddr != null) && (contactDataField.cAddr.size() > 0))
                {
    	            PostalAddressField postalAddressField = contactDataField.cAddr.get(0);
    	            values.clear();
    	            values.put(
    	                ContactsContract.Data.RAW_CONTACT_ID,
    	                rowContactId
    	            );
    	            values.put(
    	                ContactsContract.Data.MIMETYPE,
    	                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
    	            );
    	            values.put(
    	                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
    	                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
    	            );
    	            if (postalAddressField.street != null && postalAddressField.street.length() > 0)
    	            {
    	                // The street number is appended after a comma, so street "Main St" with
    	                // number "12" becomes "Main St, 12". A number with no street is dropped.
    	                String streetFull = postalAddressField.street;
    	                if (postalAddressField.number != null && postalAddressField.number.length() > 0)
    	                    streetFull += ", "+postalAddressField.number;
        	            values.put(
        	                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
        	                streetFull
        	            );
    	            }
    	            if (postalAddressField.city != null && postalAddressField.city.length() > 0)
    	            {
        	            values.put(
        	                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
        	                postalAddressField.city
        	            );
    	            }
    	            // The settlement goes into REGION and the county into NEIGHBORHOOD.
    	            if (postalAddressField.settlement != null && postalAddressField.settlement.length() > 0)
    	            {
        	            values.put(
        	                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
        	                postalAddressField.settlement
        	            );
    	            }
    	            if (postalAddressField.county != null && postalAddressField.county.length() > 0)
    	            {
        	            values.put(
        	                ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
        	                postalAddressField.county
        	            );
    	            }
    	            if (postalAddressField.country != null && postalAddressField.country.length() > 0)
    	            {
    	                // The country code is appended after a comma, so "France" with "FR"
    	                // becomes "France, FR".
    	                String countryFull = postalAddressField.country;
                        if (postalAddressField.countryCode != null && postalAddressField.countryCode.length() > 0)
                            countryFull += ", "+postalAddressField.countryCode;
        	            values.put(
        	                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
        	                countryFull
        	            );
    	            }
    	            if (postalAddressField.postalCode != null && postalAddressField.postalCode.length() > 0)
    	            {
        	            values.put(
        	                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
        	                postalAddressField.postalCode
        	            );
    	            }
    	            if (postalAddressField.formattedAddress != null && postalAddressField.formattedAddress.length() > 0)
    	                values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, postalAddressField.formattedAddress);
                    // The row is inserted even if every optional part was empty; it then carries
                    // only the raw contact id, MIME type and type.
                    activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    
                    // Default coordinates (Integer.MAX_VALUE) fail hasValidCoords, so these rows
                    // are added only when both values were actually set within range.
                    if (postalAddressField.hasValidCoords())
                    {
                        values.clear();
                        values.put(
                            ContactsContract.Data.RAW_CONTACT_ID,
                            rowContactId
                        );
                        // Both the MIME type and the column are the literal "data1". The value is
                        // the two doubles joined by a space, so latitude 48.5 and longitude 2.25
                        // give "48.5 2.25".
                        values.put(
                            ContactsContract.Data.MIMETYPE,
                            "data1"
                        );
                        values.put(
                                "data1",
                                ""+postalAddressField.latitude+" "+postalAddressField.longitude
                            );
                        activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                        values.clear();
                        values.put(
                            ContactsContract.Data.RAW_CONTACT_ID,
                            rowContactId
                        );
                        // A second row whose MIME type and column are the literal "data2", holding
                        // formattedAddress, which may be null or empty here.
                        values.put(
                            ContactsContract.Data.MIMETYPE,
                            "data2"
                        );
                        values.put(
                                "data2",
                                postalAddressField.formattedAddress
                            );
                        activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
        	    }

    	        // Converts the raw contact Uri into a contact lookup Uri, which is the target of
    	        // the ACTION_EDIT intent.
    	        Uri newlyCreatedContactUri = ContactsContract.RawContacts.getContactLookupUri(activity.getContentResolver(), 
    	                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rowContactId));

    	        // Launch the activity to edit the newly created contact
	            Intent addToContacts = new Intent(Intent.ACTION_EDIT, newlyCreatedContactUri);
                // The chooser title comes from the eStrSelect string resource; the result arrives
                // in the activity's onActivityResult with eRequestCode.
                activity.startActivityForResult(
                        Intent.createChooser(addToContacts, activity.getResources().getString(R.string.eStrSelect)),
                        eRequestCode
                );
                bRes = true;
	        }
	    } // if (activity != null && activity.getContentResolver() != null)
	    
	    return bRes;
    }
}
