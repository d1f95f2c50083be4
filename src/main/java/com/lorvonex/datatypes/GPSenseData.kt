package com.lorvonex.datatypes

import android.util.Log
import com.lorvonex.internal.GpNativeObj
import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Base class definition for all the data structures that hold data sent by sensors.
 */
open class GPSenseData : GpNativeObj {
    constructor() : super()
    constructor(address: Long) : super(address)

    internal constructor(allocator: () -> Long) : super(allocator)

    /**
     * Copy constructor.
     * @param data
     */
    internal constructor(data: GPSenseData) : super({ copyRefFrom(data) })

    /**
     * Gets the data type contained by this object.
     */
    fun getType(): EDataType {
        val value = nGetType()
        val type = try {
            // Picks the enum constant whose toString parses to the native int.
            EDataType.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDataType::class}, value: $value  !!")
            null
        }
        // An unmatched value is logged, then the !! throws NullPointerException, so getType never
        // returns null.
        return type!!
    }

    private external fun nGetType(): Int

    companion object {
        /**
         * Use when you need to allocate a native object based on another reference <BR>
         * @param data
         */
        internal external fun copyRefFrom(data: GPSenseData): Long
    }

    override protected external fun releaseNative(address: Long)
}
