package com.lorvonex.androidsphere.contacts

/**
 * All fields are nullable, but each defaults to an empty string, so null appears only when
 * assigned.
 */
data class ContactStructuredName(
    var firstName: String? = "",
    var lastName: String? = "",
    var middleName: String? = "",
    var prefix: String? = "",
    var suffix: String? = "",
    var displayName: String? = "",
    var phoneticLastName: String? = "",
    var phoneticFirstName: String? = "",
    var phoneticMiddleName: String? = "",
)
