package com.lorvonex.androidsphere.contacts

/**
 * Fields default to empty text, so a no-argument instance is valid; nullable fields may still be
 * set to null.
 */
data class AddressField(
    var id: Long = 0,
    var tag: String="",
    var formattedAddress: String? = "",
    var country: String?="",
    var county: String?="",
    var countryCode: String? ="",
    var settlement: String? ="",
    var city: String? ="",
    var street: String? ="",
    var number: String? ="",
    var postalCode: String? ="",
    var poBox: String? =""
)
