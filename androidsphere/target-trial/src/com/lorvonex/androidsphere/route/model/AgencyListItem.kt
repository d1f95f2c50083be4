package com.lorvonex.androidsphere.route.model

/**
 * Every field defaults to an empty string, never null, so unset values need no null checks.
 */
data class AgencyListItem(
    var name: String = "",
    var url: String = "",
    var fareUrl: String = "",
    var phone: String = ""
)
