package com.lorvonex.sdk.routesandnavigation

import android.util.Log

import com.lorvonex.sdk.util.GemNativeObj

/** Maps a native integer to the enum entry whose string form equals it; logs and throws if none matches. */
private inline fun <reified T : Enum<T>> enumFromInt(value: Int): T {
    val result: T? = try {
        // Matches on toString(), so the getter only works if each ESurfaceType entry prints its
        // numeric code.
        enumValues<T>().first { it.toString().toInt() == value }
    } catch (e: Exception) {
        Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${T::class}, value: $value  !!")
        null
    }
    // An unknown native surface code makes the type getter throw after logging.
    return result!!
}

/**
 * Represents a section on the route where the optimum surface was identified.
 */
class SurfaceSection : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    /** The distance [meters] from the starting point of the surface section's parent [Route].*/
    var startDistanceM: Int
        get() = startDistanceM()
        set(value) {
            nSetStartDistanceM(value)
        }

    /** An enum value in [ESurfaceType] representing the type of route surface*/
    var type: ESurfaceType
        get() = enumFromInt(nType())
        set(value) {
            // The setter sends value.value while the getter matches on toString(). Both must give
            // the same number, or a set followed by a get returns a different entry or throws.
            nSetType(value.value)
        }

    /**Releases the unmanaged resources used by the object*/
    external override fun releaseNative(address: Long)

    /**@suppress*/
    external override fun nativeAlloc(): Long

    private external fun startDistanceM(): Int
    private external fun nSetStartDistanceM(value: Int)
    private external fun nType(): Int
    private external fun nSetType(value: Int)
}
