package com.lorvonex.sdk.core

/**
 * Several constants share one key string. StopName and StopTimeName are both "stop_name",
 * TripDepartureTime and StopTimeDepartureTime are both "departure_time", TripHasRealtime and
 * StopTimeHasRealTime are both "has_realtime", and TripAgencyId and AgencyId are both "agency_id".
 * A reverse lookup by string is therefore ambiguous; the object being read decides which constant
 * applies.
 */
enum class EPublicTransitOverlayParamsKeys(val value: String) {

    /** [ETransportStop]
     * @see ETransportStop
     */
    Stops("stops"),

    /** [ETransportTrip]
     * @see ETransportTrip
     */
    Trips("trips"),

    /** [ETransportAgency]
     * @see ETransportAgency
     */
    Agencies("agencies"),
    /**
     * Shares the key "stop_name" with StopTimeName. Which one is meant depends on whether a stop
     * or a stop_times entry is being read.
     */
    StopId("stop_id"),
    StopName("stop_name"),
    IsStation("is_station"),

    /** [ETransportStopRoute]
     * @see ETransportStopRoute
     */
    Routes("routes"),
    RouteId("route_id"),
    RouteShortName("route_short_name"),
    RouteLongName("route_long_name"),
    RouteType("route_type"),
    /**
     * For example, a value of "FF0000" needs "#" prepended before it can go to Android's
     * Color.parseColor.
     */
    RouteColor("route_color"),               // hexadecimal color, without the leading #
    RouteTextColor("route_text_color"),      // hexadecimal color, without the leading #
    RouteHeading("route_heading"),

    /** [ETransportTrip]
     * @see ETransportTrip
     */
    TripHasShape("has_shape"),
    TripHasRealtime("has_realtime"),
    TripDepartureTime("departure_time"),    // formatted time in HH:MM:SS / HH:MM (depending on app settings); for flexible schedules this can be something like "Flexible", "flag down"
    TripDate("trip_date"),                // formatted date string in the DD/MM/

    /** [ETransportTrip]
     * DEPRECATED
     * In order to use this field in [ETransportStop] refer to the [ETransportStopTripsKeys.StopTimeDelay] field.
     * This field has an invalid default value and it may lead to incorrect estimations.
     * @see ETransportStop
     *
     * @see ETransportStopTripsKeys.StopTimeDelay
     *
     */
    TripDelayMinutes("delay_minutes"),

    /** [ETransportTrip]
     * @see ETransportTrip
     */
    TripStopPlatformCode("stop_platform_code"),
    TripIndex("trip_index"),                   // index of the trip in the Trips array from the ETransportStop
    TripStopIndex("stop_index"),               // index of the stop from which the trip is relative
    TripIsCancelled("is_cancelled"),
    TripWheelchairAccessible("wheelchair_accessible"),
    TripBikesAllowed("bikes_allowed"),
    TripAgencyId("agency_id"),

    /** [ETransportStop]
     * @see ETransportStop
     */
    TripStopTimes("stop_times"),

    // The inner "stop_times" is a line in the simplified info panel from a stops details,
    // as the UX design is set up, it apperas as such (namely |stop_name|departure_time|):
    //      [e.g.: |Romana|15:20|Train departing in 1h:20min|]
    StopTimeName("stop_name"),
    /**
     * Same key as TripDepartureTime. It is read from a stop_times entry instead of from a trip.
     */
    StopTimeDepartureTime("departure_time"),   // formatted time in HH:MM:SS / HH:MM (depending on app settings); for flexible schedules this can be something like "Flexible", "flag down"
    StopTimeHasRealTime("has_realtime"),
    StopTimeDelay("delay"),                     // delay in seconds; the trip is on time if the delay is 0xFFFFFFFF
    StopTimeIsBefore("is_before"),
    StopTimeDetails("stop_details"),
    StopTimeLatitude("lat"),
    StopTimeLongitude("lon"),

    /** [ETransportAgency]
     * @see ETransportAgency
     */
    AgencyId("agency_id"),
    AgencyName("agency_name"),
    AgencyURL("agency_url"),
    AgencyFareURL("fare_url"),
    AgencyPhone("agency_phone"),

    /** [ETransportAlert]
     * @see ETransportAlert
     */
    Alerts("alerts"),
    AlertIndexes("alert_indexes"),
    AlertCause("cause"),
    AlertEffect("effect"),
    AlertActivePeriods("active_periods"),

    /** [ETransportAlertTimePeriod]
     * @see ETransportAlertTimePeriod
     */
    AlertPeriodStart("start"),    // UTC time in seconds
    AlertPeriodEnd("end"),        // UTC time in seconds

    /** [ETransportAlert]
     * @see ETransportAlert
     */
    AlertUrl("url"),
    AlertHeaderText("header_text"),
    AlertDescriptionText("description_text"),

    /** [ETransportAlertTranslation]
     * @see ETransportAlertTranslation
     */
    AlertTranslationLanguage("language"),
    AlertTranslationText("text"),

    AlertSeverityLevel("severity_level"),
    AlertCauseDetail("cause_detail"),
    AlertEffectDetail("effect_detail"),

    // -------------------Keys for [ETransportTrip]-------------------
    TripVehicle("vehicle"),

    // -------------------Keys specific to getting crowding for an entire route-------------------
    RouteLiveCrowding("live_crowding"),

    // -------- Keys for [ETransportVehicleCrowding]-------------------
    CrowdingVehicles("vehicles"),
    CrowdingCongestionLevel("congestion_level"),
    CrowdingOccupancyStatus("occupancy_status"),
    CrowdingOccupancyPercentage("occupancy_percentage"),
    TripDepartureOccupancyStatus("departure_occupancy_status"),

    // -------------------Keys for [ETransportShape]-------------------
    Shapes("shapes"),
    ShapePoints("points"),
    ShapeIndex("shape_index");

    /**
     * Returns the key string. For example, Agencies prints as "agencies".
     */
    override fun toString(): String {
        return value
    }
}
