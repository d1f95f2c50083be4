/*
 * Moves contact data between the device contacts provider and the app's ContactDataField model, in
 * both directions. saveAsContact turns one ContactDataField into ContentValues data rows and opens
 * the system insert-contact screen with them. contactSelected takes a picker cursor and loads the
 * whole contact through getContactData. It then reports known coordinates to Native, asks Native
 * to search by address text, or opens ChooseContactAddressActivity when there are several
 * addresses. getContactData calls private query helpers, each running ContentResolver queries
 * filtered by contact id and closing its cursor before it returns. Coordinates are written by
 * saveAsContact as a "latitude longitude" note and parsed back by getContactData.
 */
package com.lorvonex.androidsphere.contacts

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.native_.Native

/**
 * Holds no fields. Each call works only from its arguments, the contacts provider, and
 * GEMApplication.
 */
internal object ContactsHelper {

    /**
     * Builds one ContentValues per data kind. The organization row is always added. Phone, website
     * and address rows are added only when their lists are non-empty, and only the first element
     * of each list is used. The coordinate note is built inside the address branch, so a contact
     * with coordinates but no address saves no coordinates.
     */
    fun saveAsContact(activity: Activity, contact: ContactDataField) {
        // Insert.ACTION on Contacts.CONTENT_URI hands the rows to the system contact editor rather
        // than writing to the provider here, so nothing is stored until the user confirms there.
        val intent = Intent(
            ContactsContract.Intents.Insert.ACTION,
            ContactsContract.Contacts.CONTENT_URI
        )

        // Each ContentValues in this list becomes one data row of the new contact, and its
        // MIMETYPE entry decides which kind of row it is.
        val data = ArrayList<ContentValues>()
        // cv is reassigned to a fresh instance before each new row. data keeps references, so
        // filling the same object again would also change rows already added.
        var cv = ContentValues()

        cv.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        )
        cv.put(
            ContactsContract.CommonDataKinds.Organization.COMPANY,
            contact.contactStructuredName.lastName
        )
        data.add(cv)

        if (contact.phoneNumbers.isNotEmpty()) {
            cv = ContentValues()
            cv.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )
            cv.put(
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MAIN
            )
            // Only the first phone number is saved, always typed as TYPE_MAIN.
            cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneNumbers[0])
            data.add(cv)
        }

        if (contact.url.isNotEmpty()) {
            cv = ContentValues()
            cv.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )
            cv.put(
                ContactsContract.CommonDataKinds.Website.TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE
            )
            // Only the first URL is saved, always typed as a homepage.
            cv.put(ContactsContract.CommonDataKinds.Website.URL, contact.url[0])
            data.add(cv)
        }

        if (contact.address.isNotEmpty()) {

            cv = ContentValues()
            // The first entry is read as nullable and every later access uses ?., so a null entry
            // still adds a postal row, carrying only MIMETYPE and TYPE.
            val contactAddress: AddressField? = contact.address[0]

            cv.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            )

            cv.put(
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
            )
            // Street and number are stored together as "street, number", e.g. "Main St" and "12"
            // give "Main St, 12". getContactAddressData splits this back only when the text after
            // the comma parses as an Int. A number without a street is dropped.
            var composedStreetWithNumber = ""

            if (contactAddress?.street?.isNotEmpty() == true) {
                composedStreetWithNumber += contactAddress.street
                if (contactAddress.number?.isNotEmpty() == true) {
                    composedStreetWithNumber += ", " + contactAddress.number
                }
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                    composedStreetWithNumber
                )
            }

            // Builds a fallback formatted address by appending each present part with a ", "
            // separator. For example, street "Main St, 12", city "Springfield" and postal code
            // "12345" give "Main St, 12, Springfield, 12345".
            var composedAddress = composedStreetWithNumber
            if (contactAddress?.city?.isNotEmpty() == true) {
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                    contactAddress.city
                )
                composedAddress += (if (composedAddress.isEmpty()) "" else ", ") + contactAddress.city

            }
            // Settlement goes into REGION and county into NEIGHBORHOOD. getContactAddressData
            // reads these two columns back in the same pairing, so a round trip keeps each value
            // in its field.
            if (contactAddress?.settlement?.isNotEmpty() == true) {
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                    contactAddress.settlement
                )
                composedAddress += (if (composedAddress.isEmpty()) "" else ", ") + contactAddress.settlement
            }
            if (contactAddress?.county?.isNotEmpty() == true) {
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                    contactAddress.county
                )
                composedAddress += (if (composedAddress.isEmpty()) "" else ", ") + contactAddress.county
            }
            if (contactAddress?.country?.isNotEmpty() == true) {
                // The country column gets "country, code" when a code exists, e.g. "France" and
                // "FR" give "France, FR". getContactAddressData splits this at the first comma.
                // The composed address receives only the country name.
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                    contactAddress.country +
                            if (!contactAddress.countryCode.isNullOrEmpty()) ", " + contactAddress.countryCode else ""
                )
                composedAddress += (if (composedAddress.isEmpty()) "" else ", ") + contactAddress.country
            }
            if (contactAddress?.postalCode?.isNotEmpty() == true) {
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                    contactAddress.postalCode
                )
                composedAddress += (if (composedAddress.isEmpty()) "" else ", ") + contactAddress.postalCode
            }

            // A stored formattedAddress takes precedence over the composed text. When both are
            // empty, no FORMATTED_ADDRESS value is put at all.
            if (contactAddress?.formattedAddress?.isNotEmpty() == true) {
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                    contactAddress.formattedAddress
                )
            } else if (composedAddress.isNotEmpty()) {
                cv.put(
                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                    composedAddress
                )
            }

            data.add(cv)

            // Coordinates are saved as a Note row only when hasValidCoordinates() returns true.
            if (contact.hasValidCoordinates()) {
                cv = ContentValues()
                cv.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                )

                val latitude: Double? = contact.latitude
                val longitude: Double? = contact.longitude
                // The note text is latitude, one space, longitude, e.g. "48.85 2.35".
                // getContactData splits on exactly one space and accepts only two parts, so this
                // format must stay in step with that parser.
                cv.put(ContactsContract.CommonDataKinds.Note.NOTE, "$latitude $longitude")

                data.add(cv)
            }
        }

        // ContentValues is Parcelable, so the whole row list can travel in the intent under
        // Insert.DATA.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data)

        activity.startActivity(intent)
    }

    /**
     * Uses only the first row of the picker cursor. It returns without any effect when the cursor
     * is empty or has no _ID column. Otherwise it ends in exactly one of three actions: a
     * located-contact callback, an address search, or an address chooser screen.
     */
    fun contactSelected(context: Context, cursor: Cursor) {

        if (cursor.moveToFirst()) {
            val contactId: String
            // getColumnIndex returns -1 for a missing column instead of throwing, which the check
            // below relies on.
            val columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID)
            if (columnIndex >= 0) {
                contactId = cursor.getString(columnIndex)
            } else {
                return
            }

            val contact: ContactDataField = getContactData(context, contactId)


            // Empty strings mean "not present". Double.MAX_VALUE marks a coordinate as unknown and
            // is tested below.
            var street = ""
            var number = ""
            var postCode = ""
            var district = ""
            var city = ""
            var region = ""
            var country = ""
            var lat = Double.MAX_VALUE
            var lon = Double.MAX_VALUE
            var phoneNumber = ""
            var urlAddr = ""

            // Phone and URL are filled only inside this branch. A contact without addresses
            // therefore never reports them, but they are only sent on the located path, which also
            // needs an address.
            if (contact.address.isNotEmpty()) {
                val contactAddrest: AddressField? = contact.address[0]
                if (contactAddrest != null) {
                    street = contactAddrest.street ?: ""
                    number = contactAddrest.number ?: ""
                    postCode = contactAddrest.postalCode ?: ""
                    district = contactAddrest.settlement ?: ""
                    city = contactAddrest.city ?: ""
                    region = contactAddrest.county ?: ""
                    country = contactAddrest.country ?: ""
                    // Latitude and longitude come from the contact, not the address, yet they are
                    // copied only when the first address is non-null. Otherwise they stay at the
                    // sentinel and the search path is taken.
                    lat = contact.latitude ?: Double.MAX_VALUE
                    lon = contact.longitude ?: Double.MAX_VALUE
                }
                phoneNumber =
                    if (contact.phoneNumbers.isNotEmpty()) contact.phoneNumbers[0].toString() else ""
                urlAddr =
                    if (contact.url.isNotEmpty()) contact.url[0].toString() else ""
            }

            // If either coordinate is unknown, the contact is handled by address text instead of
            // by position.
            if (lat == Double.MAX_VALUE || lon == Double.MAX_VALUE) {
                // With exactly one address, the search text is built as number, street, city,
                // region, district, postal code, skipping empty parts. For example, number "12",
                // street "Main St" and city "Springfield" give "12, Main St, Springfield". Country
                // is not included. A null address entry gives an empty search string.
                if (contact.address.size == 1) {
                    var addresStr = ""
                    if (number.isNotEmpty()) {
                        addresStr += number
                    }
                    if (street.isNotEmpty()) {
                        addresStr += (if (addresStr.isEmpty()) "" else ", ") + street
                    }
                    if (city.isNotEmpty()) {
                        addresStr += (if (addresStr.isEmpty()) "" else ", ") + city
                    }
                    if (region.isNotEmpty()) {
                        addresStr += (if (addresStr.isEmpty()) "" else ", ") + region
                    }
                    if (district.isNotEmpty()) {
                        addresStr += (if (addresStr.isEmpty()) "" else ", ") + district
                    }
                    if (postCode.isNotEmpty()) {
                        addresStr += (if (addresStr.isEmpty()) "" else ", ") + postCode
                    }
                    GEMSdk.post { Native.searchContact(addresStr) }
                } else if (contact.address.size > 1) {
                    // With several addresses, the choice is left to ChooseContactAddressActivity,
                    // which receives the contact id under the key "contactId".
                    val activityIntent = Intent(
                        GEMApplication.applicationContext,
                        ChooseContactAddressActivity::class.java
                    )
                    activityIntent.putExtra("contactId", contactId)
                    val topActivity: AppCompatActivity? = GEMApplication.topActivity
                    // When GEMApplication has no top activity, the chooser is not started and the
                    // selection is dropped.
                    topActivity?.startActivity(activityIntent)
                } else {
                    // With no addresses at all, Native.searchContact still runs, with an empty
                    // string.
                    GEMSdk.post { Native.searchContact("") }
                }
            } else {
                // Both coordinates are known here, which implies the first address was non-null.
                // All collected fields are passed in one Native.onContactLocated call inside
                // GEMSdk.post.
                GEMSdk.post {
                    Native.onContactLocated(
                        lat,
                        lon,
                        street,
                        number,
                        postCode,
                        district,
                        city,
                        region,
                        country,
                        phoneNumber,
                        urlAddr
                    )
                }
            }
        }
    }

    /**
     * Assembles a ContactDataField by calling one helper per data kind. This makes ten provider
     * queries, plus one or two more for coordinates. List results are copied into mutable lists
     * for the model. A contact id that matches nothing yields empty strings, empty collections and
     * default name fields.
     */
    fun getContactData(context: Context, contactId: String): ContactDataField {
        val contactData = ContactDataField()

        contactData.contactStructuredName = getContactStructuredNameData(context, contactId)

        contactData.address = getContactAddressData(context, contactId).toMutableList()

        contactData.phoneNumbers = getContactPhoneData(context, contactId).toMutableList()

        contactData.emails = getContactEmailData(context, contactId).toMutableList()

        contactData.url = getContactUrlData(context, contactId).toMutableList()

        contactData.organization = getContactOrganizationData(context, contactId)

        contactData.note = getContactNoteData(context, contactId)
        contactData.nickname = getContactNicknameData(context, contactId)
        contactData.birthday = getContactBirthdayData(context, contactId)
        contactData.anniversary = getContactAnniversaryData(context, contactId)

        // First looks in the NOTE column of Note rows, which is where saveAsContact writes
        // coordinates.
        var latLong =
            getContactLatLongData(context, contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.NOTE)
        if (latLong.isEmpty()) {
            // If no note qualifies, a second lookup is made through the same helper. When both
            // return "", latitude and longitude are left unset.
            latLong =
                getContactLatLongData(context, contactId, ContactsContract.RawContacts.Data.DATA1, ContactsContract.RawContacts.Data.DATA1)
        }

        if (latLong.isNotEmpty()) {
            val latLongPair: List<String> = latLong.split(" ")
            if (latLongPair.size == 2) {
                contactData.latitude = latLongPair[0].toDoubleOrNull()
                contactData.longitude = latLongPair[1].toDoubleOrNull()
            }
        }

        return contactData
    }

    /**
     * Reads only the first StructuredName row of the contact. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is absent. Without a matching row, the returned object
     * keeps its default values.
     */
    private fun getContactStructuredNameData(
        context: Context,
        lcontactId: String?
    ): ContactStructuredName {
        val nameData = ContactStructuredName()
        var columnIndex: Int
        val contentResolver = context.contentResolver
        val selection: String =
            ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?"
        val selectionArgs =
            arrayOf(lcontactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        // The null projection asks for all columns, so every StructuredName column looked up below
        // is present in the result.
        val cursor: Cursor? =
            contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)
                nameData.middleName = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)
                nameData.lastName = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)
                nameData.displayName = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)
                nameData.firstName = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX)
                nameData.prefix = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)
                nameData.suffix = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)
                nameData.phoneticLastName = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)
                nameData.phoneticFirstName = cursor.getString(columnIndex)

                columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)
                nameData.phoneticMiddleName = cursor.getString(columnIndex)
            }
        }
        if (cursor != null) {
            cursor.close()
        }
        return nameData
    }

    /**
     * Produces one AddressField per StructuredPostal row, in the order the provider returns them.
     * The result is empty when the cursor is null or has no rows.
     */
    private fun getContactAddressData(
        context: Context,
        lcontactId: String?
    ): List<AddressField> {
        val addrList: MutableList<AddressField> =
            ArrayList()
        val crAddr = context.contentResolver
        val adCursor: Cursor? = crAddr.query(
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
            arrayOf(lcontactId),
            null
        )
        while (adCursor != null && adCursor.moveToNext()) {
            val contactAddress = AddressField()

            val street = adCursor.getString(
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET)
            )

            val city = adCursor.getString(
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY)
            )
            val district = adCursor.getString(
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION)
            )
            val region = adCursor.getString(
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)
            )
            // The COUNTRY index is kept here and read below, where the country text is split into
            // name and code.
            val codeIndex =
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)
            val postCode = adCursor.getString(
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)
            )
            val poBox = adCursor.getString(
                adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)
            )

            val formattedAddress =
                adCursor.getString(adCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))

            // The country column may hold "country, countryCode"
            val country = adCursor.getString(codeIndex)
            // idx must be greater than 0, so a string starting with a comma is kept whole as the
            // country. "France, FR" gives country "France" and code "FR". "France," gives country
            // "France" and no code.
            var idx = country?.indexOf(',') ?: -1
            if (idx > 0) {
                contactAddress.country = country.substring(0, idx)
                if (idx < country.length - 1) {
                    // The trim predicate removes leading and trailing spaces and control
                    // characters.
                    val countryCode = country.substring(idx + 1).trim { it <= ' ' }
                    contactAddress.countryCode = countryCode
                }
            } else {
                contactAddress.country = country
            }

            // The street column may hold "street, number"
            idx = street?.indexOf(',') ?: -1
            // Splits "street, number" only when the trimmed text after the first comma parses as
            // an Int. "Main St, 12" gives street "Main St" and number "12". "Main St, 12B" fails
            // toInt and is kept whole as the street. The street part keeps any spaces before the
            // comma.
            if (idx > 0) {

                if (idx < (street.length - 1)) {
                    val number = street.substring(idx + 1).trim { it <= ' ' }
                    try {
                        number.toInt()
                        contactAddress.street = street.substring(0, idx)
                        contactAddress.number = (street.substring(idx + 1)).trim { it <= ' ' }
                    } catch (e: Exception) {
                        contactAddress.street = street
                    }
                } else {
                    contactAddress.street = street
                }
            } else {
                contactAddress.street = street
            }

            // REGION is read into settlement and NEIGHBORHOOD into county, matching how
            // saveAsContact writes them.
            contactAddress.city = city
            contactAddress.county = region
            contactAddress.settlement = district
            contactAddress.postalCode = postCode
            contactAddress.formattedAddress = formattedAddress
            contactAddress.poBox = poBox

            addrList.add(contactAddress)
        }
        adCursor?.close()

        return addrList
    }

    /**
     * Returns the chosen column of the first matching row, but only when that value is longer than
     * four characters. Otherwise it returns "". The cursor is closed on both return paths.
     */
    private fun getContactLatLongData(
        context: Context,
        lcontactId: String?,
        lMimeType: String,
        lKey: String
    ): String {
        val crLatLong = context.contentResolver
        val llCursor: Cursor? = crLatLong.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
            arrayOf(lcontactId, lMimeType),
            null
        )
        if (llCursor != null && llCursor.moveToFirst()) {
            val columnIndex = llCursor.getColumnIndex(lKey)
            if (columnIndex >= 0) {
                val latLong = llCursor.getString(columnIndex)
                // The length test discards very short values. For example, "1 2" (three
                // characters) is rejected, while "1.0 2" (five characters) passes on to the parser
                // in getContactData.
                if (!latLong.isNullOrEmpty() && latLong.length > 4) {
                    llCursor.close()
                    return latLong
                }
            }
        }
        llCursor?.close()
        return ""
    }

    /**
     * Collects the NUMBER of every Phone row of the contact, in provider order, and returns an
     * empty list when there are none.
     */
    private fun getContactPhoneData(
        context: Context,
        lcontactId: String?
    ): List<String> {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        val selection: String = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?"
        val selectionArgs = arrayOf(lcontactId)

        val cr = context.contentResolver
        val phoneNumbers: MutableList<String> = ArrayList()

        val cursor = cr.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val phone =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                phoneNumbers.add(phone)
            }
        }

        cursor?.close()
        return phoneNumbers

    }

    /**
     * Collects every email row of the contact. Only DATA1 is projected, which for Email rows holds
     * the address.
     */
    private fun getContactEmailData(
        context: Context,
        lcontactId: String?
    ): List<String> {
        val emailAddreses: MutableList<String> = ArrayList()

        val projection = arrayOf(
            ContactsContract.Data.DATA1
        )
        val selection: String = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?"
        val selectionArgs = arrayOf(lcontactId)

        val cr = context.contentResolver

        val cursor = cr.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val field =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1))
                emailAddreses.add(field)
            }
        }
        cursor?.close()
        return emailAddreses
    }

    /**
     * Queries the generic Data table filtered by the Website mime type. Each row's DATA1 holds the
     * URL, and all URLs are returned in provider order.
     */
    private fun getContactUrlData(
        context: Context,
        lcontactId: String?
    ): List<String> {
        val buddyIds: MutableList<String> = ArrayList()

        val projection = arrayOf(
            ContactsContract.Data.DATA1
        )
        val where = (ContactsContract.Data.CONTACT_ID + "=?"
                + " AND "
                + ContactsContract.Data.MIMETYPE
                + "=?")
        val selectionArgs = arrayOf(
            lcontactId,
            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
        )

        val cr = context.contentResolver

        val cursor = cr.query(
            ContactsContract.Data.CONTENT_URI,
            projection,
            where,
            selectionArgs,
            null
        )

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val s = cursor.getString(
                    cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1)
                )
                buddyIds.add(s)
            }
        }

        cursor?.close()
        return buddyIds
    }

    /**
     * Maps each company name to its title across all Organization rows. Rows without a company are
     * skipped, and when a company name repeats, the title of the later row replaces the earlier
     * one.
     */
    private fun getContactOrganizationData(
        context: Context,
        lcontactId: String?
    ): HashMap<String, String> {
        val organizationDataMap = HashMap<String, String>()

        val where: String = (ContactsContract.Data.CONTACT_ID
                + "=?"
                + " AND "
                + ContactsContract.Data.MIMETYPE
                + "=?")
        val selectionArgs = arrayOf(
            lcontactId,
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        )

        val cr = context.contentResolver

        val cursor = cr.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            where,
            selectionArgs,
            null
        )

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val department =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY))
                val title =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE))

                if (department != null) {
                    organizationDataMap[department] = title
                }
            }
        }

        cursor?.close()
        return organizationDataMap
    }

    /**
     * Returns the NOTE of the first Note row, or "" when none exists. This can be the same
     * "latitude longitude" text that saveAsContact writes.
     */
    private fun getContactNoteData(
        context: Context,
        lcontactId: String?
    ): String {
        val note: String
        val where: String = (ContactsContract.Data.CONTACT_ID + "=?"
                + " AND "
                + ContactsContract.Data.MIMETYPE
                + "=?")
        val selectionArgs = arrayOf(
            lcontactId,
            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
        )

        val cr = context.contentResolver

        val cursor = cr.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            where,
            selectionArgs,
            null
        )

        note = if (cursor != null && cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE))
        } else ""

        cursor?.close()
        return note
    }

    /**
     * Returns the NAME of the first Nickname row, or "" when the contact has none.
     */
    private fun getContactNicknameData(
        context: Context,
        lcontactId: String?
    ): String {
        val nickname: String

        val where: String = (ContactsContract.Data.CONTACT_ID + "=?"
                + " AND "
                + ContactsContract.Data.MIMETYPE
                + "=?")
        val selectionArgs = arrayOf(
            lcontactId,
            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
        )

        val cr = context.contentResolver

        val cursor = cr.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            where,
            selectionArgs,
            null
        )

        nickname = if (cursor != null && cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.NAME))
        } else ""

        cursor?.close()
        return nickname
    }

    /**
     * Returns the date text exactly as the provider stores it, without parsing or reformatting.
     */
    private fun getContactBirthdayData(
        context: Context,
        lcontactId: String?
    ): String {
        var date = ""
        val PROJECTION = arrayOf(
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DATA1
        )
        // The event type is appended as a literal, while the contact id and mime type are bound as
        // arguments.
        // The first matching row's DATA1 is returned, or "" if there is none.
        val ID_ONLY_SELECTION =
            ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" +
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
        val ID_ONLY_SELECTION_ARGS = arrayOf(
            lcontactId,
            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
        )
        val cursor: Cursor? =
            context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI, PROJECTION,
                ID_ONLY_SELECTION, ID_ONLY_SELECTION_ARGS, null
            )
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1)
            if (columnIndex >= 0) {
                date = cursor.getString(columnIndex)
            }
        }
        cursor?.close()
        return date
    }

    /**
     * Works like getContactBirthdayData, but matches Event rows of the anniversary type.
     */
    private fun getContactAnniversaryData(
        context: Context,
        lcontactId: String?
    ): String {
        var date = ""
        val PROJECTION = arrayOf(
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DATA1
        )
        val ID_ONLY_SELECTION =
            ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" +
                    ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY
        val ID_ONLY_SELECTION_ARGS = arrayOf(
            lcontactId,
            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
        )
        val cursor: Cursor? =
            context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI, PROJECTION,
                ID_ONLY_SELECTION, ID_ONLY_SELECTION_ARGS, null
            )
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1)
            if (columnIndex >= 0) {
                date = cursor.getString(columnIndex)
            }
        }
        cursor?.close()
        return date
    }

}
