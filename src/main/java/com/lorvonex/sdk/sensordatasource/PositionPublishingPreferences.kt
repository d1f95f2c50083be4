/*
 * Holds position-publishing settings in a native object. Every property reads or writes through
 * its own JNI getter and setter pair, so no value is kept on the Kotlin side. The four-argument
 * constructor assigns each property only after the base constructor has run.
 */
package com.lorvonex.sdk.sensordatasource

import android.util.Log
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemNativeObj

class PositionPublishingPreferences : GemNativeObj {

    constructor() : super()

    private constructor(address: Long) : super(address)

    /**
     * The defaults publish improved positions every 1 second, for live data only, so only enable
     * has to be given.
     */
    constructor(
        enable: Boolean,
        intervalSec: Int = 1,
        liveOnly: Boolean = true,
        type: EDataType = EDataType.ImprovedPosition,
    ) : super() {
        this.enable = enable
        this.intervalSec = intervalSec
        this.liveOnly = liveOnly
        this.type = type
    }

    var enable: Boolean
        get() = nGetEnable()
        set(value) = nSetEnable(value)

    var intervalSec: Int
        get() = nGetIntervalSec()
        set(value) = nSetIntervalSec(value)

    var liveOnly: Boolean
        get() = nGetLiveOnly()
        set(value) = nSetLiveOnly(value)

    var type: EDataType
        get() {
            val value = nGetType()
            return try {
                // Matches the raw native code against each constant through its toString, which is
                // its value. An unknown code makes first throw; the error is logged and then
                // surfaces as a NullPointerException from null!!.
                EDataType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDataType::class}, value: $value  !!")
                null!!
            }
        }
        set(value) = nSetType(value.value)

    private external fun nGetEnable() : Boolean
    private external fun nSetEnable(value : Boolean)

    private external fun nGetIntervalSec() : Int
    private external fun nSetIntervalSec(value : Int)

    private external fun nGetLiveOnly() : Boolean
    private external fun nSetLiveOnly(value : Boolean)

    private external fun nGetType() : Int
    private external fun nSetType(value : Int)

    override external fun nativeAlloc() : Long
    override external fun releaseNative(address: Long)
}
