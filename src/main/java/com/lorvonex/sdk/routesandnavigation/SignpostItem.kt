package com.lorvonex.sdk.routesandnavigation

import android.util.Log

import com.lorvonex.sdk.util.GemNativeObj

/** Maps a native integer to the enum entry whose string form equals it; logs and throws if none matches. */
private inline fun <reified T : Enum<T>> enumFromInt(value: Int): T {
    // Each entry's toString() must be its numeric code. A non-numeric entry met before the match
    // throws NumberFormatException, which is caught and fails the whole lookup.
    val result: T? = try {
        enumValues<T>().first { it.toString().toInt() == value }
    } catch (e: Exception) {
        Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${T::class}, value: $value  !!")
        null
    }
    // When no entry matches, first() throws, the error is logged, and this !! then throws
    // NullPointerException. Property getters that use this helper can therefore throw on unknown
    // native codes.
    return result!!
}

/**
 * Representation of a signpost item as provided by signpost services
 */
class SignpostItem : GemNativeObj {
    constructor() : super()

    /**
     * Private constructor that wraps an existing native address instead of allocating a new
     * object.
     */
    private constructor(address: Long) : super(address)

    /**Returns the signpost item's type*/
    val type: ESignpostItemType
        get() = enumFromInt(nGetType())

    /**Returns the signpost item's text*/
    val text: String?
        get() = text()

    /**Returns the signpost item's phoneme if any*/
    val phoneme: String?
        get() = phoneme()

    /**Returns the signpost item's row*/
    val row: Int
        get() = row()

    /**Returns the signpost item's column */
    val column: Int
        get() = column()

    /**Returns the signpost item's connection info */
    val connectionInfo: ESignpostConnectionInfo
        get() = enumFromInt(nConnectionInfo())

    /**Release the unmanaged resources used by the object.*/
    external override fun releaseNative(address: Long)

    /**Returns whether the item has ambiguity resolutions */
    external fun hasAmbiguity(): Boolean

    /**Returns the signpost item's pictogram*/
    val pictogramType: ESignpostPictogramType
        get() = enumFromInt(nPictogramType())

    /**Returns the signpost item's shield type*/
    val shieldType: ERoadShieldType
        get() = enumFromInt(nShieldType())

    /**Returns whether the item has the same shield level */
    external fun hasSameShieldLevel(): Boolean

    /**
     * Raw native codes behind the enum properties. Each read calls native again and is mapped
     * through enumFromInt.
     */
    private external fun nGetType(): Int
    private external fun text(): String?
    private external fun phoneme(): String?
    private external fun row(): Int
    private external fun column(): Int
    private external fun nConnectionInfo(): Int
    private external fun nPictogramType(): Int
    private external fun nShieldType(): Int
    /**@suppress*/
    external override fun nativeAlloc(): Long
}
