/*
 * Turns a keyed tree of SDK Parameter values describing public-transit data at a stop into typed
 * records for agencies, stops, trips, alerts and shapes. fromParameters builds the shared lists
 * first: agencies, then alerts, then shapes. It builds stops and trips last, because they point
 * into the alert and shape lists by numeric index and into the agency list by id, and each such
 * reference is resolved to a finished object during the build. Nested values are read through
 * helpers that take the first parameter with a matching key and check its value type. A missing
 * required key or a wrong type throws IllegalArgumentException, while a missing optional key
 * becomes null, an empty list or a fixed default. The built object then offers filters over its
 * trips by route short name, route type or agency id.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.EPublicTransitOverlayParamsKeys
import com.lorvonex.sdk.core.EValueType
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.places.Coordinates
import java.util.Date

// ── Root ──────────────────────────────────────────────────────────────────────

class PTStopInfo private constructor(
    val agencies: List<PTAgency>,
    val stops: List<PTStop>,
    val trips: List<PTTrip>,
    val alerts: List<PTAlertInfo>,      // referenced by stops/trips via alertIndexes
    val shapes: List<PTShape>,          // referenced by routes via shapeIndex
) {
    /** All trips serving the given route short-name. */
    fun tripsByRouteShortName(routeShortName: String) =
        trips.filter { it.route.routeShortName == routeShortName }

    /** All trips whose route has the given route type. */
    fun tripsByRouteType(routeType: PTRouteType) =
        trips.filter { it.route.routeType == routeType }

    /** All trips belonging to the given agency. */
    fun tripsByAgency(agency: PTAgency) =
        trips.filter { it.agency.id == agency.id }

    companion object {

        /**
         * Builds a [PTStopInfo] from a parameter list. All values are empty when the
         * provided list is empty.
         */
        fun fromParameters(params: ArrayList<Parameter>): PTStopInfo {
            // A top-level section is used only when it is present and typed as a list; a missing
            // or differently typed section quietly yields an empty list, unlike required nested
            // fields, which throw.
            val agencyParams = findParameter(params, EPublicTransitOverlayParamsKeys.Agencies.value)
            val agencies = if (agencyParams != null && agencyParams.type == EValueType.ListValue)
                buildAgencies(asListValue(agencyParams))
            else emptyList()

            // Alerts are kept in input order because stops and trips refer to them by position, so
            // alert index 0 is the first alert parameter in this section.
            val alertParams = findParameter(params, EPublicTransitOverlayParamsKeys.Alerts.value)
            val alerts = if (alertParams != null && alertParams.type == EValueType.ListValue)
                buildAlerts(asListValue(alertParams))
            else emptyList()

            val shapeParams = findParameter(params, EPublicTransitOverlayParamsKeys.Shapes.value)
            val shapes = if (shapeParams != null && shapeParams.type == EValueType.ListValue)
                buildShapes(asListValue(shapeParams))
            else emptyList()

            // Stops, and the trips below, are built only after alerts and shapes exist, because
            // their index lists are resolved against those finished lists at build time.
            val stopParams = findParameter(params, EPublicTransitOverlayParamsKeys.Stops.value)
            val stops = if (stopParams != null && stopParams.type == EValueType.ListValue)
                buildStops(asListValue(stopParams), alerts, shapes)
            else emptyList()

            // Trips also receive the finished agency list, since each trip looks up its agency by
            // id rather than by position.
            val tripParams = findParameter(params, EPublicTransitOverlayParamsKeys.Trips.value)
            val tripInfo = if (tripParams != null && tripParams.type == EValueType.ListValue)
                buildTrips(asListValue(tripParams), agencies, alerts, shapes)
            else emptyList()

            return PTStopInfo(agencies, stops, tripInfo, alerts, shapes)
        }

        // ── Agencies ─────────────────────────────────────────────────────────

        private fun buildAgencies(params: ArrayList<Parameter>): List<PTAgency> =
            params.map { buildAgency(asListValue(it)) }

        /**
         * id and name are required and throw when absent; url keeps an empty string as it is,
         * while fareUrl and phone turn an empty string into null through findNonEmptyString.
         */
        private fun buildAgency(fields: ArrayList<Parameter>) = PTAgency(
            id       = asLongValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.AgencyId.value)),
            name     = asStringValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.AgencyName.value)),
            url      = findParameter(fields, EPublicTransitOverlayParamsKeys.AgencyURL.value)?.let { asStringValue(it) },
            fareUrl  = findNonEmptyString(fields, EPublicTransitOverlayParamsKeys.AgencyFareURL.value),
            phone    = findNonEmptyString(fields, EPublicTransitOverlayParamsKeys.AgencyPhone.value),
        )

        // ── Alerts ───────────────────────────────────────────────────────────

        private fun buildAlerts(params: ArrayList<Parameter>): List<PTAlertInfo> =
            params.map { buildAlert(asListValue(it)) }

        /**
         * An absent cause or effect falls back to the Unknown constants, but an absent severity
         * level stays null; active periods and every translation list become empty when their key
         * is missing.
         */
        private fun buildAlert(fields: ArrayList<Parameter>) = PTAlertInfo(
            cause            = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertCause.value)
                                   ?.let { PTAlertCause.fromInt(asIntValue(it)) } ?: PTAlertCause.UnknownCause,
            effect           = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertEffect.value)
                                   ?.let { PTAlertEffect.fromInt(asIntValue(it)) } ?: PTAlertEffect.UnknownEffect,
            activePeriods    = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertActivePeriods.value)
                                   ?.let { asListValue(it) }
                                   ?.map { buildActivePeriod(asListValue(it)) } ?: emptyList(),
            urls             = buildTranslations(fields, EPublicTransitOverlayParamsKeys.AlertUrl.value),
            headerTexts      = buildTranslations(fields, EPublicTransitOverlayParamsKeys.AlertHeaderText.value),
            descriptionTexts = buildTranslations(fields, EPublicTransitOverlayParamsKeys.AlertDescriptionText.value),
            causeDetails     = buildTranslations(fields, EPublicTransitOverlayParamsKeys.AlertCauseDetail.value),
            effectDetails    = buildTranslations(fields, EPublicTransitOverlayParamsKeys.AlertEffectDetail.value),
            severityLevel    = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertSeverityLevel.value)
                                   ?.let { PTAlertSeverityLevel.fromInt(asIntValue(it)) },
        )

        /**
         * Either bound of a period may be missing and is then null; bounds that are present are
         * read as Unix seconds by asDateValue.
         */
        private fun buildActivePeriod(fields: ArrayList<Parameter>) = PTAlertActivePeriod(
            start = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertPeriodStart.value)
                        ?.let { asDateValue(it) },
            end   = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertPeriodEnd.value)
                        ?.let { asDateValue(it) },
        )

        /**
         * An absent key gives an empty list, but each translation that is present must carry both
         * a language and a text, or the whole build throws.
         */
        private fun buildTranslations(fields: ArrayList<Parameter>, key: String): List<PTAlertTranslation> =
            findParameter(fields, key)?.let { asListValue(it) }?.map { buildTranslation(asListValue(it)) }
                ?: emptyList()

        private fun buildTranslation(fields: ArrayList<Parameter>) = PTAlertTranslation(
            language = asStringValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.AlertTranslationLanguage.value)),
            text     = asStringValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.AlertTranslationText.value)),
        )

        /**
         * Resolves a list of Int64Value indices into actual [PTAlertInfo] instances.
         * Out-of-bounds or non-integer values are silently skipped.
         */
        private fun resolveAlertIndexes(params: ArrayList<Parameter>, alerts: List<PTAlertInfo>): List<PTAlertInfo> {
            val resolved = ArrayList<PTAlertInfo>()
            // Indexes are resolved in order and duplicates are kept, so the list [1, 1] yields the
            // same alert twice.
            for (p in params) {
                if (p.type != EValueType.Int64Value) continue
                val idx = p.valueLong
                // With three alerts, index 2 picks alerts[2], while -1 or 3 is dropped; the range
                // check runs on the Long before toInt, so a value too large for Int cannot wrap
                // into a valid position.
                if (idx in 0..<alerts.size) resolved.add(alerts[idx.toInt()])
            }
            return resolved
        }

        // ── Shapes ───────────────────────────────────────────────────────────

        private fun buildShapes(params: ArrayList<Parameter>): List<PTShape> =
            params.map { buildShape(asListValue(it)) }

        /**
         * A shape without a points key becomes an empty point list rather than an error.
         */
        private fun buildShape(fields: ArrayList<Parameter>) = PTShape(
            points = findParameter(fields, EPublicTransitOverlayParamsKeys.ShapePoints.value)
                         ?.let { asListValue(it) }
                         ?.map { buildShapePoint(asListValue(it)) }
                         ?: emptyList(),
        )

        /**
         * Shape points are read with the stop-time latitude and longitude keys, and both must be
         * present as real values in every point or the build throws.
         */
        private fun buildShapePoint(fields: ArrayList<Parameter>) = Coordinates(
            latitude  = asDoubleValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeLatitude.value)),
            longitude = asDoubleValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeLongitude.value)),
        )

        // ── Routes ───────────────────────────────────────────────────────────

        /**
         * Resolves a single Int64Value shape index into an actual [PTShape].
         */
        private fun resolveShapeIndex(p: Parameter, shapes: List<PTShape>): PTShape? {
            if (p.type != EValueType.Int64Value) return null
            val idx = p.valueLong
            // With four shapes, index 3 resolves and 4 or -1 give null; as with alert indexes, the
            // bounds are compared on the Long before narrowing.
            return if (idx < 0 || idx >= shapes.size) null else shapes[idx.toInt()]
        }

        // ── Stops ────────────────────────────────────────────────────────────

        private fun buildStops(params: ArrayList<Parameter>, alerts: List<PTAlertInfo>, shapes: List<PTShape>): List<PTStop> =
            params.map { buildStop(asListValue(it), alerts, shapes) }

        /**
         * stopId, stopName and routes are required, and every route of the stop is built against
         * the shared shape list; a missing alert index list gives the stop no alerts.
         */
        private fun buildStop(fields: ArrayList<Parameter>, alerts: List<PTAlertInfo>, shapes: List<PTShape>) = PTStop(
            stopId      = asLongValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopId.value)),
            stopName    = asStringValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopName.value)),
            isStation   = findParameter(fields, EPublicTransitOverlayParamsKeys.IsStation.value)
                              ?.let { asBooleanValue(it) },
            routes      = asListValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.Routes.value))
                              .map { buildRoute(asListValue(it), shapes) },
            alerts      = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertIndexes.value)
                              ?.let { asListValue(it) }
                              ?.let { resolveAlertIndexes(it, alerts) }
                              ?: emptyList(),
        )

        /**
         * Route type falls back to Misc when absent, and the other descriptive fields stay null;
         * with the default empty shape list, any shape index resolves to null.
         */
        private fun buildRoute(fields: ArrayList<Parameter>, shapes: List<PTShape> = emptyList()) = PTRouteInfo(
            routeId          = asLongValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.RouteId.value)),
            routeShortName   = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteShortName.value)?.let { asStringValue(it) },
            routeLongName    = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteLongName.value)?.let { asStringValue(it) },
            routeType        = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteType.value)
                                   ?.let { PTRouteType.fromInt(asIntValue(it)) } ?: PTRouteType.Misc,
            routeColor       = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteColor.value)?.let { asStringValue(it) },
            routeTextColor   = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteTextColor.value)?.let { asStringValue(it) },
            heading          = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteHeading.value)?.let { asStringValue(it) },
            liveCrowding     = findParameter(fields, EPublicTransitOverlayParamsKeys.RouteLiveCrowding.value)
                                   ?.let { buildCrowdingInfo(asListValue(it)) },
            shape            = findParameter(fields, EPublicTransitOverlayParamsKeys.ShapeIndex.value)
                                   ?.let { resolveShapeIndex(it, shapes) },
        )

        /**
         * Every crowding field is optional and null when absent; the same builder reads both a
         * route's live crowding and a trip's vehicle data.
         */
        private fun buildCrowdingInfo(fields: ArrayList<Parameter>) = PTCrowdingInfo(
            vehicles              = findParameter(fields, EPublicTransitOverlayParamsKeys.CrowdingVehicles.value)
                                        ?.let { asIntValue(it) },
            congestionLevel       = findParameter(fields, EPublicTransitOverlayParamsKeys.CrowdingCongestionLevel.value)
                                        ?.let { PTCongestionLevel.fromInt(asIntValue(it)) },
            occupancyStatus       = findParameter(fields, EPublicTransitOverlayParamsKeys.CrowdingOccupancyStatus.value)
                                        ?.let { PTOccupancyStatus.fromInt(asIntValue(it)) },
            occupancyPercentage   = findParameter(fields, EPublicTransitOverlayParamsKeys.CrowdingOccupancyPercentage.value)
                                        ?.let { asIntValue(it) },
        )

        // ── Trips ────────────────────────────────────────────────────────────

        private fun buildTrips(params: ArrayList<Parameter>, agencies: List<PTAgency>, alerts: List<PTAlertInfo>, shapes: List<PTShape>): List<PTTrip> =
            params.map { buildTrip(asListValue(it), agencies, alerts, shapes) }

        private fun buildTrip(fields: ArrayList<Parameter>, agencies: List<PTAgency>, alerts: List<PTAlertInfo>, shapes: List<PTShape>): PTTrip {
            // The route is read from the trip's own field list, not from a nested entry, so route
            // keys and trip keys sit side by side in one list.
            val route = buildRoute(fields, shapes)
            // The agency id is required even when no agency in the list has it; in that case a
            // placeholder agency with that id is used, so tripsByAgency still matches the trip by
            // id.
            val agencyId = asLongValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.TripAgencyId.value))
            // hasRealtime and the wheelchair and bike flags default to false when absent, while
            // isCancelled, delayMinutes and the dates stay null; stopTimes, tripIndex and
            // stopIndex are required.
            return PTTrip(
                route                        = route,
                agency                       = agencies.firstOrNull { it.id == agencyId }
                                                   ?: PTAgency(id = agencyId, name = "Unknown Agency"),
                tripIndex                    = asIntValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.TripIndex.value)),
                tripDate                     = findParameter(fields, EPublicTransitOverlayParamsKeys.TripDate.value)?.let { asDateValue(it) },
                departureTime                = findParameter(fields, EPublicTransitOverlayParamsKeys.TripDepartureTime.value)?.let { asDateValue(it) },
                hasRealtime                  = findParameter(fields, EPublicTransitOverlayParamsKeys.TripHasRealtime.value)?.let { asBooleanValue(it) } ?: false,
                isCancelled                  = findParameter(fields, EPublicTransitOverlayParamsKeys.TripIsCancelled.value)?.let { asBooleanValue(it) },
                delayMinutes                 = findParameter(fields, EPublicTransitOverlayParamsKeys.TripDelayMinutes.value)?.let { asIntValue(it) },
                stopTimes                    = asListValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.TripStopTimes.value))
                                                   .map { buildStopTime(asListValue(it)) },
                stopIndex                    = asIntValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.TripStopIndex.value)),
                stopPlatformCode             = findParameter(fields, EPublicTransitOverlayParamsKeys.TripStopPlatformCode.value)?.let { asStringValue(it) },
                isWheelchairAccessible       = findParameter(fields, EPublicTransitOverlayParamsKeys.TripWheelchairAccessible.value)?.let { asBooleanValue(it) } ?: false,
                isBikeAllowed                = findParameter(fields, EPublicTransitOverlayParamsKeys.TripBikesAllowed.value)?.let { asBooleanValue(it) } ?: false,
                alerts                       = findParameter(fields, EPublicTransitOverlayParamsKeys.AlertIndexes.value)
                                                   ?.let { asListValue(it) }
                                                   ?.let { resolveAlertIndexes(it, alerts) }
                                                   ?: emptyList(),
                vehicle                      = findParameter(fields, EPublicTransitOverlayParamsKeys.TripVehicle.value)
                                                   ?.let { buildCrowdingInfo(asListValue(it)) },
                departureOccupancyStatus     = findParameter(fields, EPublicTransitOverlayParamsKeys.TripDepartureOccupancyStatus.value)
                                                   ?.let { PTOccupancyStatus.fromInt(asIntValue(it)) },
            )
        }

        /**
         * Only hasRealtime and departureTime are optional; a stop time without its name,
         * coordinates, delay, details or isBefore flag aborts the whole build.
         */
        private fun buildStopTime(fields: ArrayList<Parameter>) = PTStopTime(
            stopName       = asStringValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeName.value)),
            coordinates    = Coordinates(
                latitude  = asDoubleValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeLatitude.value)),
                longitude = asDoubleValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeLongitude.value)),
            ),
            hasRealtime    = findParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeHasRealTime.value)?.let { asBooleanValue(it) } ?: false,
            delay          = asIntValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeDelay.value)),
            departureTime  = findParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeDepartureTime.value)?.let { asDateValue(it) },
            stopDetails    = asIntValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeDetails.value)),
            isBefore       = asBooleanValue(requireParameter(fields, EPublicTransitOverlayParamsKeys.StopTimeIsBefore.value)),
        )

        // ── Parameter helpers ────────────────────────────────────────────────

        private fun findParameter(params: ArrayList<Parameter>, key: String): Parameter? =
            params.firstOrNull { it.key == key }

        /**
         * An empty string counts as absent here and comes back as null, the same as a missing key.
         */
        private fun findNonEmptyString(params: ArrayList<Parameter>, key: String): String? =
            findParameter(params, key)?.let { asStringValue(it) }?.ifEmpty { null }

        /**
         * fromParameters catches nothing, so one missing required field anywhere in the tree fails
         * the whole PTStopInfo, and the message names the key that was not found.
         */
        private fun requireParameter(params: ArrayList<Parameter>, key: String): Parameter =
            findParameter(params, key)
                ?: throw IllegalArgumentException("PTStopInfo: missing required parameter '$key'")

        /**
         * Booleans may also arrive as integers: only 1 means true, so 0, or any other number such
         * as 2, means false.
         */
        private fun asBooleanValue(p: Parameter): Boolean = when (p.type) {
            EValueType.BoolValue  -> p.valueBoolean
            EValueType.Int64Value -> p.valueLong == 1L
            else -> throw IllegalArgumentException(
                "PTStopInfo: parameter '${p.key}' is not a boolean ( type = ${p.type} )",
            )
        }

        private fun asLongValue(p: Parameter): Long = when (p.type) {
            EValueType.Int64Value -> p.valueLong
            else -> throw IllegalArgumentException(
                "PTStopInfo: parameter '${p.key}' is not an integer ( type = ${p.type} )",
            )
        }

        /**
         * toInt keeps only the low 32 bits, so a stored value outside the Int range wraps around
         * instead of failing.
         */
        private fun asIntValue(p: Parameter): Int = asLongValue(p).toInt()

        /**
         * Only RealValue is accepted; a coordinate stored with an integer type throws rather than
         * being widened to Double.
         */
        private fun asDoubleValue(p: Parameter): Double = when (p.type) {
            EValueType.RealValue -> p.valueDouble
            else -> throw IllegalArgumentException(
                "PTStopInfo: parameter '${p.key}' is not a double ( type = ${p.type} )",
            )
        }

        private fun asStringValue(p: Parameter): String = when (p.type) {
            EValueType.StringValue -> p.valueString
            else -> throw IllegalArgumentException(
                "PTStopInfo: parameter '${p.key}' is not a string ( type = ${p.type} )",
            )
        }

        /**
         * A list-typed parameter whose list is null is treated as an empty list, so callers
         * iterate over nothing instead of failing.
         */
        private fun asListValue(p: Parameter): ArrayList<Parameter> = when (p.type) {
            EValueType.ListValue -> p.valueList ?: ArrayList()
            else -> throw IllegalArgumentException(
                "PTStopInfo: parameter '${p.key}' is not a list ( type = ${p.type} )",
            )
        }

        /** Converts a Unix timestamp (seconds since epoch) stored as Int64Value into a [Date]. */
        private fun asDateValue(p: Parameter): java.util.Date =
            java.util.Date(asLongValue(p) * 1000L)
    }
}
