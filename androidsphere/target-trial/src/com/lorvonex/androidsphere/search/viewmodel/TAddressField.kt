package com.lorvonex.androidsphere.search.viewmodel

/**
 * Indices start at 1, so index is always ordinal + 1.
 */
enum class TAddressField(val index: Int) {
    EAFState(1),
    EAFCity(2),
    EAFStreet(3),
    EAFStreetNumber(4),
    EAFIntersection(5)
}
