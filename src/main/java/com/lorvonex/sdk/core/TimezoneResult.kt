package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Read status before anything else. The other values only hold meaning when status is not
 * TimezoneNotFound, and each read is a fresh native call.
 */
class TimezoneResult : GemNativeObj {

    /**
     * Gets the DST offset for the given coordinates.
     * Operation result is valid if [status] is different from [ETZStatus.TimezoneNotFound].
     */
    val dstOffset: Int
        get() = dstOffset()

    /**
     * Gets the offset between the local time and universal time.
     * Operation result is valid if [status] is different from [ETZStatus.TimezoneNotFound].
     */
    val offset: Int
        get() = offset()

    /**
     * Gets the offset between the UTC time and universal time if the timezone offsets table is synced
     * and no timezone is specified for [TimezoneService.getTimezoneInfoWithCoordinates] or if the TimezoneId is empty string.
     * It's 0 in case [TimezoneService.getTimezoneInfoWithTimezoneId] is used with a valid TimezoneId.
     * Operation result is valid if [status] is different from [ETZStatus.TimezoneNotFound].
     */
    val utcOffset: Int
        get() = utcOffset()

    /**
     * Status of the requested timezone operation.
     */
    var status: ETZStatus = ETZStatus.TimezoneNotFound
        get() = EnumHelp.fromInt(status())
        /**
         * The custom getter never reads the stored TimezoneNotFound initializer. status always
         * reflects the native value, and the private setter does not change what it returns.
         */
        private set

    /**
     * Gets an identifier for the Olson timezone corresponding to the given coordinates.
     * Operation result is valid if [status] is different from [ETZStatus.TimezoneNotFound].
     */
    val timezoneId: String
        get() = timezoneId()

    /**
     * Gets the local time for timestamp, using the derived timezone object.
     * Operation result is valid if [status] is different from [ETZStatus.TimezoneNotFound].
     */
    val localTime: Time
        get() = localTime()


    constructor() : super()

    private constructor(refAddress: Long) : super(refAddress)

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long

    private external fun dstOffset(): Int

    private external fun offset(): Int

    private external fun utcOffset(): Int

    private external fun status(): Int

    private external fun timezoneId(): String

    private external fun localTime(): Time
}
