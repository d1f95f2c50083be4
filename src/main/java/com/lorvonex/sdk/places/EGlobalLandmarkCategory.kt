package com.lorvonex.sdk.places

/*
 * The main categories supported by search services.
 */
enum class EGlobalLandmarkCategory(val value: Int) {
    /*
     * Groups all landmark that represent accommodation facilities.
     */
    Accommodation(0),

    /*
     * Groups all landmark that represent businesses or companies.
     */
    Business(1),

    /*
     * Groups all landmark that represent communication facilities.
     */
    Communication(2),

    /*
     * Groups all landmark that represent educational facilities.
     */
    EducationalInstitute(3),

    /*
     * Groups all landmark that represent entertainment places.
     */
    Entertainment(4),

    /*
     * Groups all landmark that represent food & beverage facilities.
     */
    FoodAndBeverage(5),

    /*
     * Groups all landmark that represent geographical areas.
     */
    GeographicalArea(6),

    /*
     * Groups all landmark that represent outdoor activities.
     */
    OutdoorActivities(7),

    /*
     * Groups all landmark that represent people names.
     */
    People(8),

    /*
     * Groups all landmark that represent public services.
     */
    PublicService(9),

    /*
     * Groups all landmark that represent religious places.
     */
    ReligiousPlaces(10),

    /*
     * Groups all landmark that represent shopping locations.
     */
    Shopping(11),

    /*
     * Groups all landmark that represent sightseeing places.
     */
    Sightseeing(12),

    /*
     * Groups all landmark that represent sports facilities.
     */
    Sports(13),

    /*
     * Groups all landmark that represent transportation locations.
     */
    Transport(14);

    /**
     * Returns the numeric code, not the name, so Transport gives "14". Logging or string templates
     * therefore show the number. Any lookup that parses toString with toInt depends on this
     * staying numeric.
     */
    override fun toString(): String{
        return this.value.toString()
    }
}
