/*
 * Turns a contact into a set of fields for the native engine and starts a contact search with
 * them. The contact comes either from a row the user picked or from an address Uri that was
 * received, which is first mapped to a contact id. contactSelected and locateContact both end in
 * prepareAndLocateContact. getReceivedContactData only builds and returns the ContactDataField, so
 * a caller can check it before passing it to locateContact. Every search follows the same order of
 * native calls: createContactInfo, startGroupOfFields, addField calls, an
 * endGroupOfFields/startGroupOfFields pair between groups, a final endGroupOfFields, then
 * searchContact. The class holds no fields, so calls share no state.
 */
package com.cyvelio.android.search2.contacts;

import static android.provider.BaseColumns._ID;
import static android.provider.ContactsContract.Data.CONTACT_ID;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.search2.contacts.AddressHelper.TContactInfoField;

import java.util.Map;
import java.util.Set;

/**
 * GEM Contacts Helper.
 */
public class ContactsHelper {

    /**
     * Created eagerly when the class loads, and the constructor is private, so this is the only
     * instance; it carries nothing from one call to the next.
     */
    private static ContactsHelper ourInstance = new ContactsHelper();

    public static ContactsHelper getInstance() {
        return ourInstance;
    }

    /**
     * Stands for "no known address id": contactSelected passes it directly, and getAddressId falls
     * back to it when the Uri query yields no row.
     */
    public final static String ADDRESS_ID = "-1";

    // ---------------------------------------------------------------------------------------------
    private ContactsHelper() {
    }

    // ---------------------------------------------------------------------------------------------
    public void contactSelected(Context context, Cursor cursor)
    {
        // Now that a contact has been selected, we can query the db for it and pass it to engine
        ContactDataField contactDataField = null;

        // handle contact selection
        if (cursor != null && cursor.moveToFirst())
        {
            // getColumnIndex returns -1 when the cursor has no _ID column; in that case nothing is
            // looked up and no native call is made. Only the first row of the cursor is used.
            int idColumnIndex = cursor.getColumnIndex(_ID);
            if (idColumnIndex >= 0) {
                // The picked row's _ID is passed as the contact id, paired with the "-1" address
                // id because the selection carries no address.
                contactDataField = AddressHelper.getContactData(context, cursor.getString(idColumnIndex), ADDRESS_ID, false);

                prepareAndLocateContact(contactDataField);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Retrieve the contact data for the address referenced by the received Uri
     */
    public ContactDataField getReceivedContactData(Context context, Uri uri)
    {
        // Any exception from the two queries or from AddressHelper is logged here, and the method
        // returns null; locateContact needs a non-null value, so callers must test the result
        // first.
        try {
            // The order matters: the address row id is resolved from the Uri, and then its owning
            // contact is found through that id. If the Uri gives no row, "-1" is what the contact
            // lookup receives as its argument.
            final String addressId = getAddressId(context, uri);
            final String contactId = getContactId(context, addressId);

            return AddressHelper.getContactData(context, contactId, addressId, false);
        } catch (Exception e) {
            GEMLog.error(this, "ContactsHelper.getReceivedContactData(): error = "+e.getMessage());
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    public void locateContact(ContactDataField contactDataField)
    {
        prepareAndLocateContact(contactDataField);
    }

    /**
     * Find Address ID from received Uri (the received data intent's payload)
     **/
    private String getAddressId(Context context, Uri uri){
        String addressId = ADDRESS_ID;

        // Get the Uri of the selected contact address
        // Get Address Row ID
        if (context != null && context.getContentResolver() != null) {
            // With a null projection, selection and sort order, the query returns every column of
            // the rows at the Uri; only the first row's _ID is read.
            Cursor addressCursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (addressCursor != null && addressCursor.moveToFirst()) {
                    addressId = addressCursor.getString(addressCursor.getColumnIndex(_ID));
                }
            } finally {
                // Runs even when getString throws, so the cursor is closed on every path out of
                // the try block.
                if (addressCursor != null) {
                    addressCursor.close();
                }
            }
        }

        return addressId;
    }

    /**
     * Find the contact's ID that the received address belongs to
     **/
    private String getContactId(Context context, String addressId){
        // Returned unchanged when there is no context or resolver, or when no postal row matches
        // addressId.
        String contactId = "-1";

        if (context != null && context.getContentResolver() != null) {
            // Query ContactsContract.CommonDataKinds.StructuredPostal with the addressId,
            // and find the contact's id
            String[] selectionArgs = {addressId};
            // Looks up the StructuredPostal data row whose _ID equals addressId and reads its
            // CONTACT_ID. The id is bound through "?" rather than written into the selection text.
            Cursor addressContactIdCursor = context
                    .getContentResolver()
                    .query(
                            CommonDataKinds.StructuredPostal.CONTENT_URI,
                            null,
                            _ID + " = ?",
                            selectionArgs,
                            null
                    );

            try {
                if (addressContactIdCursor != null && addressContactIdCursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if CONTACT_ID is
                    // missing; getReceivedContactData catches it and logs it.
                    contactId = addressContactIdCursor.getString(
                            addressContactIdCursor.getColumnIndexOrThrow(
                                    CONTACT_ID
                            ));
                }
            } finally {
                if (addressContactIdCursor != null) {
                    addressContactIdCursor.close();
                }
            }
        }

        return contactId;
    }

    // ---------------------------------------------------------------------------------------------
    private void prepareAndLocateContact(ContactDataField contactDataField)
    {
        // Requires contactDataField and its structuredName-independent lists cAddr, phoneNr,
        // email, url and organization to be non-null, since their sizes are read without checks.
        // Each string field is sent only when it is non-null and non-empty, and each addField call
        // tags its value with the ordinal of a TContactInfoField constant. The first group stays
        // open to collect the name parts, note, nickname, dates and coordinates.
        Native.createContactInfo();
        Native.startGroupOfFields();

        if (contactDataField.structuredName != null)
        {
            if (contactDataField.structuredName.displayName != null && 
                contactDataField.structuredName.displayName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): displayName = "+contactDataField.structuredName.displayName);
                Native.addField(TContactInfoField.DisplayName.ordinal(), contactDataField.structuredName.displayName);
            }
            if (contactDataField.structuredName.firstName != null && 
                contactDataField.structuredName.firstName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): firstName = "+contactDataField.structuredName.firstName);
                Native.addField(TContactInfoField.FirstName.ordinal(), contactDataField.structuredName.firstName);
            }
            if (contactDataField.structuredName.lastName != null && 
                contactDataField.structuredName.lastName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): lastName = "+contactDataField.structuredName.lastName);
                Native.addField(TContactInfoField.LastName.ordinal(), contactDataField.structuredName.lastName);
            }
            if (contactDataField.structuredName.middleName != null && 
                contactDataField.structuredName.middleName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): middleName = "+contactDataField.structuredName.middleName);
                Native.addField(TContactInfoField.MiddleName.ordinal(), contactDataField.structuredName.middleName);
            }
            if (contactDataField.structuredName.prefix != null && 
                contactDataField.structuredName.prefix.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): prefix = "+contactDataField.structuredName.prefix);
                Native.addField(TContactInfoField.Prefix.ordinal(), contactDataField.structuredName.prefix);
            }
            if (contactDataField.structuredName.suffix != null && 
                contactDataField.structuredName.suffix.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): suffix = "+contactDataField.structuredName.suffix);
                // The suffix value goes to the engine under the constant spelled Sufix.
                Native.addField(TContactInfoField.Sufix.ordinal(), contactDataField.structuredName.suffix);
            }
            if (contactDataField.structuredName.phoneticFirstName != null && 
                contactDataField.structuredName.phoneticFirstName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): phoneticFirstName = "+contactDataField.structuredName.phoneticFirstName);
                Native.addField(TContactInfoField.PhoneticFirstName.ordinal(), contactDataField.structuredName.phoneticFirstName);
            }
            if (contactDataField.structuredName.phoneticLastName != null && 
                contactDataField.structuredName.phoneticLastName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): phoneticLastName = "+contactDataField.structuredName.phoneticLastName);
                Native.addField(TContactInfoField.PhoneticLastName.ordinal(), contactDataField.structuredName.phoneticLastName);
            }
            if (contactDataField.structuredName.phoneticMiddleName != null && 
                contactDataField.structuredName.phoneticMiddleName.length() > 0)
            {
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): phoneticMiddleName = "+contactDataField.structuredName.phoneticMiddleName);
                Native.addField(TContactInfoField.PhoneticMiddleName.ordinal(), contactDataField.structuredName.phoneticMiddleName);
            }
        }

        if (contactDataField.note != null && contactDataField.note.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): note = "+contactDataField.note);
            Native.addField(TContactInfoField.Note.ordinal(), contactDataField.note);
        }
        if (contactDataField.nickname != null && 
            contactDataField.nickname.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): nickname = "+contactDataField.nickname);
            Native.addField(TContactInfoField.Nickname.ordinal(), contactDataField.nickname);
        }
        if (contactDataField.bDay != null && 
            contactDataField.bDay.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): bDay = "+contactDataField.bDay);
            Native.addField(TContactInfoField.Birthday.ordinal(), contactDataField.bDay);
        }
        if (contactDataField.annv != null && 
            contactDataField.annv.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): annv = "+contactDataField.annv);
            Native.addField(TContactInfoField.Anniversary.ordinal(), contactDataField.annv);
        }
        if (contactDataField.latLongString != null && contactDataField.latLongString.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): latLongString = "+
                contactDataField.latLongString);
            Native.addField(TContactInfoField.CoordinatesString.ordinal(), contactDataField.latLongString);
        }
        
        // In each list, the first item joins whatever group is open and each later item opens a
        // new one. Example with two addresses, one phone and no other lists: group 1 holds the
        // name fields and address 0; group 2 holds address 1; phone 0 then lands in group 2 as
        // well, because i is 0 and no new group is opened for it.
        if (contactDataField.cAddr.size() > 0)
        {
            for (int i=0; i<contactDataField.cAddr.size(); i++)
            {
                // each further address goes into its own group of fields
                if (i > 0)
                {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                // addContactAddress can add several fields (city, street and so on) to the current
                // group; all of them describe the same address.
                addContactAddress(contactDataField.cAddr.get(i));
            }
        }
        if (contactDataField.phoneNr.size() > 0)
        {
            for (int i=0; i<contactDataField.phoneNr.size(); i++)
            {
                if (i > 0)
                {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): phone = "+contactDataField.phoneNr.get(i));
                Native.addField(TContactInfoField.PhoneNumber.ordinal(), contactDataField.phoneNr.get(i));
            }
        }
        if (contactDataField.email.size() > 0)
        {
            for (int i=0; i<contactDataField.email.size(); i++)
            {
                if (i > 0)
                {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): email.get(i) = "+contactDataField.email.get(i));
                Native.addField(TContactInfoField.Email.ordinal(), contactDataField.email.get(i));
            }
        }
        if (contactDataField.url.size() > 0)
        {
            for (int i=0; i<contactDataField.url.size(); i++)
            {
                if (i > 0)
                {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): url.get(i) = "+contactDataField.url.get(i));
                Native.addField(TContactInfoField.URL.ordinal(), contactDataField.url.get(i));
            }
        }
        // Unlike the lists above, every organization entry, the first one included, closes the
        // open group and starts a new one. The company (map key) and the job title (map value)
        // share one group. The entries are visited in whatever order the Map implementation gives.
        if (contactDataField.organization.size() > 0)
        {
            Set<Map.Entry<String, String>> orgSet = contactDataField.organization.entrySet();
            for (Map.Entry<String,String> orgEntry : orgSet)
            {
                Native.endGroupOfFields();
                Native.startGroupOfFields();

                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): company = "+orgEntry.getKey());
                GEMLog.debug(this, "ContactsHelper.prepareAndLocateContact(): jobTitle = "+orgEntry.getValue());
                Native.addField(TContactInfoField.Company.ordinal(), orgEntry.getKey());
                Native.addField(TContactInfoField.JobTitle.ordinal(), orgEntry.getValue());
            }
        }

        // Each endGroupOfFields above is followed at once by startGroupOfFields, so exactly one
        // group is open here; this closes it before the search runs.
        Native.endGroupOfFields();

        Native.searchContact();
    }

    // ---------------------------------------------------------------------------------------------
    private void addContactAddress(PostalAddressField postalAddressField)
    {
        // Adds the address's non-empty parts to the group that is currently open, without opening
        // or closing groups itself; prepareAndLocateContact handles the grouping.
        if (postalAddressField.city != null && postalAddressField.city.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): city = "+postalAddressField.city);
            Native.addField(TContactInfoField.City.ordinal(), postalAddressField.city);
        }
        if (postalAddressField.country != null && postalAddressField.country.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): country = "+postalAddressField.country);
            Native.addField(TContactInfoField.Country.ordinal(), postalAddressField.country);
        }
        if (postalAddressField.countryCode != null && postalAddressField.countryCode.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): country code = "+postalAddressField.countryCode);
            Native.addField(TContactInfoField.CountryCode.ordinal(), postalAddressField.countryCode);
        }
        if (postalAddressField.county != null && postalAddressField.county.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): county = "+postalAddressField.county);
            Native.addField(TContactInfoField.County.ordinal(), postalAddressField.county);
        }
        if (postalAddressField.street != null && postalAddressField.street.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): street = "+postalAddressField.street);
            Native.addField(TContactInfoField.StreetName.ordinal(), postalAddressField.street);
        }
        if (postalAddressField.number != null && postalAddressField.number.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): number = "+postalAddressField.number);
            Native.addField(TContactInfoField.StreetNumber.ordinal(), postalAddressField.number);
        }
        if (postalAddressField.settlement != null && postalAddressField.settlement.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): settlement = "+postalAddressField.settlement);
            // The settlement value is sent to the engine under the State field.
            Native.addField(TContactInfoField.State.ordinal(), postalAddressField.settlement);
        }
        if (postalAddressField.poBox != null && postalAddressField.poBox.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): poBox = "+postalAddressField.poBox);
            Native.addField(TContactInfoField.PObox.ordinal(), postalAddressField.poBox);
        }
        if (postalAddressField.postalCode != null && postalAddressField.postalCode.length() > 0)
        {
            GEMLog.debug(this, "ContactsHelper.addContactAddress(): postalCode = "+postalAddressField.postalCode);
            Native.addField(TContactInfoField.PostalCode.ordinal(), postalAddressField.postalCode);
        }
    }

}
