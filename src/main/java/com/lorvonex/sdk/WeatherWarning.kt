package com.lorvonex.sdk

import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.d3scene.Marker
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj
import java.util.ArrayList

/** A WeatherWarning object contains details about weather warnings. */
class WeatherWarning private constructor(address: Long) : GemNativeObj(address) {

    /** Returns the type of weather warning. */
    val type: String get() = type()

    /** Returns the full name of the weather warning. */
    val name: String get() = name()

    /** Returns the severity of the warning. */
    val severity: String get() = severity()

    /** Returns the phenomenon type associated with the weather warning.*/
    val phenomenon: String get() = phenomenon()

    /** Returns a human-readable description of the weather warning.*/
    val description: String get() = description()

    /** Returns a human-readable description of the area warning.*/
    val area: String get() = area()

    /** Returns the start timestamp of the weather warning. */
    val startTimestamp: Time get() = startTimestamp()

    /** Returns the end timestamp of the weather warning. */
    val endTimestamp: Time get() = endTimestamp()

    /** Returns the color which characterizes a severity level. */
    val color: Rgba get() = color()

    /** Returns the severity level of the warning. */
    val severityLevel: ESeverityLevel get() = EnumHelp.fromInt<ESeverityLevel>(nSeverityLevel())

    /** Returns the overall severity ranking of the weather warning.*/
    fun getSeverityRank() = severityRank()

    /** Returns an area defining the coverage of the weather warning. */
    val coverage: ArrayList<Marker> get() = coverage()

    private external fun type(): String

    private external fun name(): String

    private external fun severity(): String

    private external fun phenomenon(): String

    private external fun description(): String

    private external fun area(): String

    /**
     * Start and end come from separate native calls, and the warning applies between
     * startTimestamp and endTimestamp.
     */
    private external fun startTimestamp(): Time

    private external fun endTimestamp(): Time

    private external fun color(): Rgba

    /**
     * Raw native value; severityLevel maps it to ESeverityLevel through EnumHelp.fromInt.
     */
    private external fun nSeverityLevel(): Int

    /**
     * Exposed only through getSeverityRank as a plain Int, separate from the string severity and
     * the enum severityLevel.
     */
    private external fun severityRank(): Int

    /**
     * Coverage area returned as markers; like the other getters it is fetched from native on each
     * read.
     */
    private external fun coverage(): ArrayList<Marker>

    override external fun releaseNative(address: Long)

}
