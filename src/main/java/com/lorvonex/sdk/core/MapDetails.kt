/*
 * Answers questions about the installed map data (coverage, providers, versions, countries,
 * sunrise and night) by delegating to native code. Results that are enums come back as Ints and
 * are decoded with EnumHelp.fromInt. Provider enums go down as their integer value. Properties are
 * computed getters that call a private external on every access, with nothing cached.
 * isoCodeForCurrentPosition joins PositionService with getCountryCode.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

class MapDetails : GemNativeObj {
    /*
     *  PUBLIC MEMBERS AND PROPERTIES
     */
    fun getMapCoverage(coords: Coordinates): EMapCoverage {
        // The native coverage code is decoded into EMapCoverage; getCountryMapCoverage below does
        // the same for an ISO code.
        return EnumHelp.fromInt(nGetMapCoverage(coords))
    }

    fun getCountryMapCoverage(code: String): EMapCoverage {
        return EnumHelp.fromInt(nGetCountryMapCoverage(code))
    }

    /**
     * Returned as raw Ints, not EMapProviderId, although the provider lookups below take the enum.
     */
    val mapProviderIds: ArrayList<Int> get() = mapProviderIds()

    fun getProviderName(id: EMapProviderId): String {
        // Passes the enum's integer value; getProviderSentence and getProviderLogo do the same.
        return nGetProviderName(id.value)
    }

    fun getProviderSentence(id: EMapProviderId): String {
        return nGetProviderSentence(id.value)
    }

    fun getProviderLogo(id: EMapProviderId): Image {
        return nGetProviderLogo(id.value)
    }

    /**
     * A plain Int returned as is, not decoded into flags here.
     */
    val mapExtendedCapabilities: Int get() = mapExtendedCapabilities()

    val mapVersion: Version get() = mapVersion()

    val latestOnlineMapVersion: Version get() = latestOnlineMapVersion()

    val countryDataCount: Int get() = countryDataCount()

    /**
     * Null when PositionService.position is null. Otherwise the position's latitude and longitude
     * are copied into Coordinates, copied once more, and looked up with getCountryCode.
     */
    val isoCodeForCurrentPosition: String? get() {
        // The return inside let exits the getter, so the null below is reached only without a
        // position.
        PositionService.position?.let {
            val coordinates = Coordinates(it.latitude, it.longitude)
            return getCountryCode(Coordinates(coordinates.getLatitude(), coordinates.getLongitude()))
        }

        return null
    }

    /*
     * FUNCTIONS
     */
    external fun isNight(coords: Coordinates, refTime: Time? = null): Boolean
    external fun getCountryCode(coords: Coordinates): String
    external fun getCountryName(coords: Coordinates): String
    /**
     * Overload of the coordinate version that looks the country up by ISO code.
     */
    external fun getCountryName(isoCode: String): String
    external fun getCountryCodeByIndex(index: Int): String
    external fun getCountryNameByIndex(index: Int): String
    external fun getCountryImageByIndex(index: Int): Image
    external fun getCountryFlag(isoCode: String): Image
    external fun getCountryMapCapabilities(code: String): Int
    external fun getCountrySpeedLimits(isoCode: String): ArrayList<MapSpeedLimit>
    external fun getCountryBoundingRectangle(isoCode: String): RectangleGeographicArea
    /**
     * refTime defaults to null, as in isNight; both times are returned together as a Pair.
     */
    external fun getSunriseAndSunset(coords: Coordinates, refTime: Time? = null): Pair<Time, Time>


    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */

    constructor()
    private constructor(address: Long) : super(address)

    /* INTERNAL NATIVE METHODS */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    private external fun nGetMapCoverage(location: Coordinates): Int

    private external fun nGetCountryMapCoverage(iso_code: String): Int

    private external fun mapProviderIds(): ArrayList<Int>

    private external fun nGetProviderName(id: Int): String

    private external fun nGetProviderSentence(id: Int): String

    private external fun nGetProviderLogo(id: Int): Image

    private external fun mapExtendedCapabilities(): Int

    private external fun mapVersion(): Version

    private external fun latestOnlineMapVersion(): Version

    private external fun countryDataCount(): Int
}
