package com.lorvonex.androidsphere.contacts

import java.util.HashMap

data class ContactDataField(
    var contactStructuredName: ContactStructuredName = ContactStructuredName(),
    var note: String? = "",
    var nickname: String? = "",
    var birthday: String? = "",
    var anniversary: String? = "",

    var address: MutableList<AddressField> = mutableListOf(),
    var phoneNumbers: MutableList<String> = mutableListOf(),
    var emails: MutableList<String> = mutableListOf(),
    var url: MutableList<String> = mutableListOf(),

    var organization: HashMap<String, String> = hashMapOf(),

    var latitude: Double? = Double.MAX_VALUE,
    var longitude: Double? = Double.MAX_VALUE
) {
    /**
     * The Double.MAX_VALUE defaults fail this check, so a contact whose coordinates were never set
     * reports false.
     */
    fun hasValidCoordinates(): Boolean {
        val lat = latitude
        val lon = longitude
        // Bounds are widened by 0.000001, so 90.0000005 still passes but 90.00001 does not.
        return if (lat != null && lon != null) {
            -90.000001 <= lat && lat <= 90.000001 && -180.000001 <= lon && lon <= 180.000001
        } else {
            false
        }
    }
}
