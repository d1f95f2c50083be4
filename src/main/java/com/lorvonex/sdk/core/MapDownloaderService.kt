/*
 * Runs native map downloads for lists of rectangular areas and reports progress through an
 * optional ProgressListener. maxSquareKm reads and writes a native limit on every access.
 * transferStatistics fetches a fresh TransferStatistics each time it is read.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class MapDownloaderService : GemNativeObj {
    /*
     *  PUBLIC MEMBERS AND PROPERTIES
     */
    var maxSquareKm: Int
        get() = maxSquareKm()
        set(value) {
            // No range check is applied in Kotlin; the value goes straight to native code.
            nSetMaxSquareKm(value)
        }

    val transferStatistics: TransferStatistics get() = transferStatistics()



    /*
     * FUNCTIONS
     */
    external fun startDownload(areas: ArrayList<RectangleGeographicArea>, progressListener: ProgressListener?)

    external fun cancelDownload()

    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */

    constructor()
    private constructor(address: Long) : super(address)

    /* INTERNAL NATIVE METHODS */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    private external fun maxSquareKm(): Int

    private external fun transferStatistics(): TransferStatistics

    private external fun nSetMaxSquareKm(maxSquareKm: Int)

}
