package com.lorvonex.sdk.sensordatasource

import android.util.Log
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Base class for all sense data.
 */
open class SenseData : GemNativeObj {

    protected constructor(address: Long) : super(address)

    /**
     * Shares the native object whatever its type, and passes 0L when data is null.
     */
    constructor(data: SenseData?) : super({ if (data != null) sharedFrom(data) else 0L }) { }

    // Shares the native object of data only when its type is one of the accepted types.
    protected constructor(data: SenseData?, vararg types: EDataType) : super({ if (data != null && types.contains(data.type)) sharedFrom(data) else 0L }) { }

    companion object {
        /**
         * Its result is the address handed to GemNativeObj by the constructors above.
         */
        external internal fun sharedFrom(data: SenseData): Long
    }

    override external fun releaseNative(address: Long)

    /**
     * The timestamp of the acquisition or computation of the sense data.
     *
     * The time stamp in epoch Unix format, in milliseconds.
     */
    val acquisitionTimestamp: Long get() = acquisitionTimestamp()

    private external fun acquisitionTimestamp(): Long

    /**
     * Gets the actual time of the acquisition or computation of the sense data.
     *
     * The time in the internal reference time system.
     */
    val time: Time? get() = time()

    private external fun time(): Time?

    val type: EDataType
        get() {
            val value = type()
            return try {
                // Codes with no EDataType entry are logged and raise NullPointerException. The
                // typed constructors read data.type, so they fail the same way on such data.
                EDataType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDataType::class}, value: $value  !!")
                null!!
            }
        }

    private external fun type(): Int
}
