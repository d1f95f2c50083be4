package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * There is no public constructor and no nativeAlloc override, so instances only come from native
 * code through this private constructor.
 */
class TransferStatistics private constructor(refAddress: Long, isRef: Boolean) :
    GemNativeObj(refAddress, isRef) {
    override external fun releaseNative(address: Long)

    /**
     * upload, download and requests are totals read from native on every access. The getUpload,
     * getDownload and getRequests variants narrow them to one networkType, which is a raw Int
     * passed through unchecked.
     */
    val upload: Long
        get() = upload()

    val download: Long
        get() = download()

    val requests: Long
        get() = requests()

    /**
     * Reset the transfers statistics.
     */
    external fun resetStatistics()

    /**
     * Get the number of bytes of data uploaded on the network in a certain networkType.
     * @param networkType The type of the network for which the uploaded bytes are requested.
     * @return The uploaded number of bytes.
     */
    external fun getUpload(networkType: Int): Long

    /**
     * Get the number of bytes of data downloaded from the network in a certain networkType.
     * @param networkType The type of the network for which the downloaded bytes are requested.
     * @return The downloaded number of bytes.
     */
    external fun getDownload(networkType: Int): Long

    /**
     * Get the number of requests in a certain networkType.
     * @param networkType The type of the network.
     * @return The number of requests.
     */
    external fun getRequests(networkType: Int): Long

    /**
     * Get the number of bytes of data uploaded on the network.
     * @return The uploaded number of bytes.
     */
    private external fun upload(): Long

    /**
     * Get the number of bytes of data downloaded from the network.
     * @return The downloaded number of bytes.
     */
    private external fun download(): Long

    /**
     * Get the number of requests sent to the server.
     * @return The number of requests.
     */
    private external fun requests(): Long
}
