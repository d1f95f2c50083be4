package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Times are seconds and distances meters, all as Int, and every getter is a native call.
 * restrictedBeginEndRatio is -1 when there is no begin/end split, and 0..1 otherwise. assign
 * defaults restrictedTime and restrictedDistance to 0 and the ratio to -1. So assign(600, 5000)
 * leaves no restricted part and no split.
 */
class TimeDistance : GemNativeObj {

    /**
     * The total time, in seconds, of the route section.
     */
    val totalTime: Int
        get() = totalTime()

    /**
     * The portion of the route, expressed in seconds, of the road sections that are not considered restricted, given that the route is adjusted to conform to the settings of the route expectation object.
     */
    val unrestrictedTime: Int
        get() = unrestrictedTime()

    /**
     * The portion of the route, expressed in seconds, from the road sections that are restricted, according to the settings of the route expectation object.
     */
    val restrictedTime: Int
        get() = restrictedTime()

    /**
     * Use this member to differentiate the restricted time of a route at the beginning and at the end of the route.
     */
    val restrictedTimeAtBegin: Int
        get() = restrictedTimeAtBegin()

    /**
     * Use this member to differentiate the restricted time of a route at the beginning and at the end of the route.
     */
    val restrictedTimeAtEnd: Int
        get() = restrictedTimeAtEnd()

    /**
     * The total distance, in meters, of the route section.
     */
    val totalDistance: Int
        get() = totalDistance()

    /**
     * The unrestricted portion, expressed in meters, from the route segments that are considered unrestricted, considering that the route is computed to conform to the route's expectations settings.
     */
    val unrestrictedDistance: Int
        get() = unrestrictedDistance()

    /**
     * The restricted portion, expressed in meters, from the route segments that are considered restricted, considering that the route is computed to conform to the route's expectations settings.
     */
    val restrictedDistance: Int
        get() = restrictedDistance()

    /**
     * Use this member to differentiate the restricted distance of a route at the beginning and at the end of the route.
     */
    val restrictedDistanceAtBegin: Int
        get() = restrictedDistanceAtBegin()

    /**
     * Use this member to differentiate the restricted distance of a route at the beginning and at the end of the route.
     */
    val restrictedDistanceAtEnd: Int
        get() = restrictedDistanceAtEnd()

    /**
     * Use this member to differentiate the restricted distance of a route at the beginning and at the end of the route. The restrictedBeginEndRatio parameter takes values between 0 and 1.
     * The value may be set to -1, which means that no differentiation has been computed for the route.
     * If the value read from the restrictedBeginEndRatio member is greater than -1, it means that the restricted distance at the beginning of the route, and at the end of the route are different.
     */
    val restrictedBeginEndRatio: Double
        get() = restrictedBeginEndRatio()

    /**
     * Creates an empty time and distance object.
     */
    constructor() : super()

    /**
     * Wraps an existing native address instead of allocating one; private, so only JNI or this
     * class can use it.
     */
    private constructor(refAddress: Long) : super(refAddress)

    /**
     * Initializes a TimeDistance object with the specified parameters.
     *
     * - (Editorial Comment) The unrestrictedTime and unrestrictedDistance parameters are mandatory for initializing the object.
     *
     * @param unrestrictedTime The portion of the route, expressed in seconds, from the road segments that are considered not restricted.
     * @param unrestrictedDistance The unrestricted portion, expressed in meters, from the route segments that are considered unrestricted.
     * @param restrictedTime The portion of the route, expressed in seconds, from the road sections that are restricted.
     * @param restrictedDistance The restricted portion, expressed in meters, from the route segments that are considered restricted.
     * @param restrictedBeginEndRatio The value between 0 and 1 is to differentiate the restricted distance of a route at the beginning and at the end of the route.
     */
    external fun assign(
        unrestrictedTime: Int, unrestrictedDistance: Int, restrictedTime: Int = 0, restrictedDistance: Int = 0,
        restrictedBeginEndRatio: Double = -1.0
    )

    /**
     * Returns 'true' if the current object is equivalent to the specified time and distance object. This is using the equality comparison operator.
     * Different objects of type TimeDistance that have the same values for the properties.
     *
     * @param value The TimeDistance object used in the equality comparison operation.
     */
    external fun equalsTo(value: TimeDistance): Boolean

    /**
     * Returns 'true' if two objects of class TimeDistance are not equal. (They cannot have the same properties and the same values of all properties.)
     *
     * @param value The TimeDistance object used in the inequality comparison operation.
     */
    external fun notEquals(value: TimeDistance): Boolean

    /**
     * Returns 'true' if the time and distance object is empty.
     */
    external fun isEmpty(): Boolean

    /**
     * Returns 'true' if the begin of the route is different from the end of the route.
     */
    external fun hasRestrictedBeginEndDifferentiation(): Boolean

    private external fun totalTime(): Int
    private external fun unrestrictedTime(): Int
    private external fun restrictedTime(): Int
    private external fun restrictedTimeAtBegin(): Int
    private external fun restrictedTimeAtEnd(): Int
    private external fun totalDistance(): Int
    private external fun unrestrictedDistance(): Int
    private external fun restrictedDistance(): Int
    private external fun restrictedDistanceAtBegin(): Int
    private external fun restrictedDistanceAtEnd(): Int
    private external fun restrictedBeginEndRatio(): Double

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long
}
