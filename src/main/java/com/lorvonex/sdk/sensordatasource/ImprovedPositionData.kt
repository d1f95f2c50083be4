package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.places.AddressInfo
import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Class that represents position data with additional details such
 * as road details, terrain details or speed limit.
 */
class ImprovedPositionData : PositionData {
    private constructor(address: Long) : super(address)

    /**
     * Views a generic SenseData as improved-position data, tagged with EDataType.ImprovedPosition.
     */
    constructor(data: SenseData) : super(data, EDataType.ImprovedPosition)

    /** Current address info of the road where the position is currently. */
    val roadAddress get() = roadAddress()

    /** Extra road information, as a combination of [ERoadModifier] values. */
    val roadModifier get() = roadModifier()

    /** The speed limit for the current road, the origin is the input [SenseData] instance. */
    val roadSpeedLimit get() = roadSpeedLimit()

    /** The altitude of the current point in meters. If negative, it should be ignored. */
    val terrainAltitude get() = terrainAltitude()

    /** The slope in percents. If negative, it should be ignored. */
    val terrainSlope get() = terrainSlope()

    private external fun roadAddress(): AddressInfo
    /**
     * This is a bit mask of ERoadModifier values, which are powers of two, so several can be set
     * at once. For example, a tunnel on a toll road gives 1 or 8 = 9. Test a flag with
     * (roadModifier and Tollway.value) != 0.
     */
    private external fun roadModifier(): Int
    private external fun roadSpeedLimit(): Double
    private external fun terrainAltitude(): Double
    private external fun terrainSlope(): Double

    /**
     * Every PositionData accessor is declared external again here, so reads go to this class's own
     * native binding.
     */
    override external fun altitude(): Double
    override external fun course(): Double
    override external fun courseAccuracy(): Double
    override external fun hasAltitude(): Boolean
    override external fun hasCoordinates(): Boolean
    override external fun hasCourse(): Boolean
    override external fun hasCourseAccuracy(): Boolean
    override external fun hasHorizontalAccuracy(): Boolean
    /**
     * Unlike the neighbouring members, these two flags are new here and are not overrides of
     * PositionData.
     */
    external fun hasRoadLocalization(): Boolean
    override external fun hasSpeed(): Boolean
    override external fun hasSpeedAccuracy(): Boolean
    external fun hasTerrainData(): Boolean
    override external fun hasVerticalAccuracy(): Boolean
    override external fun horizontalAccuracy(): Double
    override external fun isValid(): Boolean
    override external fun latitude(): Double
    override external fun longitude(): Double
    override external fun satelliteTime(): Long
    override external fun speed(): Double
    override external fun speedAccuracy(): Double
    override external fun verticalAccuracy(): Double
    override external fun nGetFixQuality(): Int
    override external fun nGetProvider(): Int

    /** Extra road information. */
    enum class ERoadModifier(val value: Int) {
        /** Unknown road modifier. */
        None(0),

        /** Road is in a tunnel. */
        Tunnel(1),

        /** Road is on a bridge. */
        Bridge(2),

        /** Road is a ramp, entrance/exit of a highway. */
        Ramp(4),

        /** Road is a toll road. */
        Tollway(8),

        /** Road is a roundabout. */
        Roundabout(16),

        /** Road is one way. */
        OneWay(32),

        /** U-turn is not allowed. */
        NoUTurn(64),

        /** Road has left drive side. */
        LeftDriveSide(128);

        /**
         * Prints the numeric code, not the name. For example, Ramp prints "4".
         */
        override fun toString() = "$value"
    }
}
