package com.lorvonex.sdk.core

/**
 * This list contains the most common categories used in places search, overlay searches or overlay details.
 * Knowing which categories are put together and which categories are related to each other in terms of the generic settings or for speaking preference
 * can be very useful for customizing the user experience.
 */
enum class EGenericCategoriesIDs(val value: Int) {
    /**
     * Has ID 1000.
     */
    GasStation(1000),
    /**
     * Has ID 1001.
     */
    Parking(1001),
    /**
     * Has ID 1002.
     */
    FoodAndDrink(1002),
    /**
     * Has ID 1003.
     */
    Accommodation(1003),
    /**
     * Has ID 1004.
     */
    MedicalServices(1004),
    /**
     * Has ID 1005.
     */
    Shopping(1005),
    /**
     * Has ID 1006.
     */
    CarServices(1006),
    /**
     * Has ID 1007.
     */
    PublicTransport(1007),
    /**
     * Has ID 1008.
     */
    Wikipedia(1008),
    /**
     * Has ID 1009.
     */
    Education(1009),
    /**
     * Has ID 1010.
     */
    Entertainment(1010),
    /**
     * Has ID 1011.
     */
    PublicServices(1011),
    /**
     * Has ID 1012.
     */
    GeographicalArea(1012),
    /**
     * Has ID 1013.
     */
    Business(1013),
    /**
     * Has ID 1014.
     */
    Sightseeing(1014),
    /**
     * Has ID 1015.
     */
    ReligiousPlaces(1015),
    /**
     * Has ID 1016.
     */
    Roadside(1016),
    /**
     * Has ID 1017.
     */
    Sports(1017),
    /**
     * Has ID 1018.
     */
    Uncategorized(1018),
    /**
     * Has ID 1019.
     */
    Hydrants(1019),
    /**
     * Has ID 1020.
     */
    EmergencyServicesSupport(1020),
    /**
     * Has ID 1021.
     */
    CivilEmergencyInfrastructure(1021),
    /**
     * Has ID 1022.
     */
    ChargingStation(1022),
    /**
     * Has ID 1023.
     */
    BicycleChargingStation(1023),
    /**
     * Has ID 1024.
     */
    BicycleParking(1024);

    /**
     * Returns the numeric ID as text, for example GasStation gives "1000". The IDs run
     * consecutively from 1000 to 1024 in declaration order, so value equals ordinal + 1000, as in
     * Parking with ordinal 1 and value 1001. Inserting an entry mid-list breaks that pattern.
     */
    override fun toString(): String {
        return "$value"
    }
}
