/*
 * Provides stateless helpers for the car-screen navigation layer: host list limits, the current
 * position and the nearby route segment, turn events and clock hours mapped to maneuver codes and
 * exit angles, distances formatted per unit system, waypoint list edits, traffic delays summed
 * into a color, and bitmap shrinking. Calls into the navigation SDK run inside GemCall.execute,
 * and several callers replace its null result with a fallback such as an empty list, a default
 * Landmark or CarColor.DEFAULT. Position helpers read PositionService directly and prefer the
 * improved position over the raw one. The distance helpers share Double.round and the same unit
 * thresholds, except that the metric notification text switches to kilometres at 1000 m instead of
 * 950 m.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.content.Context
import android.graphics.Bitmap
import androidx.car.app.CarContext
import androidx.car.app.ScreenManager
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.CarColor
import androidx.car.app.model.Distance
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.places.AddressInfo
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.ETurnEvent
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.routesandnavigation.RouteSegment
import com.lorvonex.sdk.sensordatasource.ImprovedPositionData
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemCall
import java.util.Locale
import kotlin.math.roundToInt

object AppUtils {

    /**
     * Returns the maximum number of items that can be displayed in a list according to the current constraints.
     */
    fun listRowLimit(carContext: CarContext): Int {
        // Catching Throwable means any failure to get or query the ConstraintManager leaves list
        // building unrestricted, instead of breaking screen creation.
        return try {
            // A positive limit is used exactly as the host reports it, so 6 stays 6.
            val contentLimit = carContext
                .getCarService(ConstraintManager::class.java)
                .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST)
                .takeIf { it > 0 }

            // A zero or negative limit from the host is treated as no limit.
            contentLimit ?: Int.MAX_VALUE
        } catch (_: Throwable) {
            // Fall back to no limit at the application level.
            Int.MAX_VALUE
        }
    }

    /**
     * Returns null when either input is null, when the route reports -1, or when the index is
     * outside the segment list (getOrNull).
     */
    fun getClosestSegment(route: Route?, coordinates: Coordinates?): RouteSegment? {
        return GemCall.execute {
            if (route == null || coordinates == null)
                return@execute null
            val segmentIndex = route.getClosestSegment(coordinates)
            if (segmentIndex == -1)
                return@execute null
            route.segments?.getOrNull(segmentIndex)
        }
    }

    /**
     * The improved position wins whenever it is valid; the raw position is only a fallback, and
     * null means neither is valid.
     */
    fun getMyPosition(): PositionData? {
        return GemCall.execute {
            if (PositionService.improvedPosition?.isValid() == true)
                return@execute PositionService.improvedPosition

            if (PositionService.position?.isValid() == true)
                return@execute PositionService.position

            null
        }
    }

    /**
     * Unlike its neighbours this runs outside GemCall.execute. The position must be valid and of
     * type ImprovedPosition before it is wrapped in ImprovedPositionData to read the road address.
     */
    fun improvedRoadAddressUnchecked(): AddressInfo? {
        val pos = PositionService.improvedPosition ?: return null
        if (!pos.isValid() || pos.type != EDataType.ImprovedPosition)
            return null
        val improved = ImprovedPositionData(pos)
        return improved.roadAddress
    }

    /**
     * Maps an ETurnEvent to an integer maneuver code. The roundabout events depend on the drive
     * side and on hasAngle, and 33 and 35 are the codes that isValidTypeWithExitAngle accepts.
     * Events not listed fall through to 0, the same as NotAvailable.
     */
    fun getManeuverType(
        value: ETurnEvent,
        driverSide: EDriveSide,
        nextWaypointDriveSide: EDriveSide?,
        hasAngle: Boolean = false
    ) = when (value) {
        ETurnEvent.NotAvailable -> 0
        ETurnEvent.Right, ETurnEvent.Right1, ETurnEvent.Right2 -> 8
        ETurnEvent.Left, ETurnEvent.Left1, ETurnEvent.Left2 -> 7
        ETurnEvent.LightLeft, ETurnEvent.LightLeft1, ETurnEvent.LightLeft2 -> 5
        ETurnEvent.LightRight, ETurnEvent.LightRight1, ETurnEvent.LightRight2 -> 6
        ETurnEvent.SharpRight, ETurnEvent.SharpRight1, ETurnEvent.SharpRight2 -> 10
        ETurnEvent.SharpLeft, ETurnEvent.SharpLeft1, ETurnEvent.SharpLeft2 -> 9
        ETurnEvent.ExitRight, ETurnEvent.ExitRight1, ETurnEvent.ExitRight2 -> 22
        ETurnEvent.ExitLeft, ETurnEvent.ExitLeft1, ETurnEvent.ExitLeft2 -> 21
        // For a right-hand driving side, RoundaboutExitRight gives 35 with an angle and 46 without
        // one. RoundaboutExitLeft below swaps the two drive-side branches.
        ETurnEvent.RoundaboutExitRight -> if (driverSide == EDriveSide.Left) (if (hasAngle) 33 else 44) else (if (hasAngle) 35 else 46)
        ETurnEvent.Roundabout -> if (driverSide == EDriveSide.Left) (if (hasAngle) 33 else 43) else (if (hasAngle) 35 else 45)
        ETurnEvent.RoundaboutExitLeft -> if (driverSide == EDriveSide.Left) (if (hasAngle) 35 else 46) else (if (hasAngle) 33 else 44)
        ETurnEvent.IntoRoundabout -> if (driverSide == EDriveSide.Left) (if (hasAngle) 33 else 44) else (if (hasAngle) 35 else 46)
        ETurnEvent.RoundRight -> 12
        ETurnEvent.RoundLeft -> 11
        ETurnEvent.BoatFerry -> 37
        ETurnEvent.RailFerry -> 38
        ETurnEvent.KeepLeft -> 5
        ETurnEvent.KeepRight -> 6
        ETurnEvent.Start -> 1
        // Stop and Intermediate choose their code from the drive side of the next waypoint, and a
        // null side gives 39.
        ETurnEvent.Stop, ETurnEvent.Intermediate -> when (nextWaypointDriveSide) {
            EDriveSide.Left -> 41
            EDriveSide.Right -> 42
            else -> 39
        }
        ETurnEvent.Straight, ETurnEvent.StayOn -> 36
        else -> 0
    }

    /** Convert the clock hour to an exit angle in degrees, taking the drive side into account.*/
    fun convertClockHourToExitAngle(clockHour: Int, driverSide: EDriveSide): Int? {
        // Hours outside 1..12 yield null, so callers must handle the absence of an angle.
        if (clockHour !in 1..12) return null
        // Hour 12 maps to 0 and each earlier hour subtracts 30. For example, hour 3 gives -270.
        var clockAngleDeg = (clockHour - 12) * 30
        // Right side: 180 - (-270) = 450, then reduced to 90. Left side: 180 + (-270) = -90, which
        // is at most 0, so 360 is added to give 270. Across both sides the results are multiples
        // of 30 in 30..360, and hour 6 gives 360, not 0.
        clockAngleDeg = if (driverSide == EDriveSide.Right) {
            180 - clockAngleDeg
        } else {
            if ((180 + clockAngleDeg) <= 0) 180 + 360 + clockAngleDeg
            else 180 + clockAngleDeg
        }
        return if(clockAngleDeg > 360) clockAngleDeg-360 else clockAngleDeg
    }

    /**
     * value is expressed in the unit given by unit, which is one of the Distance unit constants.
     */
    data class DistanceBucket(val value: Double, val unit: Int)

    fun distanceBucket(totalDistanceMeters: Int, unitSystem: EUnitSystem): DistanceBucket {
        return when (unitSystem) {
           EUnitSystem.Metric -> {
               // Metric switches to kilometres at 950 m, so that 950..999 m reads 1.0 km (950 →
               // 0.95 → 1.0). 1234 m gives 1.2 km.
               return if (totalDistanceMeters >= 950) {
                   val km = totalDistanceMeters / 1000.0
                   DistanceBucket(km.round(1), Distance.UNIT_KILOMETERS_P1)
               } else {
                   // Below that threshold, metres are rounded to the nearest 50, half up. For
                   // example, 949 m gives 18.98 → 19 → 950 m.
                   val rounded50 = (totalDistanceMeters / 50f).roundToInt() * 50
                   DistanceBucket(rounded50.toDouble(), Distance.UNIT_METERS)
               }
           }

            EUnitSystem.ImperialUs -> {
                // Miles are rounded to one decimal before the test, so 100 m (0.062 mi) already
                // rounds to 0.1 and shows as 0.1 mi. 50 m rounds to 0.0 and shows in feet: 164 ft
                // → 200 ft.
                val miles = (totalDistanceMeters * 0.0006214).round(1)
                return if (miles < 0.1) {
                    val feet = totalDistanceMeters * 3.2808
                    val rounded100 = (feet / 100).roundToInt() * 100
                    DistanceBucket(rounded100.toDouble(), Distance.UNIT_FEET)
                } else {
                    DistanceBucket(miles, Distance.UNIT_MILES_P1)
                }
            }

            EUnitSystem.ImperialUk -> {
                val miles = (totalDistanceMeters * 0.0006214).round(1)
                // UK output stays in yards while the rounded miles are under 0.2. For example, 200
                // m is 0.1 mi, so it shows as 218.7 yd → 200 yd, while 250 m rounds to 0.2 mi.
                return if (miles < 0.2) {
                    val yards = totalDistanceMeters * 1.0936
                    val rounded50 = (yards / 50).roundToInt() * 50
                    DistanceBucket(rounded50.toDouble(), Distance.UNIT_YARDS)
                } else {
                    DistanceBucket(miles, Distance.UNIT_MILES_P1)
                }
            }
        }
    }

    /**
     * Turns the bucket into the car library's Distance, so on-screen values follow the same
     * rounding as distanceBucket.
     */
    fun createDistance(totalDistanceMeters: Int, unitSystem: EUnitSystem): Distance {

        val bucket = AppUtils.distanceBucket(totalDistanceMeters, unitSystem)
        return Distance.create(bucket.value, bucket.unit)
    }

    fun createNotificationTurnDistance(totalDistanceMeters: Int, unitSystem: EUnitSystem): String {

        return when (unitSystem) {
            EUnitSystem.Metric -> {
                // Here kilometres start at 1000 m, unlike distanceBucket. 975 m rounds to 1000 m
                // and is printed as "1000 m".
                if (totalDistanceMeters >= 1000) {
                    val km = totalDistanceMeters / 1000.0
                    val round1 = km.round(1)
                    // Locale.ROOT keeps the decimal point a dot regardless of the device locale.
                    String.format(Locale.ROOT, "%.1f km", round1) // 1.5 km, 2.3 km
                } else {
                    val rounded50 = (totalDistanceMeters / 50f).roundToInt() * 50
                    String.format(Locale.ROOT, "%d m", rounded50)
                }
            }

            EUnitSystem.ImperialUs -> {
                val miles = (totalDistanceMeters * 0.0006214).round(1)
                if (miles < 0.1) {
                    val feet = totalDistanceMeters * 3.2808
                    val rounded100 = (feet / 100).roundToInt() * 100
                    String.format(Locale.ROOT, "%d ft", rounded100)
                } else {
                    String.format(Locale.ROOT, "%.1f mi", miles) // e.g. 0.1 mi, 1.2 mi
                }
            }

            EUnitSystem.ImperialUk -> {
                val miles = (totalDistanceMeters * 0.0006214).round(1)
                if (miles < 0.2) {
                    val yards = totalDistanceMeters * 1.0936
                    val rounded50 = (yards / 50).roundToInt() * 50
                    String.format(Locale.ROOT, "%d yd", rounded50)
                } else {
                    String.format(Locale.ROOT, "%.1f mi", miles) // e.g. 1.2 mi
                }
            }
        }
    }

    /**
     * Rounds to the given number of decimals with kotlin.math.round, which sends exact halves to
     * the even neighbour. For example, 1.234 with 1 decimal gives 12.34 → 12 → 1.2. Zero or
     * negative decimals leave the multiplier at 1.
     */
    fun Double.round(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return kotlin.math.round(this * multiplier) / multiplier
    }

    fun deserializeWaypoint(waypointJson: Map<String, Any?>): Landmark? {
        // Any missing or wrongly typed field returns null. The coordinates must be boxed Doubles,
        // so an integer latitude such as 45 fails the cast.
        val coordinatesJson = waypointJson["coordinates"] as? Map<String, Any?> ?: return null

        val latitude = coordinatesJson["latitude"] as? Double ?: return null
        val longitude = coordinatesJson["longitude"] as? Double ?: return null
        // The name must be a String; a missing or non-string name yields null.
        val name = waypointJson["name"] as? String ?: return null

        // If the SDK call yields null, an empty Landmark is returned instead of null.
        return GemCall.execute {
            Landmark(name, Coordinates(latitude, longitude))
        } ?: Landmark()
    }

    /**
     * Returns the full ordered stop list with the new waypoint inserted after the route segment
     * nearest to it. Any failure, or a waypoint without coordinates, gives an empty list.
     */
    fun insertWaypoint(route: Route, waypointToInsert: Landmark): List<Landmark> {
        return GemCall.execute {
            val selectedWaypointCoordinates = waypointToInsert.coordinates ?: return@execute emptyList()
            val closestSegment = route.getClosestSegment(selectedWaypointCoordinates)
            val departureCoordinates =
                if (PositionService.improvedPosition?.isValid() == true)
                    PositionService.improvedPosition?.coordinates
                else if (PositionService.position?.isValid() == true)
                    PositionService.position?.coordinates
                else null

            // Build a combined list of [departure?, ...the route's waypoints after its own departure]
            val combined = buildList {
                if (departureCoordinates != null) {
                    add(Landmark(AppStrings.departure, departureCoordinates))
                }
                // The route's own departure entry, matched by name, is dropped so the current
                // position replaces it. Missing names become "" and missing coordinates become a
                // default Coordinates().
                route.waypoints?.filter { it.name != AppStrings.departure }?.let { addAll(it.map { wp ->
                    Landmark(wp.name ?: "", wp.coordinates ?: Coordinates())
                }) }
            }

            // Compute the insertion index in the combined list
            // route waypoints start at index 1 when departure exists, else 0
            val offsetForRouteWaypoints = if (departureCoordinates != null) 1 else 0
            // Example with a departure and route stops [A, B]: the combined list is [dep, A, B].
            // Segment 0 gives index 1, so the result is [dep, X, A, B]. Segment -1 is raised to 1,
            // and segment 5 is capped at 3, which appends X.
            val propertyIndexInCombined = (closestSegment + 1).coerceIn(offsetForRouteWaypoints, combined.size)

            val updated = combined.toMutableList().apply {
                add(propertyIndexInCombined, waypointToInsert)
            }

            updated.toList()
        } ?: emptyList()
    }

    /**
     * There are 25.4 mm per inch, and adding 0.5 before truncation rounds positive results to the
     * nearest pixel. For example, 10 mm at 160 dpi gives 62.99 + 0.5 → 63.
     */
    fun mmToPixels(mm: Int, dpi: Int): Int {
        return ((mm * dpi) / 25.4 + 0.5).toInt()
    }

    /** Check if the NavInstruction exitAngle should be computed **/
    fun isValidTypeWithExitAngle(type: Int) = type == 33 || type == 35

    /** Check if the NavInstruction exitNumber should be computed **/
    fun isValidTypeWithExitNumber(type: Int) = type == 32 || type == 34 || type == 33 || type == 35

    /**
     * Without location permission only the permission dialog is shown, and no route overview
     * screen is pushed.
     */
    fun pushRouteOverviewScreenIfPossible(
        carContext: CarContext,
        screenManager: ScreenManager,
        screenFactory: ScreenFactory,
        waypoints: List<Landmark>,
        preferences: RoutePreferences? = null
    ) {
        if (!LocationUtils.checkLocationPermission(carContext)) {
            // Show dialog for permissions
            LocationUtils.showNoLocationPermissionDialogScreen(carContext, screenManager)
        } else {
            screenManager.push(
                screenFactory.createRouteOverviewScreen(
                    waypoints,
                    preferences
                )
            )
        }
    }

    /**
     * Splits [streetName] into at most two lines for car-screen display.
     * The first word goes on line one and the remaining words on line two; a single word or an
     * overly long second line is ellipsized.
     */
    fun splitStreetNameToTwoLinesEllipsized(
        streetName: String,
        textSize: Int,
        maxWidth: Float,
        avgCharWidthFactor: Float
    ): List<String> {
        if (streetName.isBlank()) return emptyList()

        // The character budget is an estimate from width over average glyph width. For example,
        // 300 / (20 × 0.5) gives 30. A minimum of 1 keeps take(maxCharacters - 1) non-negative.
        val maxCharacters = (maxWidth / (textSize * avgCharWidthFactor) ).toInt().coerceAtLeast(1)

        if (streetName.length <= maxCharacters) {
            return listOf(streetName)
        } else {
            // Splitting is on single spaces only. The first word is never shortened, even if it is
            // longer than the budget.
            val words = streetName.split(" ")
            if (words.size == 1) { // only one word, ellipsize it
                if (words[0].length <= maxCharacters)
                    return listOf(words[0])
                else
                    return listOf(words[0].take(maxCharacters - 1) + "…")
            } else {
                var firstLine = words[0] // first guaranteed word
                var secondLine = words.drop(1).joinToString(" ")
                // The second line may exceed the budget by up to 3 characters before it is cut.
                // With a budget of 10, "Harbour Road" (12) stays whole, while "Harbour Ring Road"
                // (17) becomes "Harbour R…".
                if (secondLine.length > (maxCharacters + 3)) {
                    secondLine = secondLine.take(maxCharacters - 1) + "…"
                }
                return listOf(firstLine, secondLine)
            }
        }
    }

    fun checkDisclaimerAgreeStatus(carContext: CarContext): Boolean {
        // Reads the preference file that the Flutter side writes, so keys carry its "flutter."
        // prefix.
        val sharedPreferences = carContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // The key for SharedPreference is "flutter." + "firstTimeNavigating"
        val firstTimeNavigating = sharedPreferences.getBoolean("flutter.firstTimeNavigating", true)
        // Returns the stored firstTimeNavigating flag unchanged, and true when it has never been
        // written.
        return firstTimeNavigating
    }

    fun checkSubscriptionStatus(carContext: CarContext): Boolean {
        val sharedPreferences = carContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // The second key is consulted only when the first key is absent. A present but different
        // value returns false.
        val subscriptionStatus = sharedPreferences.getString("flutter.K3mW8rP5nQ7xF2jL", null)

        if (subscriptionStatus != null) {
            return subscriptionStatus == "H9gT4nR7wK2pY5xB"
        } else {
            return sharedPreferences.getString("flutter.X7pQ9kLmR2sT4vZa", null) == "A1b2C3d4E5f6G7h8"
        }
    }

    /**
     * Seconds are converted to whole minutes by integer division. For example, 59 s gives 0 and
     * GREEN, 599 s gives 9 and YELLOW, and 600 s gives 10 and RED. An out-of-range index or a null
     * SDK result gives CarColor.DEFAULT.
     */
    fun getRouteDurationTextColor(routes: List<Route>, index: Int, delay: Int = -1): CarColor {
        return GemCall.execute {
            if (index < 0 || index >= routes.size)
                return@execute CarColor.DEFAULT

            val route = routes[index]
            // Any negative delay, including the default -1, means the delay is computed from the
            // route. A passed delay of 0 gives GREEN.
            val trafficDelay = if (delay < 0) // bCheckRoadblock is always true here
                AppUtils.getTrafficEventsDelay(route, true) / 60
            else
                delay / 60
            return@execute when (trafficDelay) {
                0 -> CarColor.GREEN
                in 1 until 10 -> CarColor.YELLOW
                else -> CarColor.RED
            }
        } ?: CarColor.DEFAULT
    }

    /**
     * Sums in seconds the traffic delays above the user's threshold for the preferred vehicle.
     * Vehicle types other than Car and Lorry use a threshold of 0, so every positive delay counts.
     */
    fun getTrafficEventsDelay(route: Route, bCheckUserRoadblocks: Boolean = false): Int {
        var totalDelay = 0
        val trafficEvents = route.trafficEvents ?: return totalDelay
        val vehicleType = SettingsRepository.preferredVehicle
        val settingValue = when (vehicleType)
        {
            ERouteTransportMode.Car -> SettingsRepository.getIntValue(Settings.ShowTrafficDelaysLongerThanCar)
            ERouteTransportMode.Lorry -> SettingsRepository.getIntValue(Settings.ShowTrafficDelaysLongerThanTruck)
            else -> 0
        }
        val filterDelay = settingValue * 60 // In seconds

        // This flag is set by the first roadblock of any kind, so all roadblocks together add a
        // single 3600 s.
        var encounteredUserRoadblock = false
        trafficEvents.forEach {
            // The test is strictly greater than the threshold, and roadblocks must pass it too.
            // With a 5-minute setting (300 s) and events of 200 s, 400 s, a 5000 s roadblock and a
            // 9000 s roadblock, the total is 400 + 3600 = 4000.
            if (it.delay > filterDelay) { // only add delays over the threshold
                // User roadblocks are skipped entirely unless the caller asks to include them.
                if (!bCheckUserRoadblocks && it.isUserRoadblock)
                    return@forEach
                if (it.isRoadblock){
                    if (!encounteredUserRoadblock){ // count all roadblocks once
                        totalDelay += 3600
                        encounteredUserRoadblock = true
                    }
                } else {
                    totalDelay += it.delay
                }
            }
        }
        return totalDelay
    }

    /**
     * Validates and compresses a Bitmap for car API compatibility
     * @param bitmap The bitmap to validate and compress
     * @return Compressed bitmap or null if it cannot be made compatible
     */
    fun validateAndCompressBitmap(bitmap: Bitmap): Bitmap? {
        // Any exception during compression or decoding returns null, the same as a bitmap that
        // cannot be made small enough.
        try {
            // Allow up to 100KB for the final bitmap.
            val maxSize = 100 * 1024

            // Check if already compatible
            if (bitmap.byteCount <= maxSize) {
                return bitmap
            }

            var quality = 90
            val byteArrayOutputStream = java.io.ByteArrayOutputStream()

            // Try different quality levels
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, byteArrayOutputStream)

            // PNG ignores the quality, so the smaller tries are WebP, which keeps the alpha and is
            // lossy below 100 on every API (WEBP_LOSSY needs API 30). Quality steps down 80, 70, ...
            // 10 and stops at 10, whether or not the size target is reached.
            while (byteArrayOutputStream.size() > maxSize && quality > 10) {
                // The stream is cleared before each attempt so that its size reflects only the
                // latest encoding.
                byteArrayOutputStream.reset()
                quality -= 10
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream)
            }

            // If still too large, return null
            if (byteArrayOutputStream.size() > maxSize) {
                return null
            }

            // Create compressed bitmap
            val compressedBytes = byteArrayOutputStream.toByteArray()
            // The returned bitmap is decoded from the compressed bytes, so it is a new object
            // rather than the input.
            return android.graphics.BitmapFactory.decodeByteArray(
                compressedBytes, 0, compressedBytes.size
            )

        } catch (e: Exception) {
            return null
        }
    }
}
