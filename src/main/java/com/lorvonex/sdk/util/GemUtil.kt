/*
 * Turns engine and route data into short display texts, and offers a few file helpers. Traffic
 * icons come from the seconds summed by getTrafficEventsDelay. Speed, distance, time and size
 * texts are built from localized unit words fetched through getUIString, which gives an empty
 * string whenever GemCall.execute yields null. The landmark helpers build on each other:
 * formatName picks a title, pairFormatLandmarkDetails pairs it with the address fields the title
 * does not already hold, and getFormattedWaypointName changes the landmark's name and street for a
 * moment around that call and then restores them. fillLandmarkAddressInfo writes missing address
 * fields, taken from the nearest map location, back into the landmark.
 */
package com.lorvonex.sdk.util

import android.annotation.SuppressLint
import android.content.Context
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.ImageDatabase
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.places.AddressInfo
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.EAddressField
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkStoreService
import com.lorvonex.sdk.routesandnavigation.Route
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

/**
 * Keeps no state of its own; each member works only from its arguments, engine strings,
 * SdkSettings and the landmark objects passed in.
 */
object GemUtil {
    /**
     * Picks the area with the longest top-left to bottom-right distance. A null or empty list
     * gives null, and on a tie the earlier area stays.
     */
    fun getLargestArea(areas: ArrayList<RectangleGeographicArea>?): RectangleGeographicArea? {
        if (areas == null) {
            return null
        }

        // Holds the longest diagonal seen so far, starting from zero.
        var minDiagDist = 0.0
        var res: RectangleGeographicArea? = null

        for (area in areas) {
            val diagDist = getDiagonalDist(area.topLeft, area.bottomRight)
            // The res == null test makes the first area win even when its diagonal is 0 or its
            // corners are null.
            if (diagDist > minDiagDist || res == null) {
                res = area
                minDiagDist = diagDist
            }
        }

        return res
    }

    /**
     * Returns 0 when either point is null, otherwise the distance that Coordinates.getDistance
     * reports between them.
     */
    fun getDiagonalDist(pointA: Coordinates?, pointB: Coordinates?): Double {
        // zero length semi-diagonal
        if (pointB == null) {
            return 0.0
        }

        return pointA?.getDistance(pointB) ?: 0.0
    }

    /**
     * Uses the default of getTrafficEventsDelay, so roadblocks set by the user do not affect the
     * icon.
     */
    fun getTrafficIcon(route: Route): Image {
        return getTrafficIcon(getTrafficEventsDelay(route))
    }

    internal fun getTrafficIcon(delayInSeconds: Int): Image {
        // Integer division truncates: 59 s gives 0 min and a green icon, 599 s gives 9 and yellow,
        // 600 s gives 10 and red.
        val delayInMin = delayInSeconds / 60
        return when {
            delayInMin == 0 -> // Green circle
                ImageDatabase.getGreenBallImage()
            delayInMin < 10 -> // Yellow circle
                ImageDatabase.getYellowBallImage()

            else -> // Red circle
                ImageDatabase.getRedBallImage()
        }
    }

    /**
     * Sums the delay in seconds of the route's traffic events; a route without events gives 0. All
     * roadblocks together add one flat hour instead of their own delays, so two roadblocks plus
     * one 120 s jam give 3600 + 120 = 3720.
     */
    fun getTrafficEventsDelay(route: Route, bCheckUserRoadblocks: Boolean = false): Int {
        var delay = 0
        val trafficEvents = route.trafficEvents ?: return delay
        var foundNonUserRoadblock = false
        for (teItem in trafficEvents) {
            // User roadblocks are skipped unless the caller asks for them; when asked for, they
            // count as roadblocks and share the single hour.
            if (!bCheckUserRoadblocks && teItem.isUserRoadblock) {
                continue
            }

            if (teItem.isRoadblock) {
                // Only the first roadblock met adds the hour; later ones add nothing.
                if (!foundNonUserRoadblock) {
                    delay += 60 * 60 // Hour in secs
                    foundNonUserRoadblock = true
                }
            } else {
                delay += teItem.delay
            }
        }

        return delay
    }

    /**
     * Returns an empty string when the engine has no text for the id or GemCall.execute yields
     * null, so callers never receive null.
     */
    fun getUIString(strId: EStringIds): String {
        return GemCall.execute { getUIStringResult(strId) } ?: ""
    }

    /** The engine's text for [strId] in the UI language, or null when it has none. */
    private external fun getUIStringResult(strId: EStringIds): String?

    /** The engine's text for [strId] in the voice (TTS) language, or null when it has none. */
    private external fun getTTSStringResult(strId: EStringIds): String?

    fun getTTSString(strId: EStringIds): String {
        // Same empty-string fallback as getUIString, but with the text for the voice language.
        return GemCall.execute { getTTSStringResult(strId) } ?: ""
    }

    /**
     * Converts metres per second to whole km/h for Metric and to whole mph for any other system,
     * rounding half up. For example, 13.9 m/s gives 50.04 + 0.5, so 50 km/h, and 10 m/s gives
     * 22.37 + 0.5, so 22 mph.
     */
    fun getSpeedText(speedInMPS: Double, unitsSystem: EUnitSystem): Pair<String, String> {
        val speed: Int
        val unit: String
        if (unitsSystem == EUnitSystem.Metric) {
            speed = (speedInMPS * 3.6 + 0.5).toInt()
            unit = getUIString(EStringIds.eStrKmH)
        } else {
            speed = (speedInMPS * 2.237 + 0.5).toInt()
            unit = getUIString(EStringIds.eStrMph)
        }
        // Formatted with the default locale; the unit is returned separately so callers can style
        // number and unit apart.
        val speedText = String.format("%d", speed)

        return Pair(speedText, unit)
    }

    /// Returns the distance =  dist + unit
    /// when bCapitalizeUnit is set, unit is output in uppercase
    fun getDistText(
        meters: Int,
        unitsSystem: EUnitSystem,
        bHighResolution: Boolean = false,
        bCapitalizeUnit: Boolean = false,
    ): Pair<String, String> {
        // dist is only read in the 500–999 m band and in the imperial branch; the result comes
        // from distText and unit.
        var dist: Double
        var distText = ""
        var unit = ""
        var distThresh = 0.0

        // Metric uses coarser steps as the distance grows: whole km from the threshold up, then
        // 100 m steps shown as km from 1 km, then 50, 25, 10 and 5 m steps. Each band rounds to
        // the nearest step by adding half a step before integer division.
        if (unitsSystem == EUnitSystem.Metric) {
            // bHighResolution keeps the one-decimal km text up to 100 km instead of 20 km.
            distThresh = if (bHighResolution) 100000.0 else 20000.0
            if (meters >= distThresh) {
                // Equals (meters + 500) / 1000: 20499 m gives 20 km, and 20500 m gives 21 km.
                val iDist = (meters + 500) / 1000 * 1000 / 1000
                dist = iDist.toDouble()
                distText = iDist.toString()
                unit = getUIString(EStringIds.eStrKm)
            } else if (meters >= 1000 && meters < distThresh) {
                // 1234 m becomes 1284 / 100 = 12, so 1200 m, shown as "1.2". 19960 m rounds to
                // 20000 and shows as "20.0".
                var iDist = (meters + 50) / 100
                iDist *= 100
                dist = iDist.toDouble()
                // The default locale may write a comma as the decimal mark; the separator step
                // below replaces it either way.
                distText = String.format("%.1f", (iDist / 1000.0f))
                unit = getUIString(EStringIds.eStrKm)
            } else if (meters >= 500 && meters < 1000) {
                // 730 m gives 755 / 50 = 15, so 750 m. 980 m rounds up to 1000, which the next
                // test shows as "1.0" km instead of "1000" m.
                var iDist = (meters + 25) / 50
                iDist *= 50
                dist = iDist.toDouble()
                if (iDist == 1000) {
                    distText = String.format("%.1f", (dist / 1000))
                    unit = getUIString(EStringIds.eStrKm)
                } else {
                    distText = String.format("%d", iDist)
                    unit = getUIString(EStringIds.eStrMeter)
                }
            } else if (meters >= 200 && meters < 500) {
                // 487 m gives 499 / 25 = 19, so 475 m; 499 m rounds to 500 m.
                var iDist = (meters + 12) / 25
                iDist *= 25
                dist = iDist.toDouble()
                distText = String.format("%d", iDist)
                unit = getUIString(EStringIds.eStrMeter)
            } else if (meters >= 100 && meters < 200) {
                // 196 m gives 201 / 10 = 20, so 200 m.
                var iDist = (meters + 5) / 10
                iDist *= 10
                dist = iDist.toDouble()
                distText = String.format("%d", iDist)
                unit = getUIString(EStringIds.eStrMeter)
            } else {
                // Covers everything under 100 m: 47 m gives 45 m, and 48 m gives 50 m.
                var iDist = (meters + 2) / 5
                iDist *= 5
                dist = iDist.toDouble()
                distText = String.format("%d", iDist)
                unit = getUIString(EStringIds.eStrMeter)
            }
        } else {
            // Counted in miles here: whole miles from 20, or from 100 with bHighResolution.
            distThresh = if (bHighResolution) 100.0 else 20.0
            val distanceFeet: Double

            // Everything below works from the mile value. distanceFeet holds yards for ImperialUk
            // and feet otherwise, which is why the unit starts as yards and switches to feet in
            // the else branch.
            dist = meters * 0.0006214 // meters to miles
            unit = getUIString(EStringIds.eStrYd) // change unit if needed
            var precision = 0.25f

            // Set strings for miles or yards/feet when under 0.25 mile (UK) or 0.1 mile (US)
            if (unitsSystem == EUnitSystem.ImperialUk) { // miles to yards
                // ImperialUk switches to yards below a quarter mile (about 402 m); other imperial
                // systems switch to feet below 0.1 mile.
                distanceFeet = dist * 1760.0
                precision = 0.25f
            } else { // miles to feet
                distanceFeet = dist * 1609.26939169 * 3.2808
                unit = getUIString(EStringIds.eStrFt)
                precision = 0.1f
            }

            if (dist >= distThresh) {
                // Whole miles, rounded half up: 20.6 miles shows as "21".
                distText = String.format("%d", ((dist + 0.5).toInt()))
                unit = getUIString(EStringIds.eStrMi)
            } else if (dist >= 1.0) {
                // Rounds to tenths: 1.234 miles becomes 12.34 + 0.5, truncated to 12, times 0.1,
                // shown as "1.2".
                val fRes = 0.1f
                dist /= fRes
                dist += 0.5
                dist = dist.toInt().toDouble()
                dist *= 0.1
                distText = String.format("%.1f", dist)
                unit = getUIString(EStringIds.eStrMi)
            } else if (dist >= precision) {
                // Rounds to the nearest 0.05 mile with two decimals: 0.33 becomes 6.6 + 0.5,
                // truncated to 7 steps, shown as "0.35".
                val fRes = 0.05f
                dist /= fRes
                dist += 0.5
                dist = dist.toInt().toDouble()
                dist *= fRes
                distText = String.format("%.2f", dist)
                unit = getUIString(EStringIds.eStrMi)
            } else if (dist < precision) {
                // Short distances use steps of 25, 10 or 5 units. For 150 m the mile value is
                // 0.09321. In feet that is about 492.1, giving 504.1 / 25 = 20 steps, so "500" ft.
                // In yards it is 164.05, giving 16 steps of 10, so "160" yd.
                if (distanceFeet >= 250.0) {
                    dist = (distanceFeet + 12.0) / 25.0
                    var iDist = dist.toInt() * 25.0
                    distText = String.format("%d", iDist.toInt())
                } else if (distanceFeet >= 100.0) {
                    dist = (distanceFeet + 5.0) / 10.0
                    var iDist = dist.toInt() * 10.0
                    distText = String.format("%d", iDist.toInt())
                } else {
                    dist = (distanceFeet + 2.0) / 5.0
                    var iDist = dist.toInt() * 5.0
                    distText = String.format("%d", iDist.toInt())
                }
            }
        }

        // Runs before the number formatting; only the unit is uppercased, using the default
        // locale.
        if (bCapitalizeUnit) {
            unit = unit.uppercase(Locale.getDefault())
        }

        // Format dist string
        val decimalSep = SdkSettings.decimalSeparator
        val digitGroupSep = SdkSettings.digitGroupSeparator
        // String.format may have written either a comma or a point, depending on the locale;
        // whichever appears is replaced with the separator from SdkSettings.
        val bComaDecimal = distText.indexOf(',') >= 0
        if (bComaDecimal) {
            distText = distText.replace(',', decimalSep)
        } else {
            distText = distText.replace('.', decimalSep)
        }

        // Without a decimal mark the whole text counts as the integer part, so afterDecimalSep is
        // empty.
        var decimalSepIndex = distText.indexOf(decimalSep)
        if (decimalSepIndex < 0) {
            decimalSepIndex = distText.length
        }

        var beforeDecimalSep = distText.substring(0, decimalSepIndex)
        val afterDecimalSep = distText.substring(decimalSepIndex)
        // Inserts group separators every three digits counting from the right. It works leftwards
        // so that earlier insertions do not shift the positions still to come: "1234567" gets one
        // at 4, then at 1, giving "1,234,567" when the separator is a comma. Only the integer part
        // is grouped.
        for (i in beforeDecimalSep.length - 3 downTo 1 step 3) {
            beforeDecimalSep = beforeDecimalSep.substring(0, i) + digitGroupSep + beforeDecimalSep.substring(i)
        }

        distText = beforeDecimalSep + afterDecimalSep

        return Pair(distText, unit)
    }

    /// Returns the time string in the format = time + unit
    /// when bCapitalizeResult is set, the time and the unit are output in uppercase
    fun getTimeText(timeInSeconds: Int, bForceHours: Boolean = false, bCapitalizeResult: Boolean = false): Pair<String, String> {
        var resultText = ""
        var unit = ""

        // Zero shows as "0" min and returns at once, before the capitalization step, so the unit
        // keeps its case even with bCapitalizeResult.
        if (timeInSeconds == 0) {
            unit = getUIString(EStringIds.eStrTimeMin)
            resultText = "0"
            return Pair(resultText, unit)
        } else if (timeInSeconds >= 3600 || bForceHours) {
            // Minutes are truncated, not rounded: 3725 s is 62 min, shown as "1:02". With
            // bForceHours, 125 s shows as "0:02".
            val minutes = timeInSeconds / 60
            val hours = minutes / 60
            val leftMinutes = minutes - hours * 60
            resultText = String.format("%d:%02d", hours, leftMinutes)
            unit = getUIString(EStringIds.eStrHoursAbbrev)
        } else if (timeInSeconds >= 60) {
            // Truncated as well: 119 s gives "1".
            val minutes = timeInSeconds / 60
            resultText = String.format("%d", minutes)
            unit = getUIString(EStringIds.eStrTimeMin)
        } else {
            // Times from 1 to 59 s, and any negative value not forced into hours, show as 1
            // minute.
            resultText = String.format("%d", 1)
            unit = getUIString(EStringIds.eStrTimeMin)
        }

        if (bCapitalizeResult) {
            resultText = resultText.uppercase(Locale.getDefault())
            unit = unit.uppercase(Locale.getDefault())
        }

        return Pair(resultText, unit)
    }

    /**
     * Formats bytes with two decimals: in KB below 1048576 bytes, in MB below 1073741824, and in
     * GB above that, dividing by 1024 per step. For example, 1536 bytes give "1.50 KB" and 2097152
     * give "2 MB". Values under 1024 bytes still show in KB, so 512 bytes give "0.50".
     */
    @SuppressLint("DefaultLocale")
    fun formatSizeAsText(inSizeInBytes: Long): String {
        val inputSize = inSizeInBytes.toDouble()

        var fSize = 1.0
        var unit = ""

        if (inputSize < 1048576) {
            fSize = inputSize / 1024.0
            unit = getUIString(EStringIds.eStrKiloByte)
        } else if (inputSize < 1073741824) {
            fSize = inputSize / 1048576.0
            unit = getUIString(EStringIds.eStrMegaByte)
        } else {
            fSize = inputSize / 1073741824.0
            unit = getUIString(EStringIds.eStrGigaByte)
        }

        var sizeText = String.format("%.2f", fSize)

        // Remove ".00" dummy characters if any
        val index = sizeText.indexOf(".00")
        // Only a trailing ".00" is dropped: "10.00" becomes "10", while "2,00" from a
        // comma-decimal locale stays as it is.
        if (index > 0 && index == sizeText.length - 3) {
            sizeText = sizeText.substring(0, index)
        }

        return String.format("%s %s", sizeText, unit)
    }

    /**
     * Copy a file.
     *
     * @param srcPath source file
     * @param dstPath destination file
     *
     * @return result (true if succeeded and false if not)
     */
    fun copyFile(srcPath: String, dstPath: String): Boolean {
        // Both streams are opened independently, so the destination file is created or truncated
        // even when the source cannot be opened; the result is false in that case.
        var inputStream: InputStream?
        var isSourceOk = true
        var outputStream: OutputStream?
        var isDestinationOk = true
        var result = true
        try {
            inputStream = BufferedInputStream(FileInputStream(srcPath))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            inputStream = null
            isSourceOk = false
        }
        try {
            outputStream = BufferedOutputStream(FileOutputStream(dstPath, false))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            outputStream = null
            isDestinationOk = false
        }
        if (isSourceOk && isDestinationOk) {
            val buffer = ByteArray(1024)
            var len: Int
            try {
                // read returns -1 at the end of the stream, which ends the loop; data moves in
                // chunks of at most 1024 bytes.
                while (inputStream!!.read(buffer).also { len = it } > 0) {
                    outputStream!!.write(buffer, 0, len)
                }
                // Any IOException while reading, writing or flushing makes the result false; bytes
                // already written stay in the destination.
                outputStream!!.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                result = false
            }
        } else {
            result = false
        }

        /*Close the streams*/try {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close. Close errors are printed but do not change the result.
            if (inputStream != null) {
                inputStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            if (outputStream != null) {
                outputStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Appends relativePath to the app's external files directory. Returns an empty string when
     * getExternalFilesDir gives null, for example when shared storage is unavailable.
     */
    fun getApplicationPublicFilesAbsolutePath(context: Context, relativePath: String): String {
        var resultPath = ""
        val extDir = context.getExternalFilesDir(null)
        extDir?.let { root ->
            resultPath = root.absolutePath + File.separator + relativePath
        }

        return resultPath
    }

    // Fills the missing address info of the landmark with the nearest map information.
    fun fillLandmarkAddressInfo(mapView: MapView?, landmark: Landmark, fillCountryInfo: Boolean = false) {
        // The whole update runs inside GemCall.execute; each return@execute ends the update
        // without touching the landmark further.
        GemCall.execute {
            // A landmark without address info gets a new AddressInfo, which is attached only if a
            // nearby map location is found.
            var addressInfo = landmark.addressInfo
            if (addressInfo == null) {
                addressInfo = AddressInfo()
            }

            var streetName = addressInfo.getField(EAddressField.StreetName) ?: ""
            var city = addressInfo.getField(EAddressField.City) ?: ""
            val otherCity = addressInfo.getField(EAddressField.Settlement) ?: ""
            val county = addressInfo.getField(EAddressField.County) ?: ""

            // Don't proceed if not needed
            if (!fillCountryInfo && (city.isNotEmpty() || otherCity.isNotEmpty() || county.isNotEmpty())) {
                // Unless country data is requested, any known city, settlement or county stops the
                // update here, even if the street is missing.
                return@execute
            }

            val coordinates = landmark.coordinates
            // A null map view, or a landmark without coordinates, gives an empty list, so the
            // landmark is left unchanged.
            val mapLandmarks = coordinates?.let { mapView?.getNearestLocations(it) } ?: ArrayList()
            if (mapLandmarks.isNotEmpty()) {
                // Only the first location returned is used.
                val mapLandmark = mapLandmarks[0]
                val mapAddressInfo = mapLandmark.addressInfo

                val otherStreetName =
                    mapAddressInfo?.getField(EAddressField.StreetName) ?: ""
                val otherCity1 = mapAddressInfo?.getField(EAddressField.City) ?: ""
                val otherCity2 =
                    mapAddressInfo?.getField(EAddressField.Settlement) ?: ""
                val otherCounty = mapAddressInfo?.getField(EAddressField.County) ?: ""

                // Each field is filled only when the landmark's own value is empty and the map
                // location has one; existing values are never overwritten.
                if (streetName.isEmpty() && otherStreetName.isNotEmpty()) {
                    addressInfo.setField(otherStreetName, EAddressField.StreetName)
                }

                if (city.isEmpty() && otherCity1.isNotEmpty()) {
                    addressInfo.setField(otherCity1, EAddressField.City)
                }

                if (otherCity.isEmpty() && otherCity2.isNotEmpty()) {
                    addressInfo.setField(otherCity2, EAddressField.Settlement)
                }

                if (county.isEmpty() && otherCounty.isNotEmpty()) {
                    addressInfo.setField(otherCounty, EAddressField.County)
                }

                // Country and country code follow the same fill-only-if-empty rule, but only when
                // the caller asks for them.
                if (fillCountryInfo) {
                    var country =
                        mapAddressInfo?.getField(EAddressField.Country) ?: ""
                    var countryCode =
                        mapAddressInfo?.getField(EAddressField.CountryCode) ?: ""

                    // check if there is any missing country/country code to be added.
                    val addrCountry = addressInfo.getField(EAddressField.Country) ?: ""
                    val addrCountryCode =
                        addressInfo.getField(EAddressField.CountryCode) ?: ""

                    if (addrCountry.isEmpty() && country.isNotEmpty()) {
                        addressInfo.setField(country, EAddressField.Country)
                    }

                    if (addrCountryCode.isEmpty() && countryCode.isNotEmpty()) {
                        addressInfo.setField(countryCode, EAddressField.CountryCode)
                    }
                }

                // Assigns the address back, so a newly created AddressInfo becomes the landmark's.
                landmark.addressInfo = addressInfo
            }
        }
    }

    /**
     * Joins the title and address from pairFormatLandmarkDetails as "title, address", or gives the
     * title alone when there is no address. Returns an empty string when GemCall.execute yields
     * null.
     */
    @SuppressLint("DefaultLocale")
    fun formatLandmarkDetails(landmark: Landmark, excludeCountry: Boolean = false): String {
        return GemCall.execute {
            val details = pairFormatLandmarkDetails(landmark, excludeCountry)
            if (details.second.isNotEmpty()) String.format("%s, %s", details.first, details.second) else details.first
        } ?: ""
    }

    fun getLandmarkDescription(landmark: Landmark, excludeCountry: Boolean = false): String {
        return GemCall.execute {
            val details = pairFormatLandmarkDetails(landmark, excludeCountry)
            // Prefers the address part, falling back to the title when the address is empty.
            if (details.second.isNotEmpty()) details.second else details.first
        } ?: ""
    }

    /**
     * Picks a title by fallback: the landmark name, then street name and number, then city,
     * settlement, county, state and country, and finally the engine's text for unknown. The first
     * non-empty one wins.
     */
    fun formatName(landmark: Landmark): String {
        return GemCall.execute {
            var name = landmark.name ?: ""
            if (name.isNotEmpty()) {
                return@execute name
            }

            val addressInfo = landmark.addressInfo
            val streetName = addressInfo?.getField(EAddressField.StreetName) ?: ""
            if (streetName.isNotEmpty()) {
                // Street name and number are passed as the field list to AddressInfo.format.
                val aiFields = ArrayList<Int>()
                aiFields.add(EAddressField.StreetName.value)
                aiFields.add(EAddressField.StreetNumber.value)

                return@execute addressInfo?.format(ArrayList(), aiFields) ?: ""
            }

            val city = addressInfo?.getField(EAddressField.City) ?: ""
            if (city.isNotEmpty()) {
                val image = landmark.image
                // Only landmarks whose image uid matches the SdkImages LocationDetails_SendDetails
                // entry get the postal code appended, as "city postcode".
                if (image != null && image.uid == SdkImages.Engine_Misc.LocationDetails_SendDetails.value.toLong()) {
                    val postCode = addressInfo?.getField(EAddressField.PostalCode) ?: ""
                    if (postCode.isNotEmpty()) {
                        return@execute "$city ${addressInfo?.getField(EAddressField.PostalCode)}"
                    }
                }

                return@execute city
            }

            val settlement = addressInfo?.getField(EAddressField.Settlement) ?: ""
            if (settlement.isNotEmpty()) {
                return@execute settlement
            }

            val county = addressInfo?.getField(EAddressField.County) ?: ""
            if (county.isNotEmpty()) {
                return@execute county
            }

            val state = addressInfo?.getField(EAddressField.State) ?: ""
            if (state.isNotEmpty()) {
                return@execute state
            }

            val country = addressInfo?.getField(EAddressField.Country) ?: ""
            if (country.isNotEmpty()) {
                return@execute country
            }

            return@execute getUIString(EStringIds.eStrUnknown)
        } ?: ""
    }

    /**
     * Returns a pair of title and address text; fields already present in the title are left out
     * of the address. A null landmark, or a null result from GemCall.execute, gives two empty
     * strings.
     */
    @SuppressLint("DefaultLocale")
    fun pairFormatLandmarkDetails(landmark: Landmark?, excludeCountry: Boolean = false): Pair<String, String> {
        return GemCall.execute {
            if (landmark == null) {
                return@execute Pair("", "")
            }

            // Check if the location is a city and get the location address info
            val isCity = run {
                // A landmark counts as a city when it belongs to the map cities landmark store, or
                // when its extra info looked up with "isCity=" equals "true". Cities then leave
                // settlement and city out of the address.
                if (landmark.landmarkStoreId == LandmarkStoreService().getMapCitiesLandmarkStoreId()) {
                    return@run true
                } else {
                    val extraInfo = "isCity="
                    return@run landmark.findExtraInfo(extraInfo) == "true"
                }
            }
            val intValueOfBoolean = if (isCity) 1 else 0
            val addressInfo = landmark.addressInfo

            // First check if the detailed information is present in the name
            var name = formatName(landmark).trim()
            // A title that starts with a single "<" and holds no "<<" is replaced below by the
            // formatted street name and number.
            val dialogLongTitleStartIndex = name.indexOf("<")
            val dialogLongTitleEndIndex = name.indexOf("<<")
            var detailName = name

            val detailFields = ArrayList<Int>()

            // Name starting with a single "<": use the formatted street address instead
            if (dialogLongTitleStartIndex == 0 && dialogLongTitleEndIndex < 0) {
                detailFields.add(EAddressField.StreetName.value)
                detailFields.add(EAddressField.StreetNumber.value)
                detailName = addressInfo?.format(ArrayList(), detailFields) ?: ""
                // Cleared so the street fields used for the title do not also enter the address
                // field list.
                detailFields.clear()
            }

            // Street
            val streetField = addressInfo?.getField(EAddressField.StreetName) ?: ""
            // Each field joins the address only when it is non-empty and not already a substring
            // of the title, so a title "Main St 5" keeps "Main St" out of the address.
            if (streetField.isNotEmpty() && detailName.indexOf(streetField) < 0) {
                detailFields.add(EAddressField.StreetName.value)
                detailFields.add(EAddressField.StreetNumber.value)
            }

            // Settlement
            val settlement = addressInfo?.getField(EAddressField.Settlement) ?: ""
            // intValueOfBoolean == 0 means the landmark is not a city.
            if (settlement.isNotEmpty() && detailName.indexOf(settlement) < 0 && intValueOfBoolean == 0) {
                detailFields.add(EAddressField.Settlement.value)
            }

            // City
            val cityField = addressInfo?.getField(EAddressField.City) ?: ""
            if (cityField.isNotEmpty() && detailName.indexOf(cityField) < 0 && intValueOfBoolean == 0) {
                detailFields.add(EAddressField.City.value)
            }

            val districtField = addressInfo?.getField(EAddressField.District) ?: ""
            if (districtField.isNotEmpty() && detailName.indexOf(districtField) < 0) {
                detailFields.add(EAddressField.District.value)
            }

            // County
            val countyField = addressInfo?.getField(EAddressField.County) ?: ""
            if (countyField.isNotEmpty() && detailName.indexOf(countyField) < 0) {
                detailFields.add(EAddressField.County.value)
            }

            // State
            val stateField = addressInfo?.getField(EAddressField.State) ?: ""
            if (stateField.isNotEmpty() && detailName.indexOf(stateField) < 0) {
                detailFields.add(EAddressField.State.value)
            }

            // Country
            if (!excludeCountry) {
                val countryField =
                    addressInfo?.getField(EAddressField.Country) ?: ""
                if (countryField.isNotEmpty() && detailName.indexOf(countryField) < 0) {
                    detailFields.add(EAddressField.Country.value)
                }
            }

            // Format address
            var address = addressInfo?.format(ArrayList(), detailFields) ?: ""
            // Trimmed so the ", " checks below see the separator at the very start or end.
            address = address.trim()

            detailName = detailName.trim()

            // Remove the first ", " if needed
            if (address.indexOf(", ") == 0) {
                // A leading separator is dropped: ", Alpha" becomes "Alpha".
                address = address.removeRange(0, 2)
            }

            // Remove ", " from the end if needed
            val index = address.indexOf(", ")
            // The tail is trimmed only when the first ", " found is the last two characters.
            if (index > 0 && index == address.length - 2) {
                address = address.removeRange(address.length - 2, address.length)
            }

            // Remove duplicated strings
            val addressSettlement = addressInfo?.getField(EAddressField.Settlement) ?: ""
            val addressCity = addressInfo?.getField(EAddressField.City) ?: ""

            // When settlement and city are the same text and the address holds it twice, the first
            // copy is removed: "Alpha, Alpha, Beta" becomes "Alpha, Beta".
            if (addressSettlement.isNotEmpty() && addressCity.isNotEmpty() && addressSettlement == addressCity) {
                val index1 = address.indexOf(addressSettlement)
                if (index1 == 0) {
                    var remaining = address.substring(addressSettlement.length)
                    if (remaining.indexOf(addressSettlement) >= 0) {
                        if (remaining.indexOf(", ") == 0) {
                            remaining = remaining.removeRange(0, 2)
                        }

                        address = remaining
                    }
                } else if (index1 > 0) {
                    // For a repeat further in, the text before the first copy is kept: "Main St,
                    // Alpha, Alpha" becomes "Main St, " + "Alpha".
                    val beg = address.substring(0, index1)
                    var up = address.substring(index1 + addressSettlement.length)
                    if (up.indexOf(addressSettlement) > 0) {
                        if (up.indexOf(", ") == 0) {
                            up = up.removeRange(0, 2)
                        }

                        address = beg + up
                    }
                }
            }

            val description = landmark.description ?: ""
            // When no address text is left, the landmark's description takes the second place.
            if (address.isEmpty() && description.isNotEmpty()) return@execute Pair(detailName, description)
            return@execute Pair(detailName, address)
        } ?: Pair("", "")
    }

    /**
     * Builds a single waypoint label from the name and the address; returns "" when the landmark
     * has no address info. It changes landmark.name, and possibly the street field, while calling
     * pairFormatLandmarkDetails, then restores both, so anything reading the landmark during that
     * call sees the temporary values.
     */
    fun getFormattedWaypointName(landmark: Landmark): String {
        // Retrieve basic data
        val addressInfo = landmark.addressInfo ?: return ""

        // Same city test as in pairFormatLandmarkDetails.
        val isCity = if (landmark.landmarkStoreId == LandmarkStoreService().getMapCitiesLandmarkStoreId()) {
            true
        } else {
            val extraInfo = "isCity="
            landmark.findExtraInfo(extraInfo) == "true"
        }
        val intValueOfBoolean = if (isCity) 1 else 0

        var name = landmark.name ?: ""
        val streetField = addressInfo.getField(EAddressField.StreetName) ?: ""
        val streetNumber = addressInfo.getField(EAddressField.StreetNumber) ?: ""
        val settlementField =
            addressInfo.getField(EAddressField.Settlement) ?: ""
        val cityField = addressInfo.getField(EAddressField.City) ?: ""
        val countyField = addressInfo.getField(EAddressField.County) ?: ""
        val stateField = addressInfo.getField(EAddressField.State) ?: ""

        // The engine's "nearby" template is filled with the city or the settlement. It is used
        // below both to drop a name that is only such a text and to detect city information among
        // the name items.
        val nearbyCity = if (cityField.isNotEmpty()) {
            String.format(getUIString(EStringIds.eStringNodeNearby), cityField)
        } else {
            ""
        }

        val nearbySettlement =
            if (settlementField.isNotEmpty()) {
                String.format(getUIString(EStringIds.eStringNodeNearby), settlementField)
            } else {
                ""
            }

        // Remove the name if is nearby settlement
        if (streetField.isNotEmpty() && name.isNotEmpty() && (name == nearbyCity || name == nearbySettlement)) {
            // A name equal to a nearby text is dropped when a street is known, so a street-based
            // title is used instead.
            name = ""
        }

        // If the name contains a title (separated by ;) and the address is contained in this title
        // we accept this name without adding the address details
        if (name.isNotEmpty()) {
            val index = name.indexOf("; ")
            if (index > 0) {
                // For example, the name "Museum; Alpha Center" with city "Alpha" returns "Museum,
                // Alpha Center" at once.
                val result = name.substring(index + 2)
                if (result.isNotEmpty() && (
                        (settlementField.isNotEmpty() && result.indexOf(settlementField) >= 0) ||
                            (cityField.isNotEmpty() && result.indexOf(cityField) >= 0) ||
                            (countyField.isNotEmpty() && result.indexOf(countyField) >= 0) ||
                            (stateField.isNotEmpty() && result.indexOf(stateField) >= 0)
                        )
                ) {
                    return name.replace(";", ",")
                }
            }
        }

        // Check if needs detailed information in order to retrieve the address if not provided
        val needsDetailedAddressInfo = (name.isEmpty())
        // Cleared so that formatName, called through pairFormatLandmarkDetails, falls back to the
        // address fields instead of the name.
        landmark.name = ""

        // When there is a name but no street, a placeholder street is set so formatName takes its
        // street branch rather than the city one. This keeps city and the other fields in the
        // address part, and the placeholder title is then discarded.
        val isDummyStreet = if (streetField.isEmpty() && !needsDetailedAddressInfo) {
            addressInfo.setField("Unknown_xyz", EAddressField.StreetName)
            true
        } else {
            false
        }

        val details = pairFormatLandmarkDetails(landmark, true)
        var detailName = details.first.trim()
        val address = details.second.trim()

        // Drop the dummy street name
        if (detailName == "Unknown_xyz") {
            detailName = ""
        }

        // Restores the name, and also the original empty street when the placeholder was set.
        landmark.name = name
        if (isDummyStreet) {
            addressInfo.setField(streetField, EAddressField.StreetName)
        }

        var nameItems = listOf<String>()
        if (needsDetailedAddressInfo == false) {
            // The name is split on both ";" and "," into trimmed items for the membership tests
            // below.
            val names = name.split(";", ",")
            nameItems = names.map { it.trim() }
        }

        // True for names like "<5 ...>", where the street number directly follows a single "<" and
        // a single ">" comes later. An empty street number gives indexOf 0, so the test fails.
        val isNameFormattedAsStreet = (
            name.indexOf("<") == 0 &&
                name.indexOf("<<") < 0 &&
                name.indexOf(">") > 0 &&
                name.indexOf(">>") < 0 &&
                name.indexOf(streetNumber) == 1
            )

        // Needs an exact item match; the bracketed form also counts when the first item contains
        // the street after its first character.
        var hasStreet = nameItems.contains(streetField)
        if (hasStreet == false &&
            nameItems.isEmpty() == false &&
            nameItems[0].indexOf(streetField) > 0 &&
            isNameFormattedAsStreet
        ) {
            hasStreet = true
        }

        // Special case for cities
        var hasCityInfo = nameItems.contains(cityField) ||
            nameItems.contains(settlementField) ||
            nameItems.contains(nearbyCity) ||
            nameItems.contains(nearbySettlement)

        // Cities always count as having city information.
        hasCityInfo = if ((intValueOfBoolean == 0 && hasCityInfo == false)) {
            false
        } else {
            true
        }

        // True only when a single name item equals the whole address text.
        val hasAddress = nameItems.contains(address)

        // A name without the street gets the address appended, unless the name already holds the
        // address or some city information. With an empty address, the name is returned alone.
        if (needsDetailedAddressInfo == false && hasStreet == false) {
            if (hasAddress == false) {
                if (address.isEmpty()) {
                    return name
                }

                if (hasCityInfo == false) {
                    return "$name, $address"
                }
            }
        } else {
            // Without a usable name, or when the name already holds the street, the title and
            // address from pairFormatLandmarkDetails are combined. With neither a title nor a
            // name, the engine's "unnamed street" text is used.
            if (detailName.isNotEmpty() && address.isNotEmpty()) {
                return "$detailName, $address"
            } else if (detailName.isEmpty() == false) {
                return detailName
            } else if (needsDetailedAddressInfo) {
                val unnamedStreet = getUIString(EStringIds.eStringUnnamedStreet)
                return if (address.isNotEmpty()) "$unnamedStreet, $address" else unnamedStreet
            } else if (hasAddress == false && address.isNotEmpty()) {
                if (hasCityInfo == false) {
                    return "$name, $address"
                }

                return name
            }
        }

        // Reached when none of the cases above returned, for example for a name with city
        // information; the name is returned as it is.
        return name
    }
}
