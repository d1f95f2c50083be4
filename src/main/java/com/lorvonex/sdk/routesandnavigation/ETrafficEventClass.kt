package com.lorvonex.sdk.routesandnavigation

/**
 * Numeric identifiers can be learned from RDS-TMC standard specifications ETSI EN 302 890-4 V1.2.1, ETSI EN 302 890-2 V1.2.1, ISO 14819-2
 */
enum class ETrafficEventClass(val value: Int) {

    /**
     * Something else causes the event
     */
    Other(0),

    /**
     * Base event type
     */
    Base(0),

    /**
     * The current state of traffic related to the speed drivers can expect on a stretch of their route
     */
    LevelOfService(1),

    /**
     * A class of level of service which carries the prevision also
     */
    ExpectedLevelOfService(2),

    /**
     * Any crash or occurrence of more than two vehicles where there are personal injuries, these can be major or minor in nature
     */
    Accidents(3),

    /**
     * Describes any event which causes an adverse effect on the smooth flow of traffic etc.
     */
    Incidents(4),

    /**
     * Any kind of one or more lane closures or speed limit changes
     */
    ClosuresAndLaneRestrictions(5),

    /**
     * Carriageway restrictions. No information or indication for it in the current addon
     */
    CarriagewayRestrictions(6),

    /**
     * Exit restrictions. No information or indication for it in the current addon
     */
    ExitRestrictions(7),

    /**
     * Entry restrictions. No information or indication for it in the current addon
     */
    EntryRestrictions(8),

    /**
     * General traffic restrictions. No information or indication for it in the current addon
     */
    TrafficRestrictions(9),

    /**
     * Information about the availability of carpool areas, freeway access points, transfers and pick-up points. No information or indication for it in the current addon
     */
    CarpoolInfo(10),

    /**
     * Any work on the road that temporarily changes the normal traffic flow; this includes picking up refuse, laying pipes, constructing new roads, roadside furniture and shelters
     */
    Roadworks(11),

    /**
     * Any obstruction which causes an adverse effect to the smooth flow of traffic etc
     */
    ObstructionHazards(12),

    /**
     * Any unusual conditions of the road network which are perceived by the driver to constitute a clear potential danger
     */
    DangerousSituations(13),

    /**
     * Poor conditions of road
     */
    RoadConditions(14),

    /**
     * Temperature information for roads
     */
    Temperatures(15),

    /**
     * Meteorological information for roads
     */
    PrecipitationAndVisibility(16),

    /**
     * Meteorological information
     */
    WindAndAirQuality(17),

    /**
     * Broadcasting activities
     */
    Activities(18),

    /**
     * Any events related to public safety. No information or indication for it in the current addon
     */

    SecurityAlerts(19),

    /**
     * The difference between the publicized travel time and actual travel time because of congestion
     */
    Delays(20),

    /**
     * Any event which causes a planned journey to be cancelled
     */
    Cancellations(21),

    /**
     * Travel time information
     */
    TravelTimeInfo(22),

    /**
     * Any vehicles which travel on the roads fulfilling some particular criteria such as hazardous materials. No information or indication for it in the current addon
     */
    DangerousVehicles(23),

    /**
     * Abnormal load transports or vehicles. No information or indication for it in the current addon
     */
    ExceptionalLoadsOrVehicles(24),

    /**
     * Traffic equipment status
     */
    TrafficEquipmentStatus(25),

    /**
     * Limitations for vehicle sizes. No information or indication for it in the current addon
     */
    SizeAndWeightLimits(26),

    /**
     * Parking restrictions. No information or indication for it in the current addon
     */
    ParkingRestrictions(27),

    /**
     * Parking information
     */
    Parking(28),

    /**
     * Audio broadcasts. No information or indication for it in the current addon
     */
    ReferenceToAudioBroadcast(29),

    /**
     * Service messages. No information or indication for it in the current addon
     */
    ServiceMessages(30),

    /**
     * Special messages
     */
    SpecialMessages(31),

    /**
     * Roadblock
     */
    UserRoadblock(100),

    /**
     * HMI custom events start from here
     */
    UserEventsBase(100);

    /**
     * Get the numeric value of the event class as a string.
     */
    override fun toString(): String {
        // The string is the numeric value. Other and Base both print "0", and UserRoadblock and
        // UserEventsBase both print "100", so these pairs cannot be told apart by value or by this
        // string. Any reverse lookup from an int returns only one member of each pair. They remain
        // distinct enum constants, so == and when compare the constants themselves. Codes 0 to 31
        // are the standard classes, 32 to 99 are unused, and custom events start at 100.
        return value.toString()
    }
}
