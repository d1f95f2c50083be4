package com.lorvonex.androidsphere.search

/**
 * Declaration order fixes each entry's ordinal; reordering changes those values.
 */
enum class TAddressField {
    EAFCountry,
    EAFState,
    EAFCity,
    EAFStreet,
    EAFStreetNumber,
    EAFIntersection,
}
