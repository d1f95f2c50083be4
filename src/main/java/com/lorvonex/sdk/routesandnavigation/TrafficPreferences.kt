package com.lorvonex.sdk.routesandnavigation

import android.util.Log

import com.lorvonex.sdk.util.GemNativeObj

/** Maps a native integer to the enum entry whose string form equals it; logs and throws if none matches. */
private inline fun <reified T : Enum<T>> enumFromInt(value: Int): T {
    val result: T? = try {
        enumValues<T>().first { it.toString().toInt() == value }
    } catch (e: Exception) {
        Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${T::class}, value: $value  !!")
        null
    }
    return result!!
}

/**
 * There is no public constructor. Instances only wrap an existing native address, with isRef
 * forwarded to GemNativeObj.
 */
open class TrafficPreferences protected constructor(address : Long, isRef: Boolean) : GemNativeObj(address, isRef) {
    /** @return an [ETrafficUsage] enum containing the use traffic option.
     * Set an [ETrafficUsage] enum to the use traffic option.
     */
    var useTraffic: ETrafficUsage
        get() = enumFromInt(nGetUseTraffic())
        set(value) = nSetUseTraffic(value.value)

    /**
    * Releases the unmanaged resources used by the object.
    */
    external override fun releaseNative(address: Long)
    /**
     * Open so that subclasses can redirect the accessors. The getter maps the result through
     * enumFromInt, and the setter receives usage.value.
     */
    protected open external fun nGetUseTraffic(): Int
    protected open external fun nSetUseTraffic(usage: Int)
}
