/*
 * Reads one contact's details from the Android contacts provider into a ContactDataField and can
 * flatten an address into a single comma-separated line. getContactData runs one private query per
 * kind of data, and copies a result only when that helper returned non-null; helpers return null
 * when no row matches, so the holder's defaults stay in place. Address rows are split into street,
 * house number, country and country code before they are optionally re-encoded with encodeAddress.
 * Each helper opens and closes its own cursor, so the calls do not depend on each other's order.
 */
package com.cyvelio.android.search2.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.cyvelio.android.logging.GEMLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressHelper
{
    /**
     * Joins the non-empty parts in the order street, number, postal code, city, settlement,
     * county, country, country code, each followed by ", ". A number is written only after a
     * non-empty street, and a country code only after a non-empty country. Example: street "Main
     * St", number "5", city "Springfield" and everything else null give "Main St, 5, Springfield,
     * " before the trailing separator is cut and "Main St, 5, Springfield" after. All parts null
     * or empty give "".
     */
    public static String encodeAddress(String street, String number, String city, String settlement, String county,
            String country, String countryCode, String postalCode)
    {
        StringBuilder address = new StringBuilder();
        if (street != null && street.length() > 0) 
        {
            address.append(street);
            address.append(", ");

            if (number != null && number.length() > 0) 
            {
                address.append(number);
                address.append(", ");
            }
        }
        if (postalCode != null && postalCode.length() > 0) 
        {
            address.append(postalCode);
            address.append(", ");
        }
        if (city != null && city.length() > 0) 
        {
            address.append(city);
            address.append(", ");
        }

        if (settlement != null && settlement.length() > 0) 
        {
            address.append(settlement);
            address.append(", ");
        }

        if (county != null && county.length() > 0) 
        {
            address.append(county);
            address.append(", ");
        }

        if (country != null && country.length() > 0) 
        {
            address.append(country);
            address.append(", ");
            if (countryCode != null && countryCode.length() > 0) 
            {
                address.append(countryCode);
                address.append(", ");
            }
        }

        // Every appended part ends with ", ", so a non-empty builder has at least three characters
        // and the read at length minus two stays in range.
        if (address.length() > 0 && address.charAt(address.length() - 2) == ',' && 
            address.length() > 0 && address.charAt(address.length() - 1) == ' ')
        {
            // Deleting the comma first moves the trailing space to the new last index, so the
            // second call removes the space.
            address.deleteCharAt(address.length() - 2);
            address.deleteCharAt(address.length() - 1);
        }
        else if (address.length() > 0 && address.charAt(address.length() - 1) == ',')
            address.deleteCharAt(address.length() - 1);

        return address.toString();
    }
    
    /**
     * id is the contact id, and adrid is an address row id or "-1" to load every postal address of
     * the contact. encodeAddress chooses between the rebuilt address line and the provider's
     * formatted address.
     */
    public static ContactDataField getContactData(Context context, String id, String adrid, boolean encodeAddress) 
    {
        ContactDataField data = new ContactDataField();
        
        GEMLog.debug(AddressHelper.class, "AddressHelper.getContactData(): contactID = " + id);
        GEMLog.debug(AddressHelper.class, "AddressHelper.getContactData(): addressID = " + adrid);
        
        ContactDataField.ContactStructuredName sn = getContactStructuredNameData(data, context, id);
        if (sn != null)
            data.structuredName = sn;
        
        // Every matching address row is appended, so with adrid "-1" the list can hold several
        // entries.
        ArrayList<PostalAddressField> pa = getContactStructuredAddressData(context, id, adrid, encodeAddress);
        if (pa != null)
            data.cAddr.addAll(pa);
        
        // The lat/long string is the contact's first note when that note is longer than four
        // characters, so the same text can also end up in note below.
        String ll = getContactLatLongData(context, id);
        if (ll != null)
            data.latLongString = ll;

        ArrayList<String> pn = getContactPhoneData(context, id);
        if (pn != null)
            data.phoneNr.addAll(pn);

        ArrayList<String> em = getContactEmailData(context, id);
        if (em != null)
            data.email.addAll(em);

        ArrayList<String> url = getContactUrlData(context, id);
        if (url != null)
            data.url.addAll(url);

        // The map is keyed by company name; see getContactOrganizationData for how duplicates
        // collapse.
        HashMap<String, String> org = getContactOrganizationData(context, id);
        if (org != null)
            data.organization.putAll(org);
        
        String note = getContactNoteData(context, id);
        if (note != null)
            data.note = note;
        
        String nn = getContactNicknameData(context, id);
        if (nn != null)
            data.nickname = nn;
        
        String bd = getContactBirthdayData(context, id);
        if (bd != null)
            data.bDay = bd;
        
        String annv = getContactAnniversaryData(context, id);
        if (annv != null)
            data.annv = annv;
        
        return data;
    }
     
    /**
     * Only the first structured-name row of the contact is read. With no row the method returns
     * null and the caller keeps the holder's existing name.
     */
    private static ContactDataField.ContactStructuredName getContactStructuredNameData(ContactDataField data, Context context, String id)
    {
        ContactDataField.ContactStructuredName sn;
        String mime = StructuredName.CONTENT_ITEM_TYPE;
            
        ContentResolver cr = context.getContentResolver();
        Cursor cur =
                cr.query(Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { id, mime }, null);

        if (cur != null && cur.moveToFirst())
        {
            // ContactStructuredName is an inner class, so it is created through the data instance
            // passed in.
            sn = data.new ContactStructuredName();
            sn.middleName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
            sn.lastName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
            sn.displayName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
            sn.firstName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
            sn.prefix = cur.getString(cur.getColumnIndexOrThrow(StructuredName.PREFIX));
            sn.suffix = cur.getString(cur.getColumnIndexOrThrow(StructuredName.SUFFIX));
            sn.phoneticLastName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));
            sn.phoneticFirstName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
            sn.phoneticMiddleName = cur.getString(cur.getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
        }
        else 
            sn = null;
        cur.close();
        return sn;
    }
    
    /**
     * Returns one PostalAddressField per matching row in cursor order, or null when no row
     * matches.
     */
    private static ArrayList<PostalAddressField> getContactStructuredAddressData(Context context, String contactID, String addressID, boolean encode) 
    {
        String[] args = null;
        String query = "";
        
        // "-1" selects every postal row of the contact; any other value selects the single row
        // whose _ID equals it.
        if (!addressID.equals("-1"))
        {
            args = new String[] { addressID };
            query = StructuredPostal._ID + " = ?";
        }
        else
        {
            args = new String[] { contactID };
            query = ContactsContract.Data.CONTACT_ID + " = ?";
        }
    
        ContentResolver cr = context.getContentResolver();
        
        Cursor cur = cr.query(StructuredPostal.CONTENT_URI, null, query, args, null);
        
        ArrayList<PostalAddressField> addresses = null;
        
        while (cur.moveToNext())
        {
            PostalAddressField address = new PostalAddressField();
            
            // address
            String street = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.STREET));
            
            // city
            String city = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.CITY));
            
            // country
            int ci = cur.getColumnIndexOrThrow(StructuredPostal.COUNTRY);

            // zip
            String zip = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.POSTCODE));
            
            //  P.O.Box
            String po = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.POBOX));

            // formatted address
            int fai = cur.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS);
            String formattedAddress = cur.getString(fai);
            GEMLog.debug(AddressHelper.class, "AddressHelper.getContactStructuredAddressData(): formattedAddress = " + formattedAddress);

            // get the country code - that's the part after comma
            String countryCode = cur.getString(ci);            
            int i = countryCode == null ? -1 : countryCode.indexOf(',');            
            if (i > 0)
            {
                address.country = countryCode.substring(0, i); 
                if (i < countryCode.length() - 1)
                    address.countryCode = countryCode.substring(i + 1).trim();
            }
            else
                address.country = countryCode;
            
            // get house number
            i = street == null ? -1 : street.indexOf(',');
            
            // The street is split at its first comma only when the trimmed rest parses as an int.
            // "Main St, 12" gives street "Main St" and number "12", while "Main St, 12a" or a
            // number too large for int keeps the whole text as the street with no number.
            if (i > 0)
            {
                if (i < street.length() - 1)
                {
                    String number = street.substring(i + 1).trim();
                    // parseInt serves only as a test; its result is discarded and the number keeps
                    // its original text.
                    try
                    {
                        // check if the part after the comma is house number
                        Integer.parseInt(number);
                        
                        // if so, split street name and house number
                        address.street = street.substring(0, i);
                        address.number = street.substring(i + 1).trim();
                    }
                    catch (Exception x) 
                    {
                        address.street = street; 
                    }
                }
                else
                    address.street = street;
            }
            else
                address.street = street;
            
            // REGION is stored as settlement and NEIGHBORHOOD as county, and encodeAddress
            // receives them in those roles.
            String settlement = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.REGION));
            String county = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.NEIGHBORHOOD));
            
            address.settlement = settlement; 
            address.county = county; 
            address.city = city; 
            address.postalCode = zip;
            
            // With encode set, the line is rebuilt from the split fields, so it follows the street
            // and number split above rather than the provider's formatted text.
            if (encode) 
            {
                address.formattedAddress = encodeAddress(address.street, address.number, 
                        address.city, address.settlement, address.county, address.country, 
                        address.countryCode, address.postalCode);
            } 
            else
                address.formattedAddress = formattedAddress;
            
            address.poBox = po;
            
            // The list is created on the first row only, which is why an empty result comes back
            // as null rather than an empty list.
            if (addresses == null)
                addresses = new ArrayList<PostalAddressField>();
            
            addresses.add(address);
        }
        
        cur.close();
        return addresses;
    }

    /**
     * Reads the first Note row of the contact rather than a dedicated location field. A note
     * "1234" gives null, while "47.5,19.0" is returned unchanged with no parsing.
     */
    private static String getContactLatLongData(Context context, String id) {
        
        String mime = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
        
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(Data.CONTENT_URI, null, 
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{id, mime}, null);
        
        if (cur.moveToFirst())
        {
            String latlong = cur.getString(cur.getColumnIndex(Note.NOTE));
            if (latlong != null && latlong.length() > 4)
            {
                cur.close();
                return latlong;
            }
        }
        
        cur.close();
        return null;
    }

    /**
     * Collects every phone number of the contact in cursor order, duplicates included, or returns
     * null when there are none.
     */
    private static ArrayList<String> getContactPhoneData(Context context, String id) {
        
        ArrayList<String> phones = null;
        
        String[] projection = 
            new String[]
                {
                 CommonDataKinds.Phone.NUMBER
                };

        String selection = CommonDataKinds.Phone.CONTACT_ID + "=?";
        String[] selectionArgs = new String[] {id};

        ContentResolver cr = context.getContentResolver();
        
        Cursor cur = 
                cr.query(CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);

        if (cur != null) 
        {
            int count = cur.getCount();
            if (count > 0) 
            {
                while (cur.moveToNext()) 
                {
                    String phone = cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));
                    if (phones == null)
                        phones = new ArrayList<String>();
                    phones.add(phone);
                }
            }
        }    
        cur.close();
        return phones;
    }

    /**
     * Works like the phone helper, but for email addresses. Both sides of each SDK check name
     * Email.ADDRESS, so every platform version reads the same column.
     */
    private static ArrayList<String> getContactEmailData(Context context, String id) {
        
        ArrayList<String> emails = null;
        
        String[] projection = 
            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 
                new String[]{CommonDataKinds.Email.ADDRESS} : 
                new String[]{CommonDataKinds.Email.ADDRESS};

        String selection = CommonDataKinds.Email.CONTACT_ID + "=?";
        String[] selectionArgs = new String[] {id};

        ContentResolver cr = context.getContentResolver();
        
        Cursor cur = cr.query(CommonDataKinds.Email.CONTENT_URI, projection, 
                selection, selectionArgs, null);

        if (cur != null) 
        {
            int count = cur.getCount();
            if (count > 0) 
            {
                while (cur.moveToNext()) 
                {
                    String email = 
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 
                                cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Email.ADDRESS)) :
                                cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Email.ADDRESS));

                    if (emails == null)
                        emails = new ArrayList<String>();
                    emails.add(email);
                }
            }
        }  
        cur.close();
        return emails;
    }

    /**
     * Website rows are read from the generic data table filtered by mime type; the result is null
     * when the contact has none.
     */
    private static ArrayList<String> getContactUrlData(Context context, String id) {

        ArrayList<String> urls = null;
        
        String[] projection = 
            new String[] {CommonDataKinds.Website.URL};

        String mime = CommonDataKinds.Website.CONTENT_ITEM_TYPE;
        String selection = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        String[] selectionArgs = new String[] {id, mime};

        ContentResolver cr = context.getContentResolver();
        
        Cursor cur = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cur != null) 
        {
            int count = cur.getCount();
            if (count > 0) 
            {
                while (cur.moveToNext()) 
                {
                    String url = cur.getString(
                            cur.getColumnIndexOrThrow(CommonDataKinds.Website.URL));
                    
                    if (urls == null)
                        urls = new ArrayList<String>();
                    urls.add(url);
                }
            }
        }   
        cur.close();
        return urls;
    }

    /**
     * Maps company to job title. If two organization rows share a company, the later row's title
     * replaces the earlier one, and a null company is kept as a null key.
     */
    private static HashMap<String, String> getContactOrganizationData(Context context, String id) {

        HashMap<String, String> organization = null;
        
        String mime = CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
        
        ContentResolver cr = context.getContentResolver();
        Cursor cur =
                cr.query(Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { id, mime }, null);

        if (cur != null) 
        {
            int count = cur.getCount();
            if (count > 0) 
            {
                while (cur.moveToNext()) 
                {
                    String company = cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Organization.COMPANY));
                    String title = cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Organization.TITLE));
                    
                    if (organization == null)
                        organization = new HashMap<String, String>();
                    organization.put(company, title);
                }
            }
        }   
        cur.close();
        return organization;
    }

    /**
     * Runs the same query as getContactLatLongData but returns the first note's text at any
     * length, or null.
     */
    private static String getContactNoteData(Context context, String id) {
        
        String note = null;
        
        String mime = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
        
        ContentResolver cr = context.getContentResolver();
        Cursor cur =
                cr.query(Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { id, mime }, null);
        
        if (cur != null && cur.moveToFirst())
            note = cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Note.NOTE));
        
        cur.close();
        return note;    
    }

    /**
     * Returns the name from the first nickname row, or null.
     */
    private static String getContactNicknameData(Context context, String id) {
        
        String nickname = null;
        
        String mime = CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
        
        ContentResolver cr = context.getContentResolver();
        Cursor cur =
                cr.query(Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { id, mime }, null);
        
        if (cur != null && cur.moveToFirst())
            nickname = cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Nickname.NAME));
        
        cur.close(); 
        return nickname;
    }

    /**
     * Only START_DATE is read from the projection. 3 is the value of Event.TYPE_BIRTHDAY, and the
     * first matching row's raw date string is returned without parsing.
     */
    private static String getContactBirthdayData(Context context, String id) {
        
        String bday = null;
        
        String[] projection = new String[] {Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                ContactsContract.Contacts.DISPLAY_NAME :
                    ContactsContract.Contacts.DISPLAY_NAME,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                            Data.CONTACT_ID :
                                Data.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE };                
        
        String selection = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=3";
        String[] selectionArgs = new String[] { id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };

        ContentResolver cr = context.getContentResolver();
        
        Cursor cur = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cur != null && cur.moveToFirst()) 
            bday = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
    
        cur.close();
        return bday;
    }

    /**
     * Same as the birthday query, but with Event.TYPE 1, the value of Event.TYPE_ANNIVERSARY.
     */
    private static String getContactAnniversaryData(Context context, String id) {
        
        String annv = null;
        
        String[] projection = new String[] {Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                ContactsContract.Contacts.DISPLAY_NAME :
                    ContactsContract.Contacts.DISPLAY_NAME,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                            Data.CONTACT_ID :
                                Data.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE };                
        
        String selection = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=1";
        String[] selectionArgs = new String[] { id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };

        ContentResolver cr = context.getContentResolver();
        
        Cursor cur = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cur != null && cur.moveToFirst()) 
            annv = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
        
        cur.close();
        return annv;
    }
    
    /**
     * Identifiers for contact attributes, not referenced by the helpers above. Declaration order
     * fixes each constant's ordinal, so inserting a constant shifts every later one.
     */
    public enum TContactInfoField 
    {
        City,
        Country,
        CountryCode,
        County,
        DisplayName,
        FirstName,
        FullAddress,
        CoordinatesString,
        Latitude,
        LastName,
        Longitude,
        Email,
        PhoneNumber,
        PostalCode,
        Settlement,
        State,
        StreetName,
        StreetNumber,
        Tag,
        URL,
        Company,
        JobTitle,
        Department,
        IM,
        Profile,
        InstantMessage,
        Birthday,
        Data,
        RelatedPeople,
        Note,
        Prefix,
        PhoneticFirstName,
        PhoneticLastName,
        PhoneticMiddleName,
        MiddleName,
        Sufix,
        Nickname,
        PObox,
        Neighborhood,
        Anniversary
    };
}
