/*
 * Lists the address fields, each carrying the integer code that AddressInfo passes to its native
 * getter and setter.
 */
package com.lorvonex.sdk.places

enum class EAddressField(val value: Int) {
    Extension(0),
    BuildingFloor(1),
    BuildingName(2),
    BuildingRoom(3),
    BuildingZone(4),
    StreetName(5),
    StreetNumber(6),
    PostalCode(7),
    Settlement(8),
    City(9),
    County(10),
    State(11),
    StateCode(12),
    Country(13),
    CountryCode(14),
    District(15),
    Crossing1(16),
    Crossing2(17),
    SegmentName(18);

    /**
     * Returns the numeric code rather than the name, so SegmentName prints as "18".
     */
    override fun toString(): String{
        return this.value.toString()
    }
}
