package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Class that provides information about altitudes of a [Route].
 *
 * @property startDistanceM (Int) Gets and sets the distance from start of height profile section in meters if used as a
 * part of [ClimbsBuilder] else it is the distance from start of route.
 * @property endDistanceM (Int) Gets and sets the distance to end of height profile section in meters
 * if used as a part of [ClimbsBuilder] else it is the distance from route start.
 * @property slope (Float) Gets and sets the slope in percentages,
 * which is positive for climb sections and negative for descends.
 * @property grade (EGrade) Gets the grade of the slope.
 */
class ClimbSection : GemNativeObj {
    /**
     * Wraps an existing address. The public constructor allocates through super() instead.
     */
    private constructor(address: Long) : super(address)

        /**
     * Constructor that creates a new ClimbSection.
     */
    constructor() : super()

    private external fun startDistanceM(): Int
    private external fun endDistanceM(): Int
    private external fun slope(): Float
    private external fun nGrade(): Int

    /**
     * The setters are independent and unchecked. Nothing here enforces start <= end, or the sign
     * convention for slope.
     */
    private external fun nSetStartDistanceM(startDistanceM: Int)
    private external fun nSetEndDistanceM(endDistanceM: Int)
    private external fun nSetSlope(slope: Float)
    private external fun nSetGrade(grade: Int)

    /**
     * Get the value of start distance in meters.
     */
    var startDistanceM : Int
        get() = startDistanceM()
        set(value) = nSetStartDistanceM(value)

    /**
     * Get the value of end distance in meters.
     */
    var endDistanceM : Int
        get() = endDistanceM()
        set(value) = nSetEndDistanceM(value)

    /**
     * Get the value of slope in percentage.
     */
    var slope : Float
        get() = slope()
        set(value) = nSetSlope(value)

    /**
     * Get the grade of the slope.
     */
 	var grade : EGrade
        get() = EnumHelp.fromInt(nGrade())
        set(value) = nSetGrade(value.value)

	protected external override fun nativeAlloc(): Long

	protected external override fun releaseNative(address: Long)
}
