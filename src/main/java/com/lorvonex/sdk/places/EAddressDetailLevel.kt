package com.lorvonex.sdk.places

/**
 * Determines the detail level of an address.
 */
enum class EAddressDetailLevel(val value: Int) {
    /**
     * No detail - defined only by its coordinates.
     */
    NoDetail(0),

    /**
     * at the country level.
     */
    Country(1),

    /**
     * at the state level.
     */
    State(2),

    /**
     * at the county level.
     */
    County(3),

    /**
     * at the district level.
     */
    District(4),

    /**
     * at the city level.
     */
    City(5),

    /**
     * at the settlement level.
     */
    Settlement(6),

    /**
     * at the postal code level.
     */
    PostalCode(7),

    /**
     * at the street level. Street without house number.
     */
    Street(8),

    /**
     * at the street section level. "section" = "block" between two houses/streets from each parity.
     */
    StreetSection(9),

    /**
     * at the street lane level. "lane" = "block" of houses on the same parity.
     */
    StreetLane(10),

    /**
     * at the street alley level. "alley" = "block" from the same side of the street without taking into consideration the parity.
     */
    StreetAlley(11),

    /**
     * at the street house number level.
     */
    HouseNumber(12),

    /**
     * at the street corner level.
     */
    Crossing(13);

    /**
     * Returns the number, not the name, so Street gives "8".
     * GuidedAddressSearchService.getAddressDetailLevel parses this back with toInt, so changing it
     * breaks that lookup.
     */
    override fun toString(): String{
        return this.value.toString()
    }
}
