package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Holds no Kotlin fields. Every property get or set is a separate native call, so reading year,
 * month and day is not one atomic snapshot. If the object changes between reads, the components
 * can disagree.
 */
class Time : GemNativeObj {

    /**
     * The epoch time value.
     */
    val epoch: Long
        get() = epoch()

    private external fun epoch(): Long

    /**
     * Use this setter to assign a value to the Time object from a 'long' variable.
     *
     * Use this getter to get the 'long' value of the Time object.
     */
    var longValue: Long
        get() = asLong()
        set(value) {
            // Setting longValue is the same call as fromLong, and reading it goes through asLong,
            // so both sides of the property share one native representation.
            fromLong(value)
        }

    /**
     * Returns the 'long' value of the Time object.
     */
    external fun asLong(): Long

    /**
     * The year property.
     */
    var year: Int
        get() = year()
        set(value) {
            // Each component setter writes a single field with no range check on the Kotlin side.
            // Call isValid after changing components to learn whether the combined value is
            // accepted.
            nSetYear(value)
        }

    private external fun year(): Int

    private external fun nSetYear(value: Int)

    /**
     * The month property.
     */
    var month: Int
        get() = month()
        set(value) {
            nSetMonth(value)
        }

    private external fun month(): Int

    private external fun nSetMonth(value: Int)

    /**
     * The day property.
     */
    var day: Int
        get() = day()
        set(value) {
            nSetDay(value)
        }

    private external fun day(): Int

    private external fun nSetDay(value: Int)

    /**
     * The day of the week.
     */
    val dayOfWeek: Int
        get() = dayOfWeek()

    private external fun dayOfWeek(): Int

    /**
     * The hour property.
     */
    var hour: Int
        get() = hour()
        set(value) {
            nSetHour(value)
        }

    private external fun hour(): Int

    private external fun nSetHour(value: Int)

    /**
     * The minute property.
     */
    var minute: Int
        get() = minute()
        set(value) {
            nSetMinute(value)
        }

    private external fun minute(): Int

    private external fun nSetMinute(value: Int)

    /**
     * The second property.
     */
    var second: Int
        get() = second()
        set(value) {
            nSetSecond(value)
        }

    private external fun second(): Int

    private external fun nSetSecond(value: Int)

    /**
     * The millisecond property.
     */
    var millisecond: Int
        get() = millisecond()
        set(value) {
            nSetMillisecond(value)
        }

    private external fun millisecond(): Int

    private external fun nSetMillisecond(value: Int)

    /**
     * Constructor for Time objects.
     */
    constructor() : super()

    /**
     * Wraps an existing native address rather than allocating; reachable through JNI despite being
     * private.
     */
    private constructor(refAddress: Long) : super(refAddress)

    /**
     * Assigns a new time value to the object from a 'long' variable.
     *
     * Use the [longValue] property for getting the 'long' variable from an object.
     *
     * @param timestamp The value to be assigned to the object.
     */
    external fun fromLong(timestamp: Long)

    /**
     * Assigns a new time value to the object from a 'string' variable value.
     *
     * @param str The 'string' variable that holds the 'time' value to be assigned.
     * @param utcTime Whether the value is interpreted as universal time.
     */
    external fun fromStr(str: String, utcTime: Boolean)

    /**
     * Converts a time value object to a 'string' value.
     *
     * @param utcTime Whether the value is formatted as universal time.
     * @return A string value representing the time object.
     */
    external fun toStr(utcTime: Boolean): String

    /**
     * Assigns universal date and time values from the operating system to the object.
     */
    external fun setUniversalTime()

    /**
     * Assigns local date and time values from the operating system to the object.
     */
    external fun setLocalTime()

    /**
     * Assigns the hour, minute, second components of a given Time object to the current object
     *
     * @param value The Time object used to populate the appropriate components of the current object
     */
    external fun assign(value: Time)

    /**
     * Returns 'true' if the time value is valid.
     */
    external fun isValid(): Boolean

    external fun reset()

    /**
     * Intentionally do nothing for the specified number of milliseconds.
     */
    external fun milliSecondSleep(msec: Long)

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long

    /**
     * Worked conversion: 90,000,000 ms is 25 hours. With remaining set to false,
     * hoursFromMilliseconds returns 25. With remaining set to true, it returns 1, the hour left
     * over after the whole day.
     */
    companion object {
        /**
         * The span in the current time zone, between universal time and the current local time.
         */
        val timeZoneMilliseconds: Long
            external get

        /**
         * Returns the local date and time from the operating system.
         */
        val localTime: Time
            /**
             * Each read of localTime or universalTime calls native code again. Keep one result
             * when several of its components must agree.
             */
            external get

        /**
         * Returns the universal date and time from the operating system.
         */
        val universalTime: Time
            external get

        /**
         * Converts the parameters given in milliseconds to a value expressed in days.
         *
         * @param milliseconds The number of milliseconds to be converted.
         * @return The number of days
         */
        external fun daysFromMilliseconds(milliseconds: Long): Long

        /**
         * Converts the parameter value expressed in milliseconds to the number of remaining hours whose sum overflows a day. (The second parameter should be set to true.)
         * Or, if the second parameter is false, then it is converted to the total number of hours.
         *
         * @param milliseconds The number of milliseconds to be converted.
         * @param remaining Set / return the remaining number of hours.
         * @return The number of hours
         */
        external fun hoursFromMilliseconds(milliseconds: Long, remaining: Boolean): Long

        /**
         * Converts the parameter value expressed in milliseconds to the number of remaining minutes whose sum overflows an hour. (The second parameter should be set to true.)
         * Or, if the second parameter is false, then it is converted to the total number of minutes.
         *
         * @param milliseconds The number of milliseconds to be converted.
         * @param remaining Set / return the remaining number of minutes.
         * @return The number of minutes
         */
        external fun minutesFromMilliseconds(milliseconds: Long, remaining: Boolean): Long

        /**
         * Converts the parameter value expressed in milliseconds to the number of remaining seconds whose sum overflows an minute. (The second parameter should be set to true.)
         * Or, if the second parameter is false, then it is converted to the total number of seconds.
         *
         * @param milliseconds The number of milliseconds to be converted.
         * @param remaining Set / return the remaining number of seconds.
         * @return The number of seconds
         */
        external fun secondsFromMilliseconds(milliseconds: Long, remaining: Boolean): Long

        /**
         * Returns the milliseconds, computed from a date and time.
         *
         * @param days The number of days.
         * @param hours The number of hours.
         * @param minutes The number of minutes.
         * @param seconds The number of seconds.
         * @param milliseconds The number of milliseconds.
         */
        external fun toMilliseconds(
            days: Long,
            hours: Long,
            minutes: Long,
            seconds: Long,
            milliseconds: Long
        ): Long
    }
}
