/*
 * Pairs each overlay parameter entry with its key string, which toString returns.
 */
package com.lorvonex.sdk.core

enum class EOverlaysParamsKeys(val value: String) {
    Id("id"),
    CategName("type"),
    CategId("icon"),
    Country("Country"),
    Location("eStrLocation"),
    KeyVals("keyvals"),
    Longitude("longitude"),
    Latitude("latitude"),
    Address("location_address"),
    ReleaseDate("create_stamp_utc");

    /**
     * CategId prints as icon, so key strings need not echo the entry names.
     */
    override fun toString(): String {
        return value
    }
}
