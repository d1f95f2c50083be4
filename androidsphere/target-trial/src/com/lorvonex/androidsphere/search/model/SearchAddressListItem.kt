package com.lorvonex.androidsphere.search.model

import android.graphics.Bitmap

/**
 * Every field has a default, so SearchAddressListItem() is empty; text and description start as ""
 * rather than null.
 */
data class SearchAddressListItem(
    var icon: Bitmap? = null,
    var text: String? = "",
    var description: String? = "")
